// Stand-in for the maker's analytics SDK entry (com.snail.statics.SnailStaticsAPI). It sends
// nothing anywhere: committed events are kept in order (getCommittedEvents) and logged.
package com.snail.statics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.StaticsEvent;

public class SnailStaticsAPI {
    private static SnailStaticsAPI s_instance;

    private final Context m_context;
    private final List<StaticsEvent> m_committed = new ArrayList<StaticsEvent>();

    private SnailStaticsAPI(Context context) {
        m_context = context;
    }

    /** null until init has run. */
    public static SnailStaticsAPI sharedInstance() {
        return s_instance;
    }

    public static synchronized void init(Context context) {
        if (s_instance == null) {
            s_instance = new SnailStaticsAPI(context);
            Log.i("SnailStatics", "init " + context.getPackageName());
        }
    }

    public StaticsEvent trackEvent512(String name) {
        return new StaticsEvent(this, 512, name);
    }

    public StaticsEvent trackEvent513(String name) {
        return new StaticsEvent(this, 513, name);
    }

    /** Called by StaticsEvent.commit. */
    public void record(StaticsEvent event) {
        synchronized (m_committed) {
            m_committed.add(event);
        }
        Log.i("SnailStatics", event.toString());
    }

    public List<StaticsEvent> getCommittedEvents() {
        synchronized (m_committed) {
            return new ArrayList<StaticsEvent>(m_committed);
        }
    }
}
