/*
 * Builds sets of AdStyle values. Each public create...set method starts a fresh ArraySet and calls
 * a fixed selection of per-network helpers, each of which adds its style constants to the set
 * passed in. Because the result is a set, a style added twice is stored once, and membership does
 * not depend on the order of the helper calls. The helpers are public and take the set as a
 * parameter, so callers can build their own combinations; passing null to a helper throws
 * NullPointerException.
 */
package com.st.ad.adSdk.utils;

import android.support.v4.util.ArraySet;

import com.st.adsdk.AdStyle;

import java.util.Set;

public class SupportFactory {
    /**
     * Result holds three styles: mopub_native, admob_native and fb_native_banner.
     */
    public static Set<AdStyle> createXFset(){
        ArraySet<AdStyle> adStyleSet = new ArraySet<>();
        createMopubNativeTypes(adStyleSet);
        createAdmobNativeTypes(adStyleSet);
        createFbNativeBannerTypes(adStyleSet);
        return adStyleSet;
    }

    /**
     * Result holds only fb_native_banner and admob_native, the same set as createXFset without
     * mopub_native.
     */
    public static Set<AdStyle> createTZset(){
        ArraySet<AdStyle> adStyleSet = new ArraySet<>();
        createFbNativeBannerTypes(adStyleSet);
        createAdmobNativeTypes(adStyleSet);
        return adStyleSet;
    }
    /**
     * Result holds eight styles: banner and native for admob, mopub and fb, plus admob and fb
     * interstitial; mopub_interstitial is not included.
     */
    public static Set<AdStyle> createJSset(){
        ArraySet<AdStyle> adStyleSet = new ArraySet<>();
        createAdmobBannerTypes(adStyleSet);
        createAdmobNativeTypes(adStyleSet);
        createMopubBannerTypes(adStyleSet);
        createMopubNativeTypes(adStyleSet);
        createFbBannerTypes(adStyleSet);
        createFbNativeTypes(adStyleSet);
        createAdmobInterstitialTypes(adStyleSet);
        createFbInterstitialTypes(adStyleSet);
        return adStyleSet;
    }

    /**
     * Same seven-style result as createJSset minus fb_banner; the different call order does not
     * change the contents.
     */
    public static Set<AdStyle> createHJset(){
        ArraySet<AdStyle> adStyleSet = new ArraySet<>();
        createAdmobBannerTypes(adStyleSet);
        createAdmobNativeTypes(adStyleSet);
        createAdmobInterstitialTypes(adStyleSet);
        createMopubBannerTypes(adStyleSet);
        createMopubNativeTypes(adStyleSet);
        createFbNativeTypes(adStyleSet);
        createFbInterstitialTypes(adStyleSet);
        return adStyleSet;
    }

    /**
     * Result holds five styles: native for admob, mopub and fb, plus admob and fb interstitial,
     * with no banner styles.
     */
    public static Set<AdStyle> createRWset(){
        ArraySet<AdStyle> adStyleSet = new ArraySet<>();
        createAdmobNativeTypes(adStyleSet);
        createAdmobInterstitialTypes(adStyleSet);
        createMopubNativeTypes(adStyleSet);
        createFbNativeTypes(adStyleSet);
        createFbInterstitialTypes(adStyleSet);
        return adStyleSet;
    }

    /**
     * Each helper mutates the set given to it and returns nothing; if the style is already
     * present, ArraySet.add leaves the set unchanged.
     */
    public static void createMopubBannerTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mopub_banner);
    }

    public static void createMopubNativeTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mopub_native);
    }

    public static void createMopubInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mopub_interstitial);
    }

    public static void createAdmobBannerTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.admob_banner);
    }

    public static void createAdmobNativeTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.admob_native);
    }

    public static void createAdmobInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.admob_interstitial);
    }

    public static void createFbBannerTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.fb_banner);
    }

    public static void createFbNativeTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.fb_native);
    }

    public static void createFbNativeBannerTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.fb_native_banner);
    }

    public static void createFbInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.fb_interstitial);
    }

    public static void createFbRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.fb_rewards_vedio);
    }

    public static void createMopubRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mopub_rewards_vedio);
    }

    public static void createAdmobRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.admob_rewards_vedio);
    }

    public static void createUnityRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.unity_rewards_vedio);
    }

    public static void createUnityInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.unity_interstitial_video);
    }

    public static void createUPLTVRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.upltv_reward);
    }

    public static void createAppLovinBannerTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.applovin_banner);
    }

    public static void createAppLovinNativeTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.applovin_native);
    }

    public static void createAppLovinInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.applovin_interstitial);
    }

    public static void createAppLovinRewardTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.applovin_rewards_vedio);
    }

    public static void createMtgNativeTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mtg_native);
    }

    /**
     * Unlike the other helpers, this one adds two styles, mtg_interstitial and
     * mtg_interstitial_video, so a set built with it grows by up to two entries.
     */
    public static void createMtgInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.mtg_interstitial);
        adStyleSet.add(AdStyle.mtg_interstitial_video);
    }

    public static void createVungleInterstitialTypes(ArraySet<AdStyle> adStyleSet){
        adStyleSet.add(AdStyle.vungle_interstitial_video);
    }

}
