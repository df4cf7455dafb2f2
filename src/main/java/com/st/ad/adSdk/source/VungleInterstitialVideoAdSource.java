/*
 * Wraps an StVungleInterstitialVideo as an AdSource with type code 152, one of the codes in
 * AdSource.isInterstitialAd.
 */
package com.st.ad.adSdk.source;

import com.st.adsdk.bean.StVungleInterstitialVideo;

public class VungleInterstitialVideoAdSource extends AdSource {
    public final static int TYPE = 152;

    public VungleInterstitialVideoAdSource() {
        super();
        type = TYPE;
    }

    @Override
    public StVungleInterstitialVideo getAdObj() {
        if (adObj == null) {
            return null;
        }
        return (StVungleInterstitialVideo) adObj;
    }

    @Override
    public boolean show() {
        StVungleInterstitialVideo instVideo = getAdObj();
        if (instVideo != null) {
            // Returns true once show is called on a non-null ad object, without asking the ad
            // whether it has loaded.
            instVideo.show();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
