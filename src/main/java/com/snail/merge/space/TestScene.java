package com.snail.merge.space;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.InputDispatcher.KeyListener;
import com.calrivio.Scene;
import com.calrivio.TouchEvent;
import com.snail.merge.space.UiStage;
import com.calrivio.Updatable;

/**
 * Scene that ticks its UI stage each frame. It keeps a pending flag that touch up sets and touch
 * down clears.
 */
class TestScene extends Scene implements Updatable, KeyListener {
    /** Scene标识 */
    private final String sceneName = "TestScene";

    //舞台
    UiStage uiStage = new UiStage();

    public float progress;

    private float timer = 0;
    private boolean adPending;
    private Vector2 position;


    public TestScene() {
        initStage();

        registerInput();
    }


    @Override
    public void update(float delta) {
        uiStage.update(delta);

        // Unless a touch has been released and timer is still at or below progress, the pending
        // flag and timer are reset every frame. Nothing here advances timer, so while progress is
        // at least zero the flag lasts until the next touch down.
        if (!adPending || !(timer <= progress)) {
            adPending = false;
            timer = 0;
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    public void refreshPosition(TouchEvent touchInfo) {
        Vector2 position1 = position;
    }

    //初始化舞台
    private void initStage() {
    }


    @Override
    public boolean handleInputKey(int keyCode) {
        return false;
    }

    @Override
    public void onTouchDragged(TouchEvent touchInfo) {
    }

    @Override
    public boolean onTouchDown(TouchEvent touchInfo) {
        adPending = false;
        return false;
    }

    @Override
    public void onTouchUp(TouchEvent touchInfo) {
        adPending = true;
    }
}
