package unnamed;

import com.applovin.adview.AppLovinInterstitialAdDialog;

public class InterstitialAdTask extends AdSession {
    public InterstitialAdTask() {
        type = 115;
    }

    /**
     * Null without a container. A non-null container must be an InterstitialHolder.
     */
    public InterstitialHolder getInterstitial() {
        if(this.adContainer == null) return null;
        return ((InterstitialHolder) this.adContainer);
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public boolean show() {
        // Returns false when there is no holder yet or its dialog is null. The same holder's ad is
        // the one rendered.
        if(getInterstitial() == null) return false;
        AppLovinInterstitialAdDialog interstitial = getInterstitial().dialog;
        if(interstitial == null) return false;
        interstitial.showAndRender(getInterstitial().ad);
        return true;
    }

    @Override
    public Object getAdObject() {
        return getInterstitial();
    }
}
