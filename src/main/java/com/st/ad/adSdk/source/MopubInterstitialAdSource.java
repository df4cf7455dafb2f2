/*
 * Wraps a MoPubInterstitial as an AdSource with type code 51, which AdSource.isInterstitialAd
 * accepts; show and destroy act only when an ad object has been set.
 */
package com.st.ad.adSdk.source;

import com.mopub.mobileads.MoPubInterstitial;

public class  MopubInterstitialAdSource extends AdSource {
    public final static int TYPE = 51;
    public MopubInterstitialAdSource(){
        super();
        type = TYPE;

    }

    @Override
    public MoPubInterstitial getAdObj() {
        if(adObj ==null){
            return null;
        }
        // Throws ClassCastException if setAdObj was given something other than a
        // MoPubInterstitial.
        return (MoPubInterstitial)adObj;
    }

    @Override
    public void destroy() {
        super.destroy();
        MoPubInterstitial interstitial = getAdObj();
        if(interstitial!=null){
            interstitial.destroy();
        }
    }

    @Override
    public boolean show() {
        MoPubInterstitial interstitial = getAdObj();
        if (interstitial != null){
            interstitial.show();
            // Reports true as soon as show is called, without checking whether the interstitial
            // has loaded.
            return true;
        }
        return false;
    }
}
