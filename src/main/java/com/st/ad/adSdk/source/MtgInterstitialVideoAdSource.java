/*
 * Wraps an StMtgInterstitialVideo as an AdSource with type code 136, which
 * AdSource.isInterstitialAd accepts along with the plain Mtg interstitial code 131.
 */
package com.st.ad.adSdk.source;

import com.st.adsdk.bean.StMtgInterstitialVideo;

public class MtgInterstitialVideoAdSource extends AdSource{
    public final static int TYPE = 136;
    public MtgInterstitialVideoAdSource(){
        super();
        type = TYPE;
    }

    @Override
    public StMtgInterstitialVideo getAdObj() {
        if(adObj==null){
            return null;
        }
        return (StMtgInterstitialVideo) adObj;
    }

    @Override
    public boolean show() {
        StMtgInterstitialVideo interstitialVideo = getAdObj();
        if (interstitialVideo != null){
            // Returns whatever the video object's show reports; with no ad object set it returns
            // false.
            return interstitialVideo.show();
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
