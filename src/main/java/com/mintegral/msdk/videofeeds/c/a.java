/*
 * Turns video player callbacks for a feed ad into listener events, impression and tracking URL
 * pings, and playback reports. Most of the work happens in onPlayProgress. During the first play
 * it sends the impression through a and b at the configured moment, then sends the timed tracking
 * URLs. The boolean fields act as latches that keep each report to one send. Once onPlayCompleted
 * sets a_4, progress and completion report replay kinds 3 and 4 instead of 1 and 2. onPlayError
 * forwards only the first error to the listener, but it posts an error record every time.
 */
package com.mintegral.msdk.videofeeds.c;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.m;
import com.mintegral.msdk.base.b.w;
import com.mintegral.msdk.base.common.d.a_2;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.p;

import java.util.Iterator;
import java.util.Map;

import unnamed.ErrorHandler;

public class a implements com.mintegral.msdk.playercommon.c {
    private static final String g = "com.mintegral.msdk.videofeeds.c.a";
    private Context i_3;
    private CampaignEx j;
    private com.mintegral.msdk.videocommon.download.a h;
    /**
     * Set by the first progress tick of the first play, after kind 1 has been reported.
     */
    private boolean b_3;
    /**
     * Set by the first completion; after that, progress ticks skip impressions and tracking and
     * report replay kinds.
     */
    private boolean a_4;
    /**
     * True from a replay's first progress tick until its completion, so each replay reports kind 3
     * once and kind 4 once.
     */
    private boolean c;
    /**
     * Keeps the listener from hearing about more than one play error.
     */
    private boolean d_3;
    /**
     * Set once the impression has been sent, so later ticks don't send it again.
     */
    private boolean e;
    /**
     * Set once the ad URL list has been sent.
     */
    private boolean f;
    private a_2 m_2;
    private w n;
    /**
     * Tracking URLs keyed by the tick value they fire on; each entry is removed from this map once
     * it has been sent.
     */
    private Map<Integer, String> l;
    private d o;
    private String k;

    public a() {
    }

    public a(com.mintegral.msdk.videocommon.download.a downloadTask, Context context, CampaignEx campaignEx, String unitId, d listener) {
        this.h = downloadTask;
        this.i_3 = context;
        this.j = campaignEx;
        this.k = unitId;
        this.o = listener;
        // m_2 and n are created only with a non-null context, and every URL ping in onPlayProgress
        // needs m_2, so a null context turns those pings off.
        if (context != null) {
            this.m_2 = new a_2(context);
            this.n = w.a(i.a(context));
        }

        if (this.j != null) {
            this.l = this.j.getAdvImpList();
        }

    }

    public final d a() {
        return this.o;
    }

    @Override
    public void onPlayStarted(int allDuration) {
        com.mintegral.msdk.base.utils.i.b(g, "onPlayStarted");
    }

    @Override
    public void onPlayCompleted() {
        com.mintegral.msdk.base.utils.i.b(g, "onPlayCompleted");
        // The first completion reports kind 2. A later completion reports kind 4 only when a
        // replay tick has set c.
        if (!this.a_4) {
            com.mintegral.msdk.videocommon.d.b.a(this.i_3, this.j, 2, this.k);
            this.a_4 = true;
        } else if (this.c) {
            com.mintegral.msdk.videocommon.d.b.a(this.i_3, this.j, 4, this.k);
            this.c = false;
        }

    }

    @Override
    public void OnBufferingStart(String msg) {
        // Every buffering start goes to the listener as a failure with a fixed message; unlike
        // onPlayError, this is not limited by d_3.
        if (this.o != null) {
            this.o.a("player buffer timeout");
        }

        com.mintegral.msdk.base.utils.i.b(g, "onBufferTimeOut");
    }

    @Override
    public void OnBufferingEnd() {
    }

