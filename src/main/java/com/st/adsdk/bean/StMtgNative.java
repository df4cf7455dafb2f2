/*
 * Pairs an MTG native handler with the Campaign later set on it; both fields are public, and the
 * accessors just read or write mCampaign.
 */
package com.st.adsdk.bean;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

public class StMtgNative {
    public StMtgNative(MtgNativeHandler mMtgNativeHandler) {
        this.mMtgNativeHandler = mMtgNativeHandler;
    }

    public MtgNativeHandler mMtgNativeHandler;

    public Campaign mCampaign;

    public void setCampaign(Campaign campaign) {
        this.mCampaign = campaign;
    }

    public Campaign getCampaign() {
        return mCampaign;
    }
}
