package com.snail.merge.space;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.HYaEn;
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

/**
 * Connects the game to the ad SDK, analytics and billing. SDK work is posted to the UI thread,
 * with launcher checked before and inside the post. Results go back to the game on the game thread
 * through callback.
 */
public class GameSdkBridge implements BillingManager.PurchaseListener, AdManager, RewardCallback {
	private ObjectMap<String, Boolean> boolSettings = new ObjectMap<String, Boolean>();
	private long firstInstallTime = -1;
	private final AdLoadCallback videoCallback;
	private final RewardVideoListener rewardCallback;
	private AdLoadCallback interstitialCallback;
	private boolean isPaused = false;
	private int pendingVideoPointId = -1;
	private final String language;
	private boolean canRefresh = true;
	private ObjectMap<String, Object> infoMap = new ObjectMap<String, Object>();
	private BillingManager purchaseHelper;
	private int loadCount = 1;
	private AndroidLauncher launcher;
	AdPlayer callback;
	private Runnable refreshRunnable;
	GameSdkBridge(AndroidLauncher middle) {
		this.launcher = middle;
		this.boolSettings.put("testmode", Boolean.valueOf(SwitchUtil.isEnabled("testmode")));
		this.boolSettings.put("isLog", Boolean.valueOf(LogUtil.isEnabled()));
		// The language is read once; infoMap keeps this value even if the locale changes later.
		this.language = launcher.getResources().getConfiguration().locale.getLanguage();
		
		// Always true here. If the lookup throws, the value stays -1 after the report; a null
		// PackageInfo gives 0.
		if (firstInstallTime == -1) {
			try {
				PackageInfo packageInfo;
				packageInfo = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0);
				firstInstallTime = packageInfo != null? packageInfo.firstInstallTime:0;
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}
		interstitialCallback = new BannerAdListener(this);
		videoCallback = new CardAdListener(this);
		rewardCallback = new RewardVideoListener(this);
		updateInfoMap();
		// Preloads point 1001, which canShowAd also attaches rewardCallback to.
		AdSdkManager.getInstance().loadRewardAd(1001, launcher);
	}

	public void initPurchaseHelper() {
		purchaseHelper = new BillingManager(launcher, this);
	}

	/**
	 * launcher is only set in the constructor, so this is false only when the bridge was built
	 * with null.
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
	public void setAdPlayer(AdPlayer xi) {
		callback = xi;
	}

	@Override
	public void showAd(final int pointId) {
		if (!isLauncherAlive()) {
			return;
		}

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
	public void cancelAd(final int pointId) {
		if (!isLauncherAlive()) {
			return;
		}
		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}

			// Acts only when a card ad is already cached. The listener is attached after the show
			// call, whether or not the show succeeded.
			if (AdSdkManager.getInstance().hasCardAdCache(pointId)) {
				if (LogUtil.isEnabled()) {
					LogUtil.log("SnailGameSdk", "showAd :" + pointId);
				}
				boolean b = AdSdkManager.getInstance().showCardAd(pointId, launcher, false);
				if (!b) {
					callback.setTag("failed");
				}

				registerAdCallback(pointId, videoCallback);

			}
		});

	}

	private void registerAdCallback(final int pointId, AdLoadCallback videoCallback2) {
		AdSdkManager.getInstance().setAdListener(pointId, videoCallback2);
	}

	@Override
	public boolean isAdPlaying(int pointId) {
		boolean result = AdSdkManager.getInstance().hasCardAdCache(pointId);

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "hasCardAdCache :" + pointId + ", result:" + result);
		}

		return result;
	}

	@Override
	public boolean isAdReady(final int pointId) {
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
			if (!AdSdkManager.getInstance().hasRewardAd(pointId)) {
				AdSdkManager.getInstance().loadRewardAd(pointId, launcher);
			}
		});

		return false;

	}

	@Override
	public boolean canShowAd(final int pointId, final int showPointId) {
		if (!isLauncherAlive()) {
			return false;
		}

		// Set on the calling thread before the show is posted, so finishVideoAd reports to
		// showPointId. A second call before the reward arrives overwrites the first.
		pendingVideoPointId = showPointId;

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}

			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk", "showVideoAd :" + pointId, ", pointId:"
						+ showPointId);
			}

			AdSdkManager.getInstance().showRewardAd(pointId, launcher,
					GameSdkBridge.this);

			registerAdCallback(pointId, rewardCallback);

			// Point 1001 also gets rewardCallback, matching the preload in the constructor.
			registerAdCallback(1001, rewardCallback);

		});

		return false;
	}

	@Override
	public void setAdCounter(final String key, final int param1,
			final int param2) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logEvent", "key :" + key + ", param1 :"
						+ param1 + ", param2 :" + param2);
			}

			StaticsEvent trackEvent512 = SnailStaticsAPI.sharedInstance().trackEvent512(key);
			trackEvent512.params().putObject("eb_key1", param1);
			trackEvent512.params().putObject("eb_key2", param2);
			trackEvent512.commit();
		});

	}

	@Override
	public void setAdParams(final String key, final ObjectMap<String, Integer> param1) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logEvent", "key :" + key + ", param1 :"
						+ param1);
			}

			StaticsEvent trackEvent513 = SnailStaticsAPI.sharedInstance().trackEvent513(key);
			// Every entry becomes a numeric parameter; an empty map commits the event with no
			// parameters.
			Iterator<ObjectMap.Entry<String, Integer>> entries = param1.entries();
			while (entries.hasNext()) {
				ObjectMap.Entry<String, Integer> next = entries.next();
				trackEvent513.params().putNumber(next.key, next.value);
			}
			trackEvent513.commit();
		});

	}

	@Override
	public void showAdByTag(final String key) {
		if (!isLauncherAlive()) {
			return;
		}
		
		launcher.runOnUiThread(() -> {
			if (LogUtil.isEnabled()) {
				LogUtil.log("SnailGameSdk-logAfEvent", "key :" + key);
			}
			
			com.appsflyer.SWNMB.nKAlA().EVXOz(launcher, key, null);
		});

	}
	
	@Override
	public String getAdName(int id) {
		// Returns the JSON text of the configured bean, or null when there is no bean or no JSON.
		AdAbBean adAttrBean = AdConfig.getInstance().getBean(id, AdAbBean.class);
		if (adAttrBean != null && adAttrBean.toJSON() != null) {
			return adAttrBean.toJSON().toString();
		}

		return null;
	}

	@Override
	public void clearAll() {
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
	public void pause() {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread( () -> {
			if (!isLauncherAlive()) {
				return;
			}
			
			UrlUtil.openUrl(launcher,
					"market://details?id=" + launcher.getPackageName(), true);
		});
	}

	@Override
	public boolean checkFlag(String key, boolean defaultValue) {
		// Only "testmode" and "isLog" exist, read once at construction.
		if(boolSettings.containsKey(key)){
			return boolSettings.get(key);
		}
		
		return defaultValue;
	}

	@Override
	public void refresh() {
		if (!isLauncherAlive()) {
			return;
		}
		
		// Built once and reused for every refresh.
		if(refreshRunnable == null){
			refreshRunnable = () -> {
				if (!isLauncherAlive()) {
					return;
				}
				
				updateInfoMap();
			};
		}

		
		launcher.runOnUiThread(refreshRunnable);
	}

	void updateInfoMap(){
		boolean networkOk = NetworkUtil.isNetworkAvailable(launcher);
		// infoMap is updated in place, and getParams hands out this same map, so holders see new
		// values.
		infoMap.put("isNetworkOK", Boolean.valueOf(networkOk));
		infoMap.put("language", language);
	}

	@Override
	public ObjectMap<String, Object> getParams() {
		return infoMap;
	}

	/**
	 * Calls load() before dropping the callback; game-thread posts queued afterwards are skipped
	 * by isHelperAlive.
	 */
	public void release() {
		if (callback != null) {
			callback.load();
			callback = null;
		}
	}

