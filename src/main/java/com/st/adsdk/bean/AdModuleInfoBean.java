/*
 * Holds the result of one ad load: the ControlBean that produced it, the AB-test and user-trace
 * ids copied from the loader, a banner size and an ordered list of SdkAdSourceAdWrapper, one per
 * loaded ad object. adFill must run before the style checks, show methods and statistics, since
 * they read mControlBean without a null check. Only getModuleId tolerates a missing bean. The
 * show, click, close and reward callbacks find the wrapper whose adEquals matches the given ad
 * object and return that wrapper's long result, or 0 when none matches. Lifecycle calls go to
 * every non-null wrapper, while the show methods and statistics use only the first one.
 */
package com.st.adsdk.bean;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.snail.statics.event.Event;
import com.st.adsdk.AdSdkLoader;
import com.st.adsdk.AdStyle;
import com.st.adsdk.statics.Statics;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>加载广告返回的对象</b>
 * <p>
 */
public class AdModuleInfoBean {

    //是否重新加载的广告(通过缓存)
    private boolean isCache;
    /**
     * These three ids are copied from the loader in adFill and sent with each statistics event.
     */
    private int mAbPpositionId;
    private int mAbConfigureId;
    private int mUserTraceId;
    /**
     * Passed unchanged to AdStyle.getBannerName and to the statistics events.
     */
    private Object mBannerSize;
    private ControlBean mControlBean;

    // 必须按顺序存放广告,依次拿广告
    private List<SdkAdSourceAdWrapper> mAdViewList;

    public int getModuleId() {
        // -1 means adFill has not set a control bean yet.
        return mControlBean == null ? -1 : mControlBean.getModuleId();
    }

    public void addAdViewList(String adKey, List<Object> adViews) {
        // The list is created even for null or empty input, so getAdViewList then returns an empty
        // list rather than null. Each ad is wrapped with the same key, filled right away and
        // appended in input order.
        if (null == mAdViewList) mAdViewList = new ArrayList<>();
        if (adViews != null && !adViews.isEmpty()) {
            for (Object ad : adViews) {
                SdkAdSourceAdWrapper wrapper = new SdkAdSourceAdWrapper(adKey, ad);
                wrapper.adFill();
                this.mAdViewList.add(wrapper);
            }
        }
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return mAdViewList;
    }

    public boolean isEmpty() {
        // Also true when addAdViewList ran only with null or empty input.
        return mAdViewList == null || mAdViewList.isEmpty();
    }

    public String getBannerString() {
        return AdStyle.getBannerName(mBannerSize);
    }

    public Object getBannerSize() {
        return mBannerSize;
    }

    public AdStyle getAdStyle() {
        // Throws NullPointerException before adFill, as do the isXxxAd checks below.
        return mControlBean.getAdStyle();
    }

    public void adFill(AdSdkLoader loader, ControlBean mControlBean, Object bannerSize) {
        this.mControlBean = mControlBean;
        mAbPpositionId = loader.getAbPositionId();
        mAbConfigureId = loader.getAbConfigureId();
        mUserTraceId = loader.getUserTraceId();
        this.mBannerSize = bannerSize;
        // Every wrapper already in the list gets adFill again here, including those addAdViewList
        // already filled.
        if (mAdViewList != null && mAdViewList.size() > 0)
            for (SdkAdSourceAdWrapper adSdk : mAdViewList) if (adSdk != null) adSdk.adFill();
    }

    /**
     * 广告关闭
     *
     * @param adView
     */
    public long adClosed(Object adView) {
        // Returns the result of the first matching wrapper only. A null ad or no match gives 0, so
        // 0 cannot tell "not found" apart from a wrapper returning 0.
        if (adView == null) return 0L;
        if (mAdViewList != null && mAdViewList.size() > 0) {
            for (SdkAdSourceAdWrapper wrapper : mAdViewList)
                if (wrapper != null && wrapper.adEquals(adView)) return wrapper.adClose();
        }
        return 0L;
    }

    /**
     * 广告奖励完成
     *
     * @param adView
     */
    public long adRewarded(Object adView) {
        // Same lookup as adClosed, returning the matching wrapper's adRewarded value.
        if (adView == null) return 0L;
        if (mAdViewList != null && mAdViewList.size() > 0) {
            for (SdkAdSourceAdWrapper wrapper : mAdViewList)
                if (wrapper != null && wrapper.adEquals(adView)) return wrapper.adRewarded();
        }
        return 0L;
    }

