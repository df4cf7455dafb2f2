/*
 * Implements the IRealizedAd ad facade as a lazily created, process-wide singleton that forwards
 * nearly every call to the static methods of ClientAdController. Most load, show and
 * view-lifecycle calls first run OnlyOneController.assertMainThread, so callers are expected to be
 * on the main thread. Configuration setters, preloading and cache queries skip that check. Core-ad
 * calls go through the ICoreApis fetched from BaseApisManager and do nothing when it is absent.
 * The proxyActivity calls reach CoreAdController only after a reflection probe, cached in
 * sHasClass, confirms the class can be loaded and instantiated.
 */
package com.st.onlyone.impl.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.st.ad.adSdk.AdController;
import com.st.ad.adSdk.client.ClientAdController;
import com.st.ad.adSdk.interf.IAdLifecycle;
import com.st.ad.adSdk.interf.IRewardLoadingCallBack;
import com.st.ad.adSdk.viewLifecycle.IRewardAdCallBack;
import com.st.basesdk.BaseApisManager;
import com.st.basesdk.apis.ICoreApis;
import com.st.core.CoreAdController;
import com.st.onlyone.OnlyOneController;
import com.st.onlyone.interf.IRealizedAd;

public class RealizedImpl implements IRealizedAd {

    /**
     * Volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile RealizedImpl instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RealizedImpl(){}

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static IRealizedAd getInstance() {
        if (instance == null) {
            synchronized (RealizedImpl.class) {
                if (instance == null) {
                    instance = new RealizedImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdTest(boolean test) {
        ClientAdController.setAdTest(test);
    }

    @Override
    public void setServerTest(boolean test) {
        ClientAdController.setServerTest(test);
    }

    @Override
    public void preloadAd(final Activity activity) {
        AdController.getInstance().preLoadAd(activity);
    }

    /**
     * 是否有广告的缓存
     * @param id
     * @return
     */
    @Override
    public boolean hadAdCache(int id) {
        return ClientAdController.hadAdCache(id);
    }

    @Override
    public boolean hadInterstitialAdCache(int id) {
        return ClientAdController.hadInterstitialAdCache(id);
    }

    @Override
    public boolean hadRewardAdCache(int id) {
        return ClientAdController.hadRewardAdCache(id);
    }

    @Override
    public boolean isSuit2Load(int id) {
        // Only queries whether the ad with this id may be loaded now; it starts no load.
        return ClientAdController.isSuit2Load(id);
    }

    @Override
    public boolean loadAd(int id) {
        // The main-thread check runs before any delegation, here and in every other guarded
        // method.
        OnlyOneController.assertMainThread();
        return ClientAdController.loadAdIfNeed(id);
    }

    @Override
    public boolean loadRewardAd(int id, Activity activity) {
        OnlyOneController.assertMainThread();
        return ClientAdController.loadRewardAd(id, activity);
    }


    @Override
    public boolean showAd(final int id, final Activity activity) {
        OnlyOneController.assertMainThread();
        return ClientAdController.showAd(id, activity);
    }

    @Override
    public boolean showAd(final int id, final FragmentActivity activity) {
        OnlyOneController.assertMainThread();
        return ClientAdController.showAd(id, activity);
    }

    @Override
    public boolean load2showAd(final int id, final Activity activity) {
        // No check here; the three-argument overload it calls runs the main-thread check, with
        // hasCheckWifi defaulting to false.
        return load2showAd(id, activity, false);
    }

    @Override
    public boolean load2showAd(final int id, final FragmentActivity activity) {
        OnlyOneController.assertMainThread();
        // The overload called next repeats this same check.
        return load2showAd(id, activity, false);
    }

    @Override
    public boolean load2showAd(final int id, final Activity activity, boolean hasCheckWifi) {
        OnlyOneController.assertMainThread();
        return ClientAdController.load2showAd(id, activity, hasCheckWifi);

    }

    @Override
    public boolean load2showAd(final int id, final FragmentActivity activity, boolean hasCheckWifi) {
        OnlyOneController.assertMainThread();
        return ClientAdController.load2showAd(id, activity, hasCheckWifi);
    }

    @Override
    public boolean load2showAd(final int id, final ViewGroup adContainer) {
        // Passes 0 as the height when the caller gives none.
        return load2showAd(id, adContainer, 0);
    }


    @Override
    public boolean load2showAd(final int id, final ViewGroup adContainer, int adheight) {
        OnlyOneController.assertMainThread();
        // The route depends on the container's context. A container whose context is the Activity
        // itself uses the normal load-and-show path. Any other context, for example a
        // ContextThemeWrapper, goes to the dialog variant.
        if (adContainer.getContext() instanceof Activity) {
            return ClientAdController.load2showAd(id, adContainer, adheight);
        } else {
            return ClientAdController.load2showAdForDialog(id, adContainer, adheight);

        }
    }

    @Override
    public boolean load2showRewardAd(int id, final Activity activity, IRewardAdCallBack rewardAdCallback) {
        // Defaults hasCheck to false.
        return load2showRewardAd(id, activity, false, rewardAdCallback);
    }

