/*
 * Declares the ad facade that app code drives by integer ad id. It covers test and paid-user
 * switches, preloading, cache and suitability queries, loading and showing ads in an Activity or a
 * container, reward ads with callbacks, view lifecycle hooks, teardown, starting core ads and
 * activity proxying. RealizedImpl, shown here, forwards these calls to ClientAdController, to the
 * ICoreApis from BaseApisManager, or to CoreAdController.
 */
package com.st.onlyone.interf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.st.ad.adSdk.interf.IAdLifecycle;
import com.st.ad.adSdk.interf.IRewardLoadingCallBack;
import com.st.ad.adSdk.viewLifecycle.IRewardAdCallBack;

public interface IRealizedAd {

    void setAdTest(boolean test);

    void setServerTest(boolean test);

    void preloadAd(Activity activity);

    /**
     * 直接获取是否有缓存
     * @param id
     * @return
     */
    boolean hadAdCache(int id);

    /**
     * 是否有插页的缓存，不会发起加载。
     * @param id
     * @return
     */
    boolean hadInterstitialAdCache(int id);

    /**
     * Reward counterpart of hadInterstitialAdCache; RealizedImpl only queries ClientAdController.
     */
    boolean hadRewardAdCache(int id);

    /**
     * 在显示之前，可以查询这条广告是否当前适合加载
     * @param id
     * @return
     */
    boolean isSuit2Load(int id);

    /**
     * 加载
     * @param id
     */
    boolean loadAd(int id);

    /**
     * Unlike loadAd, it also takes an Activity, which RealizedImpl passes through unchanged.
     */
    boolean loadRewardAd(int id, Activity activity);


    boolean showAd(final int ad_id, final Activity activity);

    boolean showAd(final int ad_id, final FragmentActivity activity);

    /**
     * Overloads without hasCheckWifi behave as if it were false in RealizedImpl.
     */
    boolean load2showAd(final int ad_id, final Activity activity);

    boolean load2showAd(final int ad_id, final FragmentActivity activity);

    boolean load2showAd(final int ad_id, final Activity activity, boolean hasCheckWifi);

    boolean load2showAd(final int ad_id, final FragmentActivity activity, boolean hasCheckWifi);

    /**
     * Container overloads show the ad inside adContainer; without adheight, RealizedImpl passes 0.
     */
    boolean load2showAd(final int ad_id, final ViewGroup adContainer);

    boolean load2showAd(final int ad_id, final ViewGroup adContainer, int adheight);

    boolean load2showRewardAd(final int ad_id, final Activity activity, final IRewardAdCallBack callback);

    boolean load2showRewardAd(final int ad_id, final Activity activity, final IRewardAdCallBack callback, IRewardLoadingCallBack rewardAdLoadingCallBack);

    /**
     * hasCheck is forwarded unchanged; the overloads without it pass false.
     */
    boolean load2showRewardAd(final int ad_id, final Activity activity, boolean hasCheck, final IRewardAdCallBack callback);

    boolean showRewardAd(final int ad_id, final Activity activity,
                         final IRewardAdCallBack callback);

    /**
     * The hooks handleStart, handleStop and removeAd each take the ad id and its container, and
     * RealizedImpl checks the main thread for each.
     */
    void handleStart(final int adId, final ViewGroup adContainer);

    void handleStop(final int adId, final ViewGroup adContainer);

    void removeAd(final int adId, final ViewGroup adContainer);

    void addLifecycleListener(int id, @NonNull IAdLifecycle l);

    void removeLifecycleListener(int id, @NonNull IAdLifecycle l);

    void setPaidUser(boolean isPaid);

    void setNeedAvoidRewardTime(int id, boolean need);

    void destroy();

    /**
     * In RealizedImpl, destroyCoreAd and startCoreAd do nothing when no ICoreApis is registered.
     */
    void destroyCoreAd();

    void startCoreAd(Context mContext, Application mApplication);

    void showLoadingViewForFb(Context context, long sustainTime);

    void showLoadingViewForAdmob(Context context, long sustainTime);



    /**
     * Returns false when CoreAdController cannot be loaded and instantiated.
     */
    boolean proxyActivity(Activity activity, boolean onOff);

    boolean proxyActivity(FragmentActivity activity, boolean onOff);

}
