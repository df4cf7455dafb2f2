/*
 * Ad session of type 131 whose container is treated as a ShowableAd; show succeeds only when a
 * container exists and its own show returns true.
 */
package unnamed;

public class InterstitialTask extends AdSession {
    public InterstitialTask() {
        type = 131;
    }

    public ShowableAd getAd() {
        if (this.adContainer == null) return null;
        return ((ShowableAd) this.adContainer);
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public boolean show() {
        ShowableAd ad = getAd();
        return ad != null && ad.show();
    }

    @Override
    public Object getAdObject() {
        return getAd();
    }
}
