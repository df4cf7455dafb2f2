/*
 * Wraps an StMtgInterstitial as an AdSource with type code 131, one of the codes in
 * AdSource.isInterstitialAd.
 */
package com.st.ad.adSdk.source;

import com.st.adsdk.bean.StMtgInterstitial;

public class MtgInterstitialAdSource  extends AdSource{
    public final static int TYPE = 131;
    public MtgInterstitialAdSource(){
        super();
        type = TYPE;
    }

    @Override
    public StMtgInterstitial getAdObj() {
        if(adObj ==null){
            return null;
        }
        return (StMtgInterstitial)adObj;
    }

    @Override
    public boolean show() {
        StMtgInterstitial interstitial = getAdObj();
        if (interstitial != null){
            // The result comes from the wrapped object's own show, so a false from it is passed on
            // to the caller.
            return interstitial.show();
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