    @Override
    public void onPlayError(String errorMsg) {
        // The d_3 latch limits only the listener call; the log, the download task call and the
        // report below run on every error.
        if (this.o != null && !this.d_3) {
            this.o.a(errorMsg);
            this.d_3 = true;
        }

        com.mintegral.msdk.base.utils.i.b(g, "onPlayError errorStr:" + errorMsg);
        if (this.h != null) {
            this.h.a(true);
        }

        try {
            // A record is posted only when there is a campaign, a non-empty message and a context.
            // It uses the notice URL and falls back to the click URL when the notice URL is null.
            if (this.j != null && !TextUtils.isEmpty(errorMsg) && this.i_3 != null) {
                int activeNetworkType = com.mintegral.msdk.base.utils.d.o(this.i_3);
                p campaignUnitId = new p("2000024", activeNetworkType, this.j.getNoticeUrl() != null ? this.j.getNoticeUrl() : this.j.getClickURL(), errorMsg, com.mintegral.msdk.base.utils.d.a(this.i_3, activeNetworkType));
                if (this.n != null) {
                    this.n.a(campaignUnitId);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }

    }

    @Override
    public void onPlaySetDataSourceError(String msg) {
    }

    @Override
    public void onPlayProgressMS(int positionMS, int allTimeMS) {
        com.mintegral.msdk.base.utils.i.b(g, "onPlayProgressMS");
    }

    @Override
    public void onPlayProgress(int timeCountDown, int videoLength) {
        try {
            // Impressions and tracking pings happen only during the first play.
            if (!this.a_4) {
                try {
                    if (!this.e && this.j != null) {
                        if (this.j.getTImp() != 0) {
                            // Equality test: with getTImp 5 and length 3 the impression fires on
                            // the tick reporting 3, and with length 30 on the tick reporting 5.
                            // Only a tick reporting exactly that value triggers it.
                            int minPos = Math.min(this.j.getTImp(), videoLength);
                            if (timeCountDown == minPos) {
                                this.a(this.j);
                                this.b(this.j);
                                if (this.o != null) {
                                    this.o.b();
                                }

                                this.e = true;
                            }
                        } else {
                            this.a(this.j);
                            this.b(this.j);
                            this.e = true;
                            if (this.o != null) {
                                this.o.b();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorHandler.handle(e);
                }

                try {
                    if (this.j != null) {
                        // The timed map takes priority. Once every entry has been sent and removed
                        // the map is empty, so a later tick falls to the else branch and sends the
                        // ad URL list once.
                        if (this.l != null && this.l.size() > 0) {
                            Iterator<Map.Entry<Integer, String>> iterator = this.l.entrySet().iterator();

                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                Integer key = entry.getKey();
                                String value = entry.getValue();
                                // The Integer key is unboxed for the comparison. Removing through
                                // the iterator drops the sent entry during the loop without a
                                // ConcurrentModificationException.
                                if (timeCountDown == key && this.m_2 != null && !TextUtils.isEmpty(value)) {
                                    com.mintegral.msdk.click.a.a(this.i_3, this.j, this.k, value, false, false);
                                    iterator.remove();
                                }
                            }
                        } else if (this.j.getAdUrlList() != null && this.j.getAdUrlList().size() > 0 && !this.f) {
                            for (String url : this.j.getAdUrlList()) {
                                if (this.m_2 != null && !TextUtils.isEmpty(url)) {
                                    com.mintegral.msdk.click.a.a(this.i_3, this.j, this.k, url, false, true);
                                }
                            }
                            this.f = true;
                        }
                    }
                } catch (Exception e) {
                    ErrorHandler.handle(e);
                }
            }

            com.mintegral.msdk.base.utils.i.b(g, "onPlayStarted");
            // Replay reporting happens on every tick, but the b_3 and c latches send each kind
            // only once per phase.
            if (!this.a_4) {
                if (!this.b_3) {
                    com.mintegral.msdk.videocommon.d.b.a(this.i_3, this.j, 1, this.k);
                    this.b_3 = true;
                }
            } else if (!this.c) {
                com.mintegral.msdk.videocommon.d.b.a(this.i_3, this.j, 3, this.k);
                this.c = true;
            }

            if (this.h != null) {
                this.h.a(true);
            }

            com.mintegral.msdk.base.utils.i.b(g, "onPlayProgress timeCountDown:" + timeCountDown);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }

    }

    /**
     * Sends the campaign's impression URL and records the unit and campaign ids in the shared
     * videofeeds state when it exists. It also calls the helper built from i.a with the campaign
     * id on a new thread; per its failure log, that is a database write.
     */
    private void a(CampaignEx campaign) {
        try {
            if (campaign != null && !TextUtils.isEmpty(campaign.getImpressionURL())) {
                String impressionUrl = campaign.getImpressionURL();
                com.mintegral.msdk.click.a.a(this.i_3, campaign, this.k, impressionUrl, false, true);
                CampaignEx current = this.j;
                try {
                    if (com.mintegral.msdk.videofeeds.b.a.b_3 != null && current != null && !TextUtils.isEmpty(this.k) && current != null && !TextUtils.isEmpty(current.getId())) {
                        com.mintegral.msdk.videofeeds.b.a.a(this.k, current.getId());
                    }
                } catch (Exception e) {
                    ErrorHandler.handle(e);
                }
            }

            // The background call runs even when there is no impression URL, as long as the
            // campaign is non-null.
            if (campaign != null) {
                (new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (a.this.i_3 != null) {
                                m.a(i.a(a.this.i_3)).b(campaign.getId());
                            }
                        } catch (Exception ex) {
                            com.mintegral.msdk.base.utils.i.d(a.g, "campain can't insert db");
                        }

                    }
                })).start();
            }
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }

    }

    /**
     * Sends the only-impression URL only when the shared map exists, and first stores the send
     * time in milliseconds under that URL.
     */
    private void b(CampaignEx campaign) {
        try {
            if (campaign != null && !TextUtils.isEmpty(campaign.getOnlyImpressionURL())) {
                String onlyImp = campaign.getOnlyImpressionURL();
                if (com.mintegral.msdk.videofeeds.b.a.e != null) {
                    com.mintegral.msdk.videofeeds.b.a.e.put(onlyImp, System.currentTimeMillis());
                    com.mintegral.msdk.click.a.a(this.i_3, campaign, this.k, onlyImp, false, true);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }

    }
}
