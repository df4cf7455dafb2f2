package com.snail.merge.space;

import com.calrivio.GScene;
import com.calrivio.TouchEvent;
import com.calrivio.TouchListener;

/**
 * Scene that ticks its timers each frame. It keeps a pending flag that touch up sets and touch
 * down clears.
 */
class TestScene extends GScene implements TouchListener {
    /** Scene标识 */
    private final String sceneName = "TestScene";

    public float progress;

    private float timer = 0;
    private boolean adPending;


    public TestScene() {
        scheduleUpdate();

        setTouchListener(this);
    }


    @Override
    public void update(float delta) {
        super.update(delta);

        // Unless a touch has been released and timer is still at or below progress, the pending
        // flag and timer are reset every frame. Nothing here advances timer, so while progress is
        // at least zero the flag lasts until the next touch down.
        if (!adPending || !(timer <= progress)) {
            adPending = false;
            timer = 0;
        }
    }

    @Override
    public boolean onTouchDown(TouchEvent touchInfo) {
        adPending = false;
        return false;
    }

    @Override
    public void onTouchMove(TouchEvent touchInfo) {
    }

    @Override
    public void onTouchUp(TouchEvent touchInfo) {
        adPending = true;
    }

    @Override
    public void onTouchCancel(TouchEvent touchInfo) {
    }
}