    @Override
    public boolean load2showRewardAd(final int id, final Activity activity, boolean hasCheck, final IRewardAdCallBack callback) {
        OnlyOneController.assertMainThread();
        // Reward ads go through the check-and-show call, which receives hasCheck and the callback
        // unchanged.
        return ClientAdController.check2showRewardAd(id, activity, hasCheck, callback);

    }

    @Override
    public boolean load2showRewardAd(final int id, final Activity activity, final IRewardAdCallBack callback, IRewardLoadingCallBack rewardAdLoadingCallBack) {
        OnlyOneController.assertMainThread();
        // The loading-callback variant always passes false for hasCheck.
        return ClientAdController.check2showRewardAd(id, activity, false, callback, rewardAdLoadingCallBack);
    }

    @Override
    public boolean showRewardAd(final int id, final Activity activity,
                                final IRewardAdCallBack callback) {
        // Unlike the load-and-show reward overloads, this call runs no main-thread check before
        // delegating.
        return ClientAdController.showRewardAd(id, activity, callback);
    }

    @Override
    public void handleStart(final int id, ViewGroup adContainer) {
        OnlyOneController.assertMainThread();
        ClientAdController.handleStart(id, adContainer);
    }

    @Override
    public void handleStop(int id, ViewGroup adContainer) {
        OnlyOneController.assertMainThread();
        ClientAdController.handleStop(id, adContainer);
    }

    @Override
    public void removeAd(int id, ViewGroup adContainer) {
        OnlyOneController.assertMainThread();
        ClientAdController.removeAd(id, adContainer);
    }

    @Override
    public void addLifecycleListener(int id, @NonNull IAdLifecycle l) {
        OnlyOneController.assertMainThread();
        ClientAdController.addLifecycleListener(id, l);
    }

    @Override
    public void removeLifecycleListener(int id, @NonNull IAdLifecycle l) {
        OnlyOneController.assertMainThread();
        ClientAdController.removeLifecycleListener(id, l);
    }

    @Override
    public void setPaidUser(boolean isPaid) {
        ClientAdController.setPaidUser(isPaid);
    }

    @Override
    public void setNeedAvoidRewardTime(int id, boolean need) {
        ClientAdController.setNeedAvoidRewardTime(id, need);
    }

    @Override
    public void destroy() {
        OnlyOneController.assertMainThread();
        ClientAdController.destroy();
    }

    @Override
    public void destroyCoreAd() {
        // ICoreApis is fetched again on every call. When BaseApisManager has none registered, the
        // call is skipped silently, and the same applies to the three core-ad methods below.
        ICoreApis adApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if (adApis != null) {
            adApis.destroyAd();
        }
    }

    @Override
    public void startCoreAd(Context mContext, Application mApplication) {
        ICoreApis adApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if (adApis != null) {
            adApis.startAd(mContext, mApplication);
        }
    }

    @Override
    public void showLoadingViewForFb(Context context, long sustainTime) {
        ICoreApis adApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if (adApis != null) {
            adApis.showLoadingViewForFb(context, sustainTime);
        }
    }

    @Override
    public void showLoadingViewForAdmob(Context context, long sustainTime) {
        ICoreApis adApis = BaseApisManager.getBaseApisManager().getCoreApis();
        if (adApis != null) {
            adApis.showLoadingViewForAdmob(context, sustainTime);
        }
    }

    /**
     * Tri-state cache for hasCoreAdClass: null means not yet probed, otherwise it holds the probe
     * result. Being static, it is shared by every caller in the process.
     */
    static Boolean sHasClass = null;
    @Override
    public boolean proxyActivity(Activity activity, boolean onOff) {
        // When the probe fails, this returns false without touching CoreAdController, so the
        // on/off flag is applied only when the class is usable.
        if (hasCoreAdClass()){
            return CoreAdController.proxyActivity(activity, onOff);
        }
        return false;
    }

    @Override
    public boolean proxyActivity(FragmentActivity activity, boolean onOff) {
        // Same guard as the Activity overload; both overloads share one cached probe.
        if (hasCoreAdClass()){
            return CoreAdController.proxyActivity(activity, onOff);
        }
        return false;
    }

    /**
     * 检测 CoreAdController 是否可用，结果只检测一次并缓存
     */
    private boolean hasCoreAdClass(){
        // Once a probe has completed, no reflection runs again.
        if (sHasClass != null){
            return sHasClass;
        }
        // Stays false unless both loading and instantiation succeed. A missing class is swallowed
        // silently, while access or instantiation failures print a stack trace. Any other
        // exception from the constructor escapes before sHasClass is set, so the probe runs again
        // on the next call.
        boolean has = false;
        try {
            // Availability means the class loads by name and its no-argument constructor can
            // create an instance.
            Class<?> cls = Class.forName("com.st.core.CoreAdController");
            cls.newInstance();
            has = true;
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Stored only after the probe finishes, so later calls return the cached result.
        sHasClass = has;
        return sHasClass;
    }
}
