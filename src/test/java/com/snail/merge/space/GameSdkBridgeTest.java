/*
 * Robolectric tests of the launcher's GameSdkBridge. Each test builds the launcher and puts a
 * recording helper in place of the game's helper. It then makes calls as the game would and runs
 * the main looper, then the posted game-thread work. Last, it compares the helper's recorded
 * callbacks, or the analytics and AppsFlyer events, with the expected ones. The paid flag of
 * BillingTestHooks is shared between tests and is reset after each one.
 */
package com.snail.merge.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.snail.statics.SnailStaticsAPI;
import com.st.inapppaysdk.billing.BillingTestHooks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.StaticsEvent;

/**
 * The game's calls through the launcher's GameSdkBridge to the SDK stand-ins, and their results
 * back to the game's helper.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkBridgeTest {
    private AndroidLauncher m_launcher;
    private GameSdkBridge m_sdk;
    private RecordingGameHelper m_helper;

    @Before
    public void setUp() {
        // Native loading is turned off before the activity is built, since nothing here runs
        // native libGDX code.
        GdxNativesLoader.disableNativesLoading = true;
        m_launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        m_sdk = m_launcher.controller;
        m_helper = new RecordingGameHelper();
        m_sdk.setHelper(m_helper);
    }

    @After
    public void tearDown() {
        // Without this reset a paid flag set by one test would carry over into the next.
        BillingTestHooks.setPaid(false);
    }

    /** The SDK answers on the main looper; the bridge then posts to the game thread, run here. */
    private void runMainThenGameThread() {
        // The main looper is idled first, so the SDK's answers run and post their game-thread
        // work. The posted runnables are then copied out and cleared while holding the launcher's
        // lock, and run after the lock is released. Anything they post stays queued for a later
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        Array<Runnable> runnables = new Array<Runnable>();
        synchronized (m_launcher.getRunnables()) {
            runnables.addAll(m_launcher.getRunnables());
            m_launcher.getRunnables().clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Test
    public void rewardedVideoComesBackWithItsResult() {
        // As TagHelper.showVideo: load, then show at position 7 for the game's video point 3.
        m_sdk.loadVideoAd(7);
        // Showing at ad position 7 for video point 3 must report the show with position 7, then
        // the finish with point 3.
        m_sdk.showVideoAd(7, 3);
        runMainThenGameThread();
        assertEquals(Arrays.asList("onVideoAdShow 7 0", "onVideoAdFinish 3 finish"), m_helper.calls);
    }

    @Test
    public void cardAdShowAndFinishReachHelper() {
        m_sdk.loadCardAd(9);
        // Loading fills the card ad cache for position 9, and a finished show empties it.
        assertTrue(m_sdk.hasCardAdCache(9));
        m_sdk.showCardAd(9);
        runMainThenGameThread();
        assertEquals(Arrays.asList("onCardAdShow", "onCardAdFinish destroy"), m_helper.calls);
        assertFalse(m_sdk.hasCardAdCache(9));
    }

    @Test
    public void purchaseStaysUnpaid() {
        // If unpaid, only the query answers, with an empty list, and no success callback follows.
        m_sdk.recharge("gem_1", "inapp");
        m_sdk.queryPurchases();
        runMainThenGameThread();
        assertEquals(Collections.singletonList("onPurchaseQueryFinish []"), m_helper.calls);
    }

    @Test
    public void paidPurchaseReachesOnPurchaseSuccess() {
        BillingTestHooks.setPaid(true);
        m_sdk.recharge("gem_1", "inapp");
        runMainThenGameThread();
        assertEquals(Arrays.asList("onPurchaseQueryFinish [gem_1]", "onPurchaseSuccess gem_1"), m_helper.calls);
    }

    @Test
    public void logEventsReachAnalytics() {
        SnailStaticsAPI statics = SnailStaticsAPI.sharedInstance();
        int before = statics.getCommittedEvents().size();
        // Three calls are made, but only the first two reach the analytics committed events.
        // "af_ad_view" goes to AppsFlyer instead, as the last check shows.
        m_sdk.logEvent("clickVideoBtn", 6, 12);
        m_sdk.logLevelUpBaseEvent(5, 600, 120, 9, 40, 12, 1, 2, 3, 4, 5, 6, 7);
        m_sdk.logEvent("af_ad_view");
        runMainThenGameThread();

        List<StaticsEvent> events = statics.getCommittedEvents();
        assertEquals(before + 2, events.size());
        StaticsEvent click = events.get(before);
        assertEquals(512, click.getEventId());
        assertEquals("clickVideoBtn", click.getName());
        assertEquals(6, click.params().get("eb_key1"));
        assertEquals(12, click.params().get("eb_key2"));
        StaticsEvent levelUp = events.get(before + 1);
        assertEquals(513, levelUp.getEventId());
        assertEquals("g_level_up", levelUp.getName());
        assertEquals(5, levelUp.params().get("g_level"));
        assertEquals(12, levelUp.params().get("g_maxlv"));
        // Of the thirteen arguments, the first (5) is g_level, the sixth (12) is g_maxlv and the
        // last (7) is g_ad_rewards_7.
        assertEquals(7, levelUp.params().get("g_ad_rewards_7"));

        List<String> tracked = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("af_ad_view", tracked.get(tracked.size() - 1));
    }
}
