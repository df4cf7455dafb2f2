/*
 * Wraps an StUnityInterstitialVideo as an AdSource with type code 88. It adds a loaded check to
 * both validity and showing, so an unloaded ad is never reported valid or shown.
 */
package com.st.ad.adSdk.source;

import com.st.adsdk.bean.StUnityInterstitialVideo;

public class UnityInterstitialVideoAdSource  extends AdSource{
    public final static int TYPE = 88;
    public UnityInterstitialVideoAdSource(){
        super();
        type = TYPE;
    }

    @Override
    public StUnityInterstitialVideo getAdObj() {
        if(adObj == null){
            return null;
        }
        return (StUnityInterstitialVideo) adObj;
    }

    /**
     * Valid only if the base expiry and forced-invalid checks pass, an ad object is set, and that
     * object reports it has loaded; any one failing gives false.
     */
    @Override
    public boolean isValid() {
        if(super.isValid()){
            StUnityInterstitialVideo spot = getAdObj();
            if(spot==null){
                return false;
            }
            return spot.isAdLoaded();
        }
        return false;
    }

    @Override
    public boolean show() {
        StUnityInterstitialVideo unityInterstitialVideo = getAdObj();
        if (unityInterstitialVideo == null) {
            return false;
        }
        // Refuses to show an unloaded video and returns false, so the caller can tell nothing
        // appeared.
        if (!unityInterstitialVideo.isAdLoaded()) {
            return false;
        }
        unityInterstitialVideo.show();
        return true;
    }

    @Override
    public void destroy() {
        StUnityInterstitialVideo unityInterstitialVideo = getAdObj();
        if (unityInterstitialVideo == null) {
            return;
        }
    }
}