    /**
     * 广告显示
     *
     * @param adView
     */
    public long adShow(Object adView) {
        // Same lookup, returning the matching wrapper's adShow value.
        if (adView == null) return 0L;
        if (mAdViewList != null && mAdViewList.size() > 0) {
            for (SdkAdSourceAdWrapper wrapper : mAdViewList) {
                if (wrapper != null && wrapper.adEquals(adView)) return wrapper.adShow();
            }
        }
        return 0L;
    }

    /**
     * 广告点击
     *
     * @param adView
     */
    public long adClick(Object adView) {
        // Same lookup, returning the matching wrapper's adAdClick value.
        if (adView == null) return 0L;
        if (mAdViewList != null && mAdViewList.size() > 0) {
            for (SdkAdSourceAdWrapper wrapper : mAdViewList)
                if (wrapper != null && wrapper.adEquals(adView)) return wrapper.adAdClick();
        }
        return 0L;
    }

    /**
     * 获取控制文件
     *
     * @return
     */
    public ControlBean getControlBean() {
        return mControlBean;
    }

    /**
     * 判断是否是Facebook广告
     *
     * @return
     */
    public boolean isFbAd() {
        return mControlBean.getAdStyle().isFbAd();
    }

    /**
     * 判断是否是Mopub广告
     *
     * @return
     */
    public boolean isMopubAd() {
        return mControlBean.getAdStyle().isMopubAd();
    }

    /**
     * 判断是否是Admob广告
     *
     * @return
     */
    public boolean isAdmobAd() {
        return mControlBean.getAdStyle().isAdmobAd();
    }

    /**
     * 是否是BannerAd
     *
     * @return
     */
    public boolean isBannerAd() {
        return mControlBean.getAdStyle().isBannerAd();
    }

    /**
     * 是否是FullAd
     *
     * @return
     */
    public boolean isFullAd() {
        return mControlBean.getAdStyle().isFullAd();
    }

    /**
     * 是否是NativeAd
     *
     * @return
     */
    public boolean isNativeAd() {
        return mControlBean.getAdStyle().isNativeAd();
    }

    /**
     * 是否是RewardsVedioAd
     *
     * @return
     */
    public boolean isRewardsVedioAd() {
        return mControlBean.getAdStyle().isRewardsVedioAd();
    }

