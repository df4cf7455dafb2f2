/*
 * Connects the game to the Android side: ad loading and showing, analytics events, in-app billing,
 * store links and a few device facts. Game calls that touch Android are re-posted with
 * launcher.runOnUiThread, and most posted runnables check isLauncherAlive again before acting.
 * Results for the game go back through launcher.postRunnable to the GameHelperInterface set by
 * setHelper, guarded by isHelperAlive. For a reward video, showVideoAd records the game's point id
 * in pendingVideoPointId, the ad SDK reports through onRewarded, and finishVideoAd hands that id
 * and a status string to the helper once. initPurchaseHelper must run before recharge or
 * queryPurchases do anything, and release tears down the helper and the billing manager.
 */
package com.snail.merge.space;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.LogUtil;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.SwitchUtil;
import com.snail.utilsdk.UrlUtil;
import com.st.ad.adSdk.configure.AdAbBean;
import com.st.ad.adSdk.viewLifecycle.RewardCallback;

import java.util.Iterator;
import java.util.List;

import unnamed.AdConfig;
import com.snail.merge.space.AdLoadCallback;
import unnamed.AdSdkManager;
import unnamed.ErrorReporter;
import unnamed.RewardResult;
import unnamed.StaticsEvent;

public class GameSdkBridge implements SnailBillingManager.IPayListener, GameSdkInterface, RewardCallback {
	/**
	 * Filled once in the constructor with the keys "testmode" and "isLog"; hasOption answers from
	 * it.
	 */
	private ObjectMap<String, Boolean> boolSettings = new ObjectMap<String, Boolean>();
	/**
	 * Holds -1 until the constructor reads the package info. It stays -1 if that read throws and
	 * becomes 0 if the info is null; getAppFirstInstallTime returns it as is.
	 */
	private long firstInstallTime = -1;
	private final AdLoadCallback cardCallback;
	private final RewardVideoListener rewardCallback;
	private AdLoadCallback bannerCallback;
	private boolean isPaused = false;
	/**
	 * Game-side id of the reward video being shown, or -1 when none is pending; set by showVideoAd
	 * and cleared by finishVideoAd.
	 */
	private int pendingVideoPointId = -1;
	/**
	 * Read once from the launcher's locale in the constructor, so a later locale change does not
	 * reach infoMap.
	 */
	private final String language;
	private boolean canRefresh = true;
	/**
	 * Map returned by getSdkStates; updateInfoMap refills this same instance in place.
	 */
	private ObjectMap<String, Object> infoMap = new ObjectMap<String, Object>();
	/**
	 * Null until initPurchaseHelper and again after release; recharge and queryPurchases do
	 * nothing while it is null.
	 */
	private SnailBillingManager purchaseHelper;
	private int loadCount = 1;
	private AndroidLauncher launcher;
	/**
	 * Game-side helper that receives ad and purchase results; null before setHelper and after
	 * release.
	 */
	GameHelperInterface callback;
	/**
	 * Created on the first syncSdkStates call and reused by later calls.
	 */
	private Runnable refreshRunnable;
	GameSdkBridge(AndroidLauncher launcher) {
		this.launcher = launcher;
		this.boolSettings.put("testmode", Boolean.valueOf(SwitchUtil.isEnabled("testmode")));
		this.boolSettings.put("isLog", Boolean.valueOf(LogUtil.isEnabled()));
		this.language = launcher.getResources().getConfiguration().locale.getLanguage();
		
		// At construction the field still holds its initial -1, so the lookup always runs here.
		if (firstInstallTime == -1) {
			try {
				PackageInfo packageInfo;
				packageInfo = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0);
				firstInstallTime = packageInfo != null? packageInfo.firstInstallTime:0;
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}
		bannerCallback = new BannerAdListener(this);
		cardCallback = new CardAdListener(this);
		rewardCallback = new RewardVideoListener(this);
		updateInfoMap();
		// Preloads point 1001, which showVideoAd also attaches rewardCallback to.
		AdSdkManager.getInstance().loadRewardAd(1001, launcher);
	}

	public void initPurchaseHelper() {
		purchaseHelper = new SnailBillingManager(launcher, this);
	}

