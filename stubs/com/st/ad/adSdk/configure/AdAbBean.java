// Stand-in for the maker's ad SDK A/B configuration bean: the configuration it was built from, as JSON.
package com.st.ad.adSdk.configure;

import org.json.JSONObject;

public class AdAbBean {
    private final JSONObject m_json;

    public AdAbBean(JSONObject json) {
        m_json = json;
    }

    public JSONObject toJSON() {
        return m_json;
    }
}
