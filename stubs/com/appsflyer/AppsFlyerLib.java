// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): tracked events are kept
// in order (getTrackedEvents) and logged, not sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib s_instance = new AppsFlyerLib();

    private final List<String> m_events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return s_instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (m_events) {
            m_events.add(eventName);
        }
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
    }

    public List<String> getTrackedEvents() {
        synchronized (m_events) {
            return new ArrayList<String>(m_events);
        }
    }
}