	/**
	 * Used before each UI-thread post and again inside the posted runnable. It only checks that
	 * launcher is non-null and logs when it is not.
	 */
	boolean isLauncherAlive() {
		if(launcher == null){
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "checkActivity false");
			}
			return false;
		}
		
		return true;
	}

	@Override
	public void setHelper(GameHelperInterface helper) {
		callback = helper;
	}

	@Override
	public void loadCardAd(final int pointId) {
		if (!isLauncherAlive()) {
			return;
		}

		// Loading is handed to the ad SDK on the UI thread; no result is reported back from this
		// method.
		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "loadAd :" + pointId);
			}
			AdSdkManager.getInstance().loadCardAd(pointId);
		});


	}

	@Override
	public void showCardAd(final int pointId) {
		if (!isLauncherAlive()) {
			return;
		}
		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}

			// When no ad is cached for the point nothing happens, not even a failure callback.
			if (AdSdkManager.getInstance().hasCardAdCache(pointId)) {
				if (LogUtil.isEnabled()) {
					LogUtil.log("SnailGameSdk", "showAd :" + pointId);
				}
				boolean shown = AdSdkManager.getInstance().showCardAd(pointId, launcher, false);
				// A failed show is reported to the game at once as "failed"; the card listener is
				// still registered below.
				if (!shown) {
					callback.onCardAdFinish("failed");
				}

				// Registered after showCardAd, so later events for this point go to cardCallback.
				registerAdCallback(pointId, cardCallback);

			}
		});

	}

	private void registerAdCallback(final int pointId, AdLoadCallback adListener) {
		AdSdkManager.getInstance().setAdListener(pointId, adListener);
	}

	@Override
	public boolean hasCardAdCache(int pointId) {
		// Queried on the calling thread, not posted to the UI thread.
		boolean result = AdSdkManager.getInstance().hasCardAdCache(pointId);

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "hasCardAdCache :" + pointId + ", result:" + result);
		}

		return result;
	}

	@Override
	public boolean loadVideoAd(final int pointId) {
		if (!isLauncherAlive()) {
			return false;
		}

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "loadRewardAd :" + pointId);
			}
			// Skips the load when an ad is already held for the point, so repeated calls do not
			// reload it.
			if (!AdSdkManager.getInstance().hasRewardAd(pointId)) {
				AdSdkManager.getInstance().loadRewardAd(pointId, launcher);
			}
		});

		// Always returns false; the load itself runs later on the UI thread.
		return false;

	}

	@Override
	public boolean showVideoAd(final int pointId, final int showPointId) {
		if (!isLauncherAlive()) {
			return false;
		}

		// Recorded before posting so finishVideoAd can report the game's showPointId rather than
		// the SDK pointId. Example: showVideoAd(1001, 3) leads to onVideoAdFinish(3, ...).
		pendingVideoPointId = showPointId;

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}

			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "showVideoAd :" + pointId, ", pointId:"
						+ showPointId);
			}

			// This bridge is passed as the RewardCallback, so the SDK's reward result arrives in
			// onRewarded.
			AdSdkManager.getInstance().showRewardAd(pointId, launcher,
					GameSdkBridge.this);

			registerAdCallback(pointId, rewardCallback);

			// Point 1001 gets rewardCallback whatever pointId is shown, matching the preload in
			// the constructor.
			registerAdCallback(1001, rewardCallback);

		});

		// Always false; the outcome is delivered later through the helper's onVideoAdFinish.
		return false;
	}

	@Override
	public void logEvent(final String key, final int param1,
			final int param2) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logEvent", "key :" + key + ", param1 :"
						+ param1 + ", param2 :" + param2);
			}

			// Sent as event 512, with the two integers under eb_key1 and eb_key2.
			StaticsEvent trackEvent512 = SnailStaticsAPI.sharedInstance().trackEvent512(key);
			trackEvent512.params().putObject("eb_key1", param1);
			trackEvent512.params().putObject("eb_key2", param2);
			trackEvent512.commit();
		});

	}

	private void setAdParams(final String key, final ObjectMap<String, Integer> param1) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logEvent", "key :" + key + ", param1 :"
						+ param1);
			}

			StaticsEvent trackEvent513 = SnailStaticsAPI.sharedInstance().trackEvent513(key);
			// Each map entry becomes one numeric parameter of event 513; an empty map commits the
			// event with no parameters.
			Iterator<ObjectMap.Entry<String, Integer>> entries = param1.entries();
			while (entries.hasNext()) {
				ObjectMap.Entry<String, Integer> next = entries.next();
				trackEvent513.params().putNumber(next.key, next.value);
			}
			trackEvent513.commit();
		});

	}

	@Override
	public void logEvent(final String key) {
		if (!isLauncherAlive()) {
			return;
		}
		
		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logAfEvent", "key :" + key);
			}
			
			// Goes to AppsFlyer rather than to event 512, with no event values.
			AppsFlyerLib.getInstance().trackEvent(launcher, key, null);
		});

	}
	
	@Override
	public String getABJsonData(int id) {
		// Returns null when no bean exists for the id or the bean gives no JSON; otherwise returns
		// the JSON text.
		AdAbBean adAttrBean = AdConfig.getInstance().getBean(id, AdAbBean.class);
		if (adAttrBean != null && adAttrBean.toJSON() != null) {
			return adAttrBean.toJSON().toString();
		}

		return null;
	}

	@Override
	public void showPrivacyCenter() {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}
			
			AdSdkManager.getCacheManager().clear(launcher);
		});

	}

	@Override
	public void openStoreLink() {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread( () -> {
			if (!isLauncherAlive()) {
				return;
			}
			
			// Opens the Play Store page for this app's own package id through UrlUtil.
			UrlUtil.openUrl(launcher,
					"market://details?id=" + launcher.getPackageName(), true);
		});
	}

	@Override
	public boolean hasOption(String key, boolean defaultValue) {
		// Only "testmode" and "isLog" are ever stored, so any other key returns defaultValue.
		if(boolSettings.containsKey(key)){
			return boolSettings.get(key);
		}
		
		return defaultValue;
	}

	@Override
	public void syncSdkStates() {
		if (!isLauncherAlive()) {
			return;
		}
		
		// Built lazily once, so repeated syncs post the same runnable.
		if(refreshRunnable == null){
			refreshRunnable = () -> {
				if (!isLauncherAlive()) {
					return;
				}
				
				updateInfoMap();
			};
		}

		
		// The refresh is asynchronous: getSdkStates can still return the old values right after
		// this call.
		launcher.runOnUiThread(refreshRunnable);
	}

	void updateInfoMap(){
		// Called from the constructor and from the syncSdkStates runnable; writes the network flag
		// and the language into infoMap.
		boolean networkOk = NetworkUtil.isNetworkAvailable(launcher);
		infoMap.put("isNetworkOK", Boolean.valueOf(networkOk));
		infoMap.put("language", language);
	}

	@Override
	public ObjectMap<String, Object> getSdkStates() {
		// Returns the live field rather than a copy, so callers see later updateInfoMap writes.
		return infoMap;
	}

	/**
	 * Calls destroy() before dropping the callback; game-thread posts queued afterwards are
	 * skipped by isHelperAlive.
	 */
	public void release() {
		if (callback != null) {
			callback.destroy();
			callback = null;
		}
		// Each reference is set to null after destroy, so a second release does nothing.
		if (purchaseHelper != null) {
			purchaseHelper.destroy();
			purchaseHelper = null;
		}
	}

	@Override
	public void logMemoryUsage() {

	}

	@Override
	public GameHelperInterface getHelper() {
		return null;
	}

	/**
	 * Checked inside each game-thread runnable, because release can set callback to null between
	 * posting and running.
	 */
	boolean isHelperAlive(){
		if(callback == null){
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "checkHelper false");
			}
			return false;
		}
		
		return true;
	}

	@Override
	public void onRewarded(RewardResult message, boolean stat) {
		// Counts as rewarded only when the result succeeded and stat is false; every other case is
		// reported as "load_failed".
		boolean rewarded = message.isSuccess() && !stat;

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk onRewarded " + rewarded + " ," + stat);
		}

		String msg = "fail";

		if (rewarded) { // 广告播放完成后回调
			msg = "finish";
			finishVideoAd(msg);
		}else{
			msg = "load_failed";
			finishVideoAd(msg);
		}
	}

	public void finishVideoAd(String msg) {
		// Only the first report after a showVideoAd goes through; later calls find -1 and return.
		if (pendingVideoPointId == -1) {
			return;
		}

		int pointId = pendingVideoPointId;
		// Cleared before the launcher check, so a pending id is used up even when nothing is
		// posted.
		pendingVideoPointId = -1;

		if (!isLauncherAlive()) {
			return;
		}
		
		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk",
					"checkVideoAdFinish :"
					+ pointId + ", state:" + msg);
		}

		// Delivered on the game thread through postRunnable, not on the UI thread.
		launcher.postRunnable(() -> {
			if (!isHelperAlive()) {
				return;
			}

			callback.onVideoAdFinish(pointId, msg);
		});
	}

	public void onVideoAdShow(final int pointId, final int tag) {
		if (!isLauncherAlive()) {
			return;
		}

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "onVideoAdShow :" + pointId + ", adType:" + tag);
		}

		// Forwards to the helper on the game thread, and is dropped if the helper was released in
		// the meantime.
		launcher.postRunnable(() -> {
			if (!isHelperAlive()) {
				return;
			}
			
			callback.onVideoAdShow(pointId, tag);
		});
	}

	public void onVideoAdClick(final int pointId, final int tag) {
		if (!isLauncherAlive()) {
			return;
		}

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "onVideoAdShow :" + pointId + ", adType:" + tag);
		}

		launcher.postRunnable(() -> {
			if (!isHelperAlive()) {
				return;
			}
			
			callback.onVideoAdClick(pointId, tag);
		});
	}

	/*
	 * IPayListener
	 */
	@Override
	public void onPaySuccess(Purchase purchase) {
		// Reports only the SKU; nothing is sent when no helper is set.
		if (callback != null) {
			callback.onPurchaseSuccess(purchase.getSku());
		}
	}

	@Override
	public void onQuerySuccess(List<Purchase> products) {
		// One PurchaseState per product, with only the product id set. An empty list passes an empty
		// collection, and nothing is passed when callback is null.
		if (callback != null) {
			Array<GameHelperInterface.PurchaseState> adInfos = new Array<>();
			for (Purchase product : products) {
				GameHelperInterface.PurchaseState a = new GameHelperInterface.PurchaseState();
				a.productId = product.getSku();
				adInfos.add(a);
			}
			callback.onPurchaseQueryFinish(adInfos);
		}

	}

	@Override
	public void recharge(final String param1, final String param2) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}
         
			// The payment is skipped if initPurchaseHelper has not run or release has cleared the
			// manager.
			if (purchaseHelper != null) {
				purchaseHelper.pay(launcher, param1, param2);
			}
		});

		// Logged right away, possibly before the posted payment starts.
		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "recharge :" + param1 + ", skuType:" + param2);
		}
	}

	@Override
	public String getVersionName() {
		PackageManager pm = launcher.getPackageManager();
		String versionName = null;
		try {
			// Returns null when the package lookup fails; the error is reported, not thrown.
			versionName = pm.getPackageInfo(launcher.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorReporter.report(e);
		}
		
		return versionName;
	}

	@Override
	public long getAppFirstInstallTime() {
		// Returns -1 if the constructor's lookup threw and 0 if it found no package info.
		return firstInstallTime;
	}

	@Override
	public void logEvent(final String key, final int value) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			// Same event 512 as the three-argument logEvent, but with only eb_key1 set.
			StaticsEvent trackEvent512 = SnailStaticsAPI.sharedInstance().trackEvent512(key);
			trackEvent512.params().putObject("eb_key1", value);
			trackEvent512.commit();
		});
	}

	/**
	 * Sent as event 513 "g_level_up", one numeric parameter per value.
	 */
	@Override
	public void logLevelUpBaseEvent(int g_level, int g_game_time, int g_levelup_time, int g_ad_rewards_all,
			int g_merge_all, int g_maxlv, int g_ad_rewards_1, int g_ad_rewards_2, int g_ad_rewards_3,
			int g_ad_rewards_4, int g_ad_rewards_5, int g_ad_rewards_6, int g_ad_rewards_7) {
		ObjectMap<String, Integer> params = new ObjectMap<String, Integer>();
		params.put("g_level", g_level);
		params.put("g_game_time", g_game_time);
		params.put("g_levelup_time", g_levelup_time);
		params.put("g_ad_rewards_all", g_ad_rewards_all);
		params.put("g_merge_all", g_merge_all);
		params.put("g_maxlv", g_maxlv);
		params.put("g_ad_rewards_1", g_ad_rewards_1);
		params.put("g_ad_rewards_2", g_ad_rewards_2);
		params.put("g_ad_rewards_3", g_ad_rewards_3);
		params.put("g_ad_rewards_4", g_ad_rewards_4);
		params.put("g_ad_rewards_5", g_ad_rewards_5);
		params.put("g_ad_rewards_6", g_ad_rewards_6);
		params.put("g_ad_rewards_7", g_ad_rewards_7);
		setAdParams("g_level_up", params);
	}

	@Override
	public boolean isAllowGDPR() {
		return true;
	}

	// No feedback page or leaderboard is wired to this build.
	@Override
	public void openFeedback() {
	}

	@Override
	public void showLeaderboard() {
	}

	// The banner path is not used by the game (TagHelper.checkBanner is never called): no banner
	// is ever shown.
	@Override
	public void showBanner(int pos) {
	}

	@Override
	public void setBannerVisible(boolean visible) {
	}

	@Override
	public boolean isAlreadyShowBanner(int pos) {
		return false;
	}

	@Override
	public void removeBanner(int id) {
	}

	@Override
	public void checkVideoAdCache(int adKey, CacheListener listener) {
		// The listener runs synchronously on the caller's thread, told whether a reward ad is
		// cached for adKey.
		listener.run(AdSdkManager.getInstance().hasRewardAd(adKey));
	}

	@Override
	public void queryPurchases() {
		if (!isLauncherAlive()) {
			return;
		}

		// Does nothing while purchaseHelper is null.
		launcher.runOnUiThread(() -> {
			if (purchaseHelper != null) {
				purchaseHelper.queryPurchases();
			}
		});
	}
}
