/*
 * Wraps an MTG interstitial video handler: show() calls it only when non-null and reports whether
 * it did, while isReady() calls the handler without a null check.
 */
package com.st.adsdk.bean;

import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class StMtgInterstitialVideo {
    public StMtgInterstitialVideo(MTGInterstitialVideoHandler interstitialVideoHandler) {
        this.mTGInterstitialVideoHandler = interstitialVideoHandler;
    }

    public MTGInterstitialVideoHandler mTGInterstitialVideoHandler;

    public boolean show() {
        if (mTGInterstitialVideoHandler != null) {
            mTGInterstitialVideoHandler.show();
            return true;
        }
        return false;
    }

    public boolean isReady() {
        return mTGInterstitialVideoHandler.isReady();
    }
}