	@Override
	public void reset() {

	}

	@Override
	public AdPlayer getAdPlayer() {
		return null;
	}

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
		// Any result other than success with stat false is reported as "load_failed"; "fail" is
		// never sent.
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
		// The pending point is used once and cleared before the launcher check, so a second result
		// for the same show is ignored.
		if (pendingVideoPointId == -1) {
			return;
		}

		int pointId = pendingVideoPointId;
		pendingVideoPointId = -1;

		if (!isLauncherAlive()) {
			return;
		}
		
		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk",
					"checkVideoAdFinish :"
					+ pointId + ", state:" + msg);
		}

		final String msg1 = msg;

		launcher.runOnGameThread(() -> {
			// Checked on the game thread because release may have cleared callback after the post.
			if (!isHelperAlive()) {
				return;
			}

			callback.showWithTag(pointId, msg1);
		});
	}

	public void onVideoAdShow(final int pointId, final int tag) {
		if (!isLauncherAlive()) {
			return;
		}

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "onVideoAdShow :" + pointId + ", adType:" + tag);
		}

		launcher.runOnGameThread(() -> {
			if (!isHelperAlive()) {
				return;
			}
			
			callback.showAt(pointId, tag);
		});
	}

	public void onVideoAdClose(final int pointId, final int tag) {
		if (!isLauncherAlive()) {
			return;
		}

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "onVideoAdShow :" + pointId + ", adType:" + tag);
		}

		launcher.runOnGameThread(() -> {
			if (!isHelperAlive()) {
				return;
			}
			
			callback.hideAt(pointId, tag);
		});
	}

	/*
	 * PurchaseListener
	 */
	@Override
	public void onPurchased(HYaEn purchase) {
		callback.hideByTag(purchase.EVXOz());
	}

	@Override
	public void onProductsLoaded(List<HYaEn> products) {
		// Builds one AdInfo per product, with only the name set. An empty list passes an empty
		// collection, and nothing is passed when callback is null.
		if (callback != null) {
			com.badlogic.gdx.utils.EVXOz<AdPlayer.AdInfo> adInfos = new com.badlogic.gdx.utils.EVXOz<>();
			for (HYaEn product : products) {
				AdPlayer.AdInfo a = new AdPlayer.AdInfo();
				a.name = product.EVXOz();
				adInfos.EVXOz(a);
			}
			callback.setAdInfos(adInfos);
		}

	}

	@Override
	public void setStringParam(final String param1, final String param2) {
		if (!isLauncherAlive()) {
			return;
		}

		launcher.runOnUiThread(() -> {
			if (!isLauncherAlive()) {
				return;
			}
         
			// The purchase is skipped until initPurchaseHelper has run.
			if (purchaseHelper != null) {
				purchaseHelper.purchase(launcher, param1, param2);
			}
		});

		if (LogUtil.isEnabled()) {
			LogUtil.log("SnailGameSdk", "recharge :" + param1 + ", skuType:" + param2);
		}
	}

	@Override
	public String getLastTag() {
		PackageManager pm = launcher.getPackageManager();
		String versionName = null;
		try {
			versionName = pm.getPackageInfo(launcher.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorReporter.report(e);
		}
		
		return versionName;
	}
}
