/*
 * Robolectric tests of the Android start. The first test checks what the application set up:
 * analytics, and the SDK's application and base context. The other two build the launcher
 * activity; one checks its views and holders, the other drives it to destroy and checks that the
 * bridge lets go of its helper and callback.
 */
package com.snail.merge.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.snail.statics.SnailStaticsAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import unnamed.ActivityHolder;
import unnamed.SdkBootstrap;

/** The Android start under Robolectric: MainApp from the manifest, then AndroidLauncher. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
    /**
     * This runs before each test, before any activity is built.
     */
    @Before
    public void setUp() {
        // Nothing here runs native libGDX code; no natives are loaded into Robolectric's class loader.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void mainAppStartsAnalyticsAndSdk() {
        // Robolectric makes the application class from the manifest, so the app must be a MainApp.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        assertNotNull(SnailStaticsAPI.sharedInstance());
        assertSame(app, SdkBootstrap.getApplication());
        assertNotNull(SdkBootstrap.getBaseContext());
    }

    @Test
    public void launcherShowsGameViewAndAdContainer() {
        // setup() takes the activity through create, start and resume, and makes it visible, so
        // isShown can be checked.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The launcher registers itself as Gdx.app.
        assertSame(launcher, Gdx.app);
        assertTrue(launcher.getApplicationListener() instanceof GameApp);
        assertTrue(((AndroidGraphics) launcher.getGraphics()).getView().isShown());
        assertTrue(launcher.adContainer.isShown());
        assertEquals(View.VISIBLE, launcher.adContainer.getVisibility());
        assertEquals(1f, launcher.adContainer.getAlpha(), 0f);
        assertSame(launcher, ActivityHolder.getInstance().getActivity());
    }

    @Test
    public void destroyReleasesBridge() {
        // The controller is kept so the test can drive the later lifecycle steps.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        GameSdkBridge sdk = launcher.controller;
        RecordingGameHelper helper = new RecordingGameHelper();
        // A recording helper replaces the game's helper so the calls made on destroy can be seen.
        sdk.setHelper(helper);

        // After destroy the helper must get exactly one "destroy" call. The bridge's callback and
        // the launcher's reference to the bridge must both be cleared.
        controller.pause().stop().destroy();
        assertEquals(Collections.singletonList("destroy"), helper.calls);
        assertNull(sdk.callback);
        assertNull(launcher.controller);
    }
}
