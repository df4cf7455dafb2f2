/*
 * Adapts internal ad events to the public VideoFeedsListener for one unit id. Each event is
 * dropped when no listener was given, and a show success reports how many campaigns the shared
 * cache holds for the unit.
 */
package com.mintegral.msdk.videofeeds.c;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.out.VideoFeedsListener;

import java.util.List;

import unnamed.ErrorHandler;

public final class c implements d {
    private VideoFeedsListener a_4;
    private String b;

    public c(String unitId, VideoFeedsListener listener) {
        this.a_4 = listener;
        this.b = unitId;
    }

    @Override
    public final void a(String msg) {
        if (this.a_4 != null) {
            this.a_4.onShowFail(msg);
        }

    }

    @Override
    public final void a() {
        if (this.a_4 != null) {
            this.a_4.onAdClicked();
        }

    }

    @Override
    public final void b() {
        if (this.a_4 != null) {
            // The count is the size of the cached list, or 0 when c() returns null.
            int adCount = this.c() != null ? this.c().size() : 0;
            this.a_4.onAdShowSuccess(adCount);
        }

    }

    /**
     * Asks the shared video cache for this unit's campaigns, passing 1 as the second argument;
     * returns null when the cache is absent or the lookup throws.
     */
    private List<CampaignEx> c() {
        List<CampaignEx> list = null;

        try {
            if (com.mintegral.msdk.videocommon.a.a.a() != null) {
                list = com.mintegral.msdk.videocommon.a.a.a().a(this.b, 1);
            }
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }

        return list;
    }
}
