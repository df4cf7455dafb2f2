/*
 * Central entry point of the ad layer, kept as a single shared instance. init runs once: it loads
 * a JSON configuration, parses it into an AdConfigure and two static server ids, starts the MoPub
 * and Facebook ad libraries at once and AppLovin and Mintegral after a delay, then hands off to
 * the core APIs. Ad positions (integer keys) map to AdModule objects in a module manager, and all
 * modules share one cache manager. Most public methods look up the module or cache for a position
 * and do nothing, or return false or null, when it is absent. Several helpers forward to the
 * optional core APIs and fall back to fixed defaults when those are not registered.
 */
package com.st.ad.adSdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.snail.utilsdk.ConfigureFactory;
import com.snail.utilsdk.LogUtils;
import com.st.ad.adSdk.adfilter.PayAdFilter;
import com.st.ad.adSdk.client.ClientAdController;
import com.st.ad.adSdk.configure.AdConfigure;
import com.st.ad.adSdk.configure.AdConfigureInfo;
import com.st.ad.adSdk.interf.IAdLifecycle;
import com.st.ad.adSdk.interf.ICacheManager;
import com.st.ad.adSdk.interf.IModuleCallback;
import com.st.ad.adSdk.manager.AdCacheManager;
import com.st.ad.adSdk.manager.AdModuleManager;
import com.st.ad.adSdk.source.AdSource;
import com.st.basesdk.BaseApisManager;
import com.st.basesdk.IMopubInitilizationListener;
import com.st.basesdk.apis.ICoreApis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AdController {
    public static final String TAG = "com.st.ad.adsdk.t.AdController";
    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance after destroy
     * builds a fresh, uninitialised controller.
     */
    protected static AdController mInstance;

    private Context mContext;
    /**
     * Guards init so repeated calls on the same instance do nothing.
     */
    private boolean mHadInit;
    protected AdModuleManager mModuleManager = new AdModuleManager();
    protected ICacheManager mCacheManager = new AdCacheManager();
    public AdConfigure mAdConfigure;
    public boolean mIsTest;
    public boolean mIsServerTest;
    /**
     * Stays -1 unless the loaded JSON has a "wb" object; see initDtServerId.
     */
    public static int sDtServerId = -1;
    /**
     * Stays -1 unless the loaded JSON has a "rewardInterval" object; see
     * initRewardIntervalServerId.
     */
    public static int sRewardServerId = -1;

    private AdController() {

    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two
     * controllers.
     */
    public static synchronized AdController getInstance() {
        if (mInstance == null) {
            mInstance = new AdController();
        }

        return mInstance;
    }

    public static Context getContext() {
        return mInstance.mContext;
    }

    /**
     * Order matters: initAdConfigure must run before initMopub and the delayed Mintegral start,
     * because both read ids from mAdConfigure. Only the first call on an instance has any effect;
     * the context from later calls is ignored.
     */
    public void init(Context context,Application mApplication) {
        if (!mHadInit) {
            mHadInit = true;
            mContext = context;

            JSONObject jsonObject = ConfigureFactory.load(mContext);
            this.initAdConfigure(jsonObject);
            initDtServerId(jsonObject);
            initRewardIntervalServerId(jsonObject);

            // MoPub starts right away, unlike AppLovin and Mintegral, which wait for initLater's
            // timer.
            initMopub(context);
            initFBIfNeed(context);
            initLater(context);
            // The core APIs are optional; when none are registered, the ad libraries are still
            // started but startAd is skipped.
            ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
            if(coreApis!=null){
                coreApis.startAd(context,mApplication);
            }

        }
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so init must be called from a
     * thread that has one, normally the main thread.
     */
    private void initLater(final Context context) {
        // AppLovin and Mintegral are initialized 3 seconds after startup
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initAppLovinIfNeed(context);
                initMtgIfNeed(context);
            }
        }, 3000);
    }

    /**
     * Class.forName throws when the Audience Network library is not on the classpath; the catch
     * swallows that, so the call is a no-op in builds without it.
     */
    public static void initFBIfNeed(Context context) {
        try{
            Class.forName("com.facebook.ads.AudienceNetworkAds");
            AudienceNetworkAds.initialize(context);
        }catch (Throwable throwable){
            //ignore
        }


    }

    /**
     * AppLovin is started only when its library is present and com.up.ads.UPAdsSdk is not. Finding
     * that second class skips initializeSdk, and a missing AppLovin class is swallowed by the
     * outer catch.
     */
    public static void initAppLovinIfNeed(Context context){
        try{
            Class.forName("com.applovin.sdk.AppLovinSdk");
            try{
                Class.forName("com.up.ads.UPAdsSdk");
            }catch (Throwable throwable){
                AppLovinSdk.initializeSdk(context);
                if (LogUtils.isLog()) {
                    LogUtils.i("AdModule", "AppLovinSdk--initializeSdk");
                }
            }

        }catch (Throwable throwable){
            //ignore
        }

    }

    /**
     * Uses the mopubUnityId read from the configuration, which is an empty string when the JSON
     * lacks the key.
     */
    private void initMopub(Context context){
        String mopubValue = mAdConfigure.mopubUnityId;
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubValue).build();
        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // The completion callback is moved onto the main thread before the registered
                // MoPub listener from the GDPR APIs is notified. Nothing is notified if that
                // listener is null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        IMopubInitilizationListener mMopubInitlizationListener = BaseApisManager.getBaseApisManager().getGdprApis().getMopubInitilizationListene();
                        if (mMopubInitlizationListener != null){
                            mMopubInitlizationListener.onMppubInitializationFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs only if the Mintegral classes exist; any failure, including a missing class, is
     * swallowed.
     */
    private void initMtgIfNeed(Context context){
        try{
            Class.forName("com.mintegral.msdk.MIntegralSDK");
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // Both mtgID and mtgKey must be non-empty; otherwise only a warning is logged and the
            // library is not started.
            if (!TextUtils.isEmpty(mAdConfigure.mMtgID)
                    && !TextUtils.isEmpty(mAdConfigure.mMtgKey)) {
                Map<String, String> map = sdk.getMTGConfigurationMap(mAdConfigure.mMtgID, mAdConfigure.mMtgKey);
                sdk.initAsync(map, context);
                if (LogUtils.isLog()) {
                    LogUtils.i(TAG, "MtgSdk--initializeSdk");
                }
            } else {
                LogUtils.w(TAG,"init Mintegral SDK needs configure mtgID and mtgKey in json file");
            }
        }catch (Throwable throwable){
            //ignore
        }

    }

    private void initAdConfigure(JSONObject jsonObject) {
        mAdConfigure = AdConfigure.create();
        mAdConfigure.parseJSON(jsonObject);
        if (LogUtils.isLog()) {
            LogUtils.d(TAG, "AdConfigure:" + mAdConfigure.toString());
        }
    }

    private void initDtServerId(JSONObject jsonObject) {
        // For example, {"wb":{"dt":5}} sets sDtServerId to 5. A "wb" object without "dt" sets it
        // to -1, and no "wb" object leaves the previous value.
        JSONObject model = jsonObject.optJSONObject("wb");
        if (model != null) {
            sDtServerId = model.optInt("dt", -1);
        }
    }

    private void initRewardIntervalServerId(JSONObject jsonObject) {
        // For example, {"rewardInterval":{"serverId":12}} sets sRewardServerId to 12. A missing
        // "serverId" gives -1.
        JSONObject model = jsonObject.optJSONObject("rewardInterval");
        if (model != null) {
            sRewardServerId = model.optInt("serverId", -1);
        }
    }

    public void preLoadAd(Activity activity) {
        if (mAdConfigure != null) {
            ClientAdController.preLoadAd(mAdConfigure, activity);
        }
    }

    /**
     * Returns null before init, and also when no configure entry was parsed for this position.
     */
    public AdConfigureInfo getAdConfigureInfo(int positon) {
        if (mAdConfigure == null) {
            return null;
        }

        return mAdConfigure.getDatas().get(positon);
    }

    public HashMap<Integer, AdConfigureInfo> getAdConfigureInfos() {
        if (mAdConfigure == null) {
            return null;
        }

        return mAdConfigure.getDatas();
    }

    public String getMopubUnitId() {
        if (mAdConfigure == null) {
            return "";
        }

        return mAdConfigure.mopubUnityId;
    }

    public String getUnityGameID() {
        if (mAdConfigure == null) {
            return "";
        }

        return mAdConfigure.mUnityGameID;
    }

    public void setTest(boolean test) {
        mIsTest = test;
    }

    public void setServerTest(boolean test) {
        mIsServerTest = test;
    }

    /**
     * Synchronized so that concurrent callers for one position share a single AdModule. An
     * existing module is returned unchanged and reported through updateModule, and the fill
     * argument is then ignored. A new module is reported through initModule.
     */
    public synchronized AdModule createModule(int positon, int fill, IModuleCallback callback) {
        AdModule logic = getModule(positon);
        if (logic != null) {
            if (callback != null) {
                callback.updateModule(logic);
            }
            return logic;
        }
        // Each new module gets the controller's shared cache manager, so getAdSource and
        // removeCache see what the module caches.
        logic = new AdModule(positon, fill, mCacheManager);
        mModuleManager.putModule(positon, logic);
        if (callback != null) {
            callback.initModule(logic);
        }

        return logic;
    }

    /**
     * Returns null when no module has been created for the position; the log line is the only
     * trace of that.
     */
    public AdModule getModule(int positon) {
        AdModule logic = mModuleManager.getModule(positon);
        if (logic == null) {
            if (LogUtils.isLog()) {
                LogUtils.i(TAG, "positon:" + positon + "-ad module no config");
            }
        } else {
            if (LogUtils.isLog()) {
                LogUtils.i(TAG, "module:" + logic.toString());
            }
        }

        return logic;
    }

    public boolean loadAd(int positon) {
        return loadAd(positon, true);
    }

    /**
     * Returns false when no module exists for the position; otherwise the module decides whether
     * to request an ad.
     */
    public boolean loadAd(int positon, boolean load) {
        AdModule module = getModule(positon);
        if (module != null) {
            return module.loadAdIfNeed(load);
        }

        return false;
    }

    public void addLifecycleListener(int positon, @NonNull IAdLifecycle lifecycleListener) {
        AdModule module = getModule(positon);
        if (module != null) {
            module.addLifecycleListener(lifecycleListener);
        }
    }

    public void removeLifecycleListener(int positon, @NonNull IAdLifecycle lifecycleListener) {
        AdModule module = getModule(positon);
        if (module != null) {
            module.removeLifecycleListener(lifecycleListener);
        }
    }

    public void release(int positon) {
        AdModule module = getModule(positon);
        if (module != null) {
            module.release();
        }
    }

    public boolean isRequesting(int positon) {
        AdModule module = getModule(positon);
        if (module != null) {
            return module.isRequesting();
        }
        return false;
    }

    public void stopAdAutoRefreshForServer(int positon) {
        AdModule module = getModule(positon);
        if (module != null) {
            module.stopAdAutoRefreshForServer();
        }
    }

    public AdSource getAdSource(int positon) {
        return getAdSource(positon, true);
    }

    /**
     * With needValid true, the cache manager picks a valid entry. With false, the first cached
     * entry is returned whatever its state, or null when the list is missing or empty.
     */
    public AdSource getAdSource(int positon, boolean needValid) {
        if (needValid) {
            return mCacheManager.getValidOne(positon);
        }
        CopyOnWriteArrayList<AdSource> copyOnWriteArrayList = mCacheManager.get(positon);
        if (copyOnWriteArrayList != null && !copyOnWriteArrayList.isEmpty()) {
            return copyOnWriteArrayList.get(0);
        }

        return null;
    }

    public void removeCache(int positon) {
        mCacheManager.remove(positon);
    }

    public void removeInvalidCache(int positon) {
        mCacheManager.removeInvalid(positon);
    }

    /**
     * Only removes the module from the manager; cached ads for the position stay until removeCache
     * is called.
     */
    public void destroyModule(int positon) {
        mModuleManager.removeModule(positon);
    }

    /**
     * Caches and modules are cleared before their managers are dropped. Clearing mInstance makes
     * later getInstance calls build a new controller, while this object keeps mHadInit set and its
     * managers null.
     */
    public void destroy() {
        removeAllCache();
        destroyAllModule();
        mModuleManager = null;
        mCacheManager = null;
        mInstance = null;
    }

    public void removeAllCache() {
        mCacheManager.removeAll();
    }

    public void destroyAllModule() {
        mModuleManager.removeAllModule();
    }


    /**
     * Without core APIs, the same intent is returned unchanged.
     */
    public Intent getCompatIntent(Intent intent){
        ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if(coreApis!=null){
            return coreApis.getCompatIntent(intent);
        }
        return intent;
    }

    public void setForceFinish(){
        ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if(coreApis!=null){
            coreApis.setForceFinish();
        }
    }

    public static void setPaidUser(boolean isPaid){
        PayAdFilter.setPaid(isPaid);
    }

    /**
     * Reports false, meaning foreground, when no core APIs are registered.
     */
    public static boolean isAppIsInBackground(Context context){
        ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if(coreApis!=null){
            return coreApis.isAppIsInBackground(context);
        }
        return false;
    }

    /**
     * Unlike the other core-API helpers, this one defaults to true when no core APIs are
     * registered.
     */
    public boolean needSim(){
        ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if(coreApis!=null){
            return coreApis.needSim();
        }
        return true;
    }

    public boolean needStatisticStep(){
        ICoreApis coreApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if(coreApis!=null){
            return coreApis.needStatisticStep();
        }

        return false;
    }
}
