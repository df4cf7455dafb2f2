/*
 * Reads plane metadata and save data from a Player to build a plane list, and flags that player's
 * state for saving. load must run before getupdatePlaneItems, because the constructor leaves both
 * data fields null.
 */
package com.snail.merge.space.data;

import com.badlogic.gdx.utils.Array;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.Player;

public class ShopManager {
    private Player.GameData m_gameData;
    private JsonMeta m_jsonMeta;
    private  Player m_player;

    public ShopManager (Player player) {
        m_player = player;
    }

    public void load(){
        this.m_gameData = m_player.m_gameData;
        this.m_jsonMeta = m_player.m_jsonMeta;
    }

    public Array<Integer> getupdatePlaneItems(){
        Array<Integer> allPlanes = m_jsonMeta.m_keyList.get("PlaneListMeta");
        Array<Integer> ret = new Array<>();
        int planeID = m_gameData.maxUnlockPlaneId+1;
        if (planeID > allPlanes.size) {
            planeID = allPlanes.size;
        }
        for (Integer id : allPlanes) {
            if (id <= planeID) {
                int diff = id - 1;
                // With 3 planes unlocked among ids 1 to 10, planeID is 4, and ids 1 to 4 give 4,
                // 3, 2, 1.
                ret.add(planeID - diff);
            }
        }
        return ret;
    }
    public void setDirty(){
        setDirty(false);
    }
    public void setDirty(boolean isSave){
        m_player.m_isDirty = true;
        if(isSave){
            m_player.checkAndSave();
        }
    }

}
