package com.calrivio;

/**
 * The state of one pointer between its down and up.
 */
public class TouchState {
    public boolean touched;
    public int pointer;
    public int button;
    public int screenX;
    public int screenY;
    public float stageX;
    public float stageY;
}