    public void destroy() {
        // Destroys each wrapper but keeps them in the list, so isEmpty stays false afterwards.
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList) {
            if (wrapper != null) wrapper.destroy();
        }
    }


    public boolean isCache() {
        return isCache;
    }

    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    /**
     * 生成统计对象
     *
     * @param disable
     * @return
     */
    public Event statics(String disable) {
        // Uses only the first wrapper and returns null if the list is empty or that wrapper is
        // null. Building the event already calls adClientShow on the wrapper, and its long return
        // value becomes the offset in the client-show event.
        if (mAdViewList == null || mAdViewList.size() == 0) return null;
        SdkAdSourceAdWrapper wrapper = mAdViewList.get(0);
        if (wrapper == null) return null;
        long clientOffest = wrapper.adClientShow();
        return Statics.clientShowEvent(getModuleId(), mAbPpositionId, mAbConfigureId, mUserTraceId, mControlBean.getAdStyle(), mControlBean.getUnitId(), mBannerSize, clientOffest);
    }

    /**
     * 广告客户端展示
     */
    public void adClientShow() {
        // The event is committed only when statics could build one.
        Event event = statics("");
        //SDK事件上报
        if (event != null) event.commit();
    }

    /**
     * 广告跳转取消，在广告奖励结束之前
     */
    public void adJumpCancel() {
        if (mAdViewList == null || mAdViewList.size() == 0) return;
        SdkAdSourceAdWrapper wrapper = mAdViewList.get(0);
        if (wrapper == null) return;
        // Hold time is now minus the wrapper's click time; for example a click at 1,000,000 ms and
        // a cancel at 1,030,000 ms gives 30,000 ms.
        long advertTime = System.currentTimeMillis() - wrapper.mAdClickTime; //广告保持时间

        // The wrapper is marked rewarded before the cancel event is built and committed.
        wrapper.adRewarded();
        Statics.jumpCancelEvent(getModuleId(), mAbPpositionId, mAbConfigureId, mUserTraceId, mControlBean.getAdStyle(), mControlBean.getUnitId(), mBannerSize, advertTime).commit();
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityCreated(Activity activity) {
        // Each lifecycle method below skips a null or empty list, then forwards to every non-null
        // wrapper in list order.
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList) if (wrapper != null) wrapper.onActivityCreated(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityStarted(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList) if (wrapper != null) wrapper.onActivityStarted(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityReStarted(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityReStarted(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityResumed(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityResumed(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityStopped(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityStopped(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityPaused(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityPaused(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityBackPressed(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityBackPressed(activity);
    }

    /**
     * 生命周期回掉函数
     *
     * @param activity
     */
    public void onActivityDestroyed(Activity activity) {
        if (mAdViewList == null || mAdViewList.isEmpty()) return;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) wrapper.onActivityDestroyed(activity);
    }

    /**
     * 判断创建的各个广告是否已经准备好
     *
     * @return
     */
    public boolean hasReady() {
        // An empty or null list counts as ready, null wrappers are skipped, and the first wrapper
        // that is not ready makes the result false.
        if (mAdViewList == null || mAdViewList.isEmpty()) return true;
        for (SdkAdSourceAdWrapper wrapper : mAdViewList)
            if (wrapper != null) {
                if (!wrapper.hasReady()) return false;
            }
        return true;
    }

    /**
     * 显示加载的插屏广告
     */
    public void showInterstitialAd() {
        // Non-full styles return quietly, but a full style with a null or empty list throws at
        // get(0). The first matching style branch casts and shows. Only the MTG video, Unity and
        // Vungle wrappers check readiness first; a style matching no branch shows nothing.
        if (!getAdStyle().isFullAd()) return;
        Object object = mAdViewList.get(0).getAdObject();
        if (null == object) return;
        if (getAdStyle().isFbInterstitial()) ((InterstitialAd) object).show();
        else if (getAdStyle().isAdmobInterstitial())
            ((com.google.android.gms.ads.InterstitialAd) object).show();
        else if (getAdStyle().isMopubInterstitial()) ((MoPubInterstitial) object).show();
        else if (getAdStyle().isApplovinInterstitial()) ((StAppLovinInterstitial) object).show();
        else if (getAdStyle().isMtgInterstitial()) ((StMtgInterstitial) object).show();
        else if (getAdStyle().isMtgInterstitialVideo()) {
            StMtgInterstitialVideo stMtgInterstitialVideo = (StMtgInterstitialVideo) object;
            if (stMtgInterstitialVideo.isReady()) stMtgInterstitialVideo.show();
        } else if (getAdStyle().isUnityInterstitialVideo()) {
            StUnityInterstitialVideo stUnityInterstitialVideo = (StUnityInterstitialVideo) object;
            if (stUnityInterstitialVideo.isAdLoaded()) stUnityInterstitialVideo.show();
        } else if (getAdStyle().isVungleInterstitialVideo()) {
            StVungleInterstitialVideo stVungleInterstitialVideo = (StVungleInterstitialVideo) object;
            if (stVungleInterstitialVideo.isReady()) stVungleInterstitialVideo.show();
        }
    }

    /**
     * 显示加载的RewardedVideos广告
     */
    public void showRewardedVideos() {
        // Same pattern as showInterstitialAd for rewarded styles. No branch checks readiness
        // before calling show.
        if (!getAdStyle().isRewardsVedioAd()) return;
        Object object = mAdViewList.get(0).getAdObject();
        if (null == object) return;
        if (getAdStyle().isFbRewardsVedio()) ((RewardedVideoAd) object).show();
        else if (getAdStyle().isAdmobRewardsVedio())
            ((com.google.android.gms.ads.reward.RewardedVideoAd) object).show();
        else if (getAdStyle().isMopubRewardsVedio()) ((StMopubRewardsVedio) object).show();
        else if (getAdStyle().isUnityRewardsVedio()) ((StUnityRewardsVedio) object).show();
        else if (getAdStyle().isApplovinRewardsVedio())
            ((StAppLovinRewardsVedio) object).show();
    }

    /**
     * 广告是否加载完
     *
     * @return
     */
    public boolean rewardedVideosIsAdLoaded() {
        // Reports load status for only three rewarded styles. The Unity and AppLovin rewarded
        // wrappers that showRewardedVideos can show fall through to false here.
        if (!getAdStyle().isRewardsVedioAd()) return false;
        Object object = mAdViewList.get(0).getAdObject();
        if (null == object) return false;
        if (getAdStyle().isFbRewardsVedio()) return ((RewardedVideoAd) object).isAdLoaded();
        else if (getAdStyle().isAdmobRewardsVedio())
            return ((com.google.android.gms.ads.reward.RewardedVideoAd) object).isLoaded();
        else if (getAdStyle().isMopubRewardsVedio()) return ((StMopubRewardsVedio) object).isAdLoaded();
        return false;
    }
}
