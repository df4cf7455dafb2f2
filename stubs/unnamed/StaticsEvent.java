// Stand-in for the analytics SDK's event builder (the type SnailStaticsAPI.trackEvent512/513
// return): an event id, a name and its parameters; commit hands it to SnailStaticsAPI.
package unnamed;

import com.snail.statics.SnailStaticsAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class StaticsEvent {
    private final SnailStaticsAPI m_api;
    private final int m_eventId;
    private final String m_name;
    private final Params m_params = new Params();

    public StaticsEvent(SnailStaticsAPI api, int eventId, String name) {
        m_api = api;
        m_eventId = eventId;
        m_name = name;
    }

    public int getEventId() {
        return m_eventId;
    }

    public String getName() {
        return m_name;
    }

    public Params params() {
        return m_params;
    }

    public void commit() {
        m_api.record(this);
    }

    @Override
    public String toString() {
        return m_eventId + " " + m_name + " " + m_params.m_values;
    }

    public static class Params {
        private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

        public Params putObject(String key, Object value) {
            m_values.put(key, value);
            return this;
        }

        public Params putNumber(String key, Number value) {
            m_values.put(key, value);
            return this;
        }

        public Object get(String key) {
            return m_values.get(key);
        }
    }
}
