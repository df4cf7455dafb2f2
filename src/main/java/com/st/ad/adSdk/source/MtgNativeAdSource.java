/*
 * Wraps an StMtgNative as an AdSource with type code 129, which AdSource.isMtgNativeAd and
 * therefore isNativeAd accept.
 */
package com.st.ad.adSdk.source;

import com.st.adsdk.bean.StMtgNative;

public class MtgNativeAdSource extends AdSource {
    public final static int TYPE = 129;
    public MtgNativeAdSource(){
        super();
        type =TYPE;
    }

    @Override
    public StMtgNative getAdObj() {
        if(adObj == null){
            return null;
        }
        return (StMtgNative) adObj;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
