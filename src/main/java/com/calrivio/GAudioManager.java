package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;

public class GAudioManager {

  GStage m_stage;
  private Music m_music;
  private String m_musicName;

  private boolean m_isMusicOpen = true;
  private boolean m_isSoundOpen = true;

  private Preferences m_prefs;

  GAudioManager(GStage stage) {
    this.m_stage = stage;
    // Only the sound flag is persisted. The music flag starts true on every launch.
    m_prefs = Gdx.app.getPreferences("CommonSetting");
    m_isSoundOpen = m_prefs.getBoolean("isSoundOpen", m_isSoundOpen);
  }

  public void setIsMusicOpen(boolean isMusicOpen) {
    this.m_isMusicOpen = isMusicOpen;
    if (!m_isMusicOpen) {
      stopMusic();
    }
  }

  public void save() {
    m_prefs.putBoolean("isSoundOpen", m_isSoundOpen);
    m_prefs.flush();
  }

  public boolean isSoundOpen() {
    return m_isSoundOpen;
  }

  public boolean isMusicOpen() {
    return m_isMusicOpen;
  }

  /**
   * Unlike switchSoundOpen, this does not save the flag.
   */
  public void setIsSoundOpen(boolean isSoundOpen) {
    this.m_isSoundOpen = isSoundOpen;
  }

  public void switchSoundOpen() {
    m_isSoundOpen = !m_isSoundOpen;
    save();
  }

  public long playSound(String soundName) {
    long id = -1;
    if (m_isSoundOpen) {
      // Returns -1 when sound is off.
      id = m_stage.m_fairygui.getItem(soundName).sound.play();
    }
    return id;
  }

  public void playMusic(String musicName) {
    // Requesting the track already playing, or any track while music is off, does nothing.
    // stopMusic clears the name, so the next playMusic call starts the track again.
    if (!m_isMusicOpen || musicName.equals(m_musicName)) {
      return;
    }
    // The track playing is stopped before the new one takes its place.
    stopMusic();
    m_musicName = musicName;
    m_music = m_stage.m_fairygui.getItem(musicName).music;
    m_music.play();
    m_music.setLooping(true);
  }

  public void stopMusic() {
    if (m_music != null) {
      m_music.stop();
      m_music = null;
    }
    m_musicName = null;
  }

  public void stopAll() {
    stopMusic();
  }
}
