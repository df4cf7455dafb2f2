/*
 * Reports the "ad_client_show" event through the session's event reporter each time an ad is
 * shown, whether explicitly or automatically, and logs the upload when debug logging is on.
 */
package unnamed;

import com.snail.utilsdk.DebugLog;

public class AdShowStatistic extends AdListener {
    @Override
    public void onAdShow(AdContext adContext, AdSession adSession) {
        // With no session or no reporter there is nowhere to send the event, so the callback does
        // nothing.
        if (adSession == null) return;
        EventReporter eventReporter = adSession.getEventReporter();
        if (eventReporter == null) return;
        eventReporter.report("ad_client_show").send();
        if (DebugLog.isEnabled()) {
            DebugLog.log("CommonAdStatistic",String.format("[vmId:%d] sdk ad onAdShow-上传统计-[操作码:%s]",adSession.getVmId(),"ad_client_show"));
        }
    }

    @Override
    public void onAdAutoShow(AdContext adContext, AdSession adSession) {
        if (adSession == null) return;
        EventReporter eventReporter = adSession.getEventReporter();
        if (eventReporter == null) return;
        // This uses the same operation code as onAdShow, so automatic and explicit shows are
        // counted together.
        eventReporter.report("ad_client_show").send();
        if (DebugLog.isEnabled()) {
            DebugLog.log("CommonAdStatistic", String.format("[vmId:%d] sdk ad onAdAutoShow-上传统计-[操作码:%s]", adSession.getVmId(), "ad_client_show"));
        }
    }

    /**
     * Hiding an ad reports nothing.
     */
    @Override
    public void onAdHide(AdContext adContext, AdSession adSession) {
    }
}
