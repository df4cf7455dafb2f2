// Stand-in for the Play Billing library's Purchase (com.android.billingclient.api.Purchase): the
// purchase's JSON as the store gives it (the signature is not kept); the getters read the JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject m_json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        m_json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return m_json.optString("productId");
    }

    public String getPurchaseToken() {
        return m_json.optString("token", m_json.optString("purchaseToken"));
    }
}
