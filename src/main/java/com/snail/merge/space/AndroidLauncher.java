/*
 * Android activity that starts the libGDX game with a GameSdkBridge, then lays a full-screen
 * banner ad container over the game view. The bridge is released when the activity is destroyed,
 * and the back key is ignored.
 */
package com.snail.merge.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import unnamed.ActivityHolder;

public class AndroidLauncher extends AndroidApplication {
    GameSdkBridge controller;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        config.useWakelock = true;
        config.stencil = 8;
        // The bridge must exist before initialize, because GameApp receives it there.
        controller = new GameSdkBridge(this);

        initialize(new GameApp(controller), config);
        controller.initPurchaseHelper();
        ActivityHolder.getInstance().attach(this);
        View view = LayoutInflater.from(this).inflate(R.layout.banner_ad_layout, null);
        // -1 is MATCH_PARENT, so the inflated ad layout covers the whole screen above the game
        // view.
        addContentView(view, new FrameLayout.LayoutParams(-1, -1));
        adContainer = view.findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.setAlpha(1f);
    }


    @Override
    protected void onDestroy() {
        // The bridge is released and dropped before the activity finishes its own teardown.
        if (controller != null) {
            controller.release();
            controller = null;
        }
        super.onDestroy();
    }

    /**
     * Empty on purpose: the back key does not finish the activity.
     */
    @Override
    public void onBackPressed() {
    }
}
