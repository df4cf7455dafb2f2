/*
 * Wraps an MTG interstitial handler; show() returns true only when a handler was present and its
 * show was called.
 */
package com.st.adsdk.bean;

import com.mintegral.msdk.out.MTGInterstitialHandler;

public class StMtgInterstitial {
    public StMtgInterstitial(MTGInterstitialHandler interstitialHandler) {
        this.mTGInterstitialHandler = interstitialHandler;
    }

    public MTGInterstitialHandler mTGInterstitialHandler;

    public boolean show() {
        if (mTGInterstitialHandler != null) {
            mTGInterstitialHandler.show();
            return true;
        }
        return false;
    }
}
