/*
 * Keeps the music on/off flag in the player's game data. Setting it forces a save and dispatches
 * setting_musicSwitch_changed. load must run first, because that is where the game data reference
 * is taken.
 */
package com.snail.merge.space.data;

import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.Player;
import com.snail.merge.space.Player.GameData;

public class SetManager {
    private Player     m_player;
    private GameData   m_gameData;
    private JsonMeta      m_jsonMeta;

    public SetManager(Player player) {
        m_player = player;
    }

    public void load() {
        m_gameData = m_player.m_gameData;
        m_jsonMeta = m_player.m_jsonMeta;
    }

    // 获取音乐状态
    public boolean getMusiceStatus() {
        return m_gameData.isMusicOpen;
    }

    //设置音乐状态
    public boolean setMusiceStatus(boolean isOpen) {
        m_gameData.isMusicOpen = isOpen;
        
        // Forcing the save writes the new flag at once instead of waiting for a later
        // checkAndSave.
        setDirty(true);
        util.logDebug("音乐变动",m_gameData.isMusicOpen);
        m_player.m_eventDispatcher.dispatch(GameEvent.setting_musicSwitch_changed);
        return m_gameData.isMusicOpen ;
    }

    // 切换音乐状态
    public void SwitchMusiceStatus()
    {
        // Toggles through setMusiceStatus, so each toggle also saves and dispatches the change
        // event.
        if (m_gameData.isMusicOpen) {
            setMusiceStatus(false);
        } else {
            setMusiceStatus(true);
        }
    }

    public void setDirty() {
        setDirty(false);
    }
    /**
     * Always marks the player dirty; true also calls checkAndSave at once.
     */
    public void setDirty(boolean isForceSave) {
        m_player.m_isDirty = true;
        if (isForceSave) {
            m_player.checkAndSave();
        }
    }

}
