// Stand-in for the maker's billing SDK manager (com.st.inapppaysdk.billing.BillingManager) over
// the Play store, which is not here. It connects at once; the owned purchases it reports start
// empty; a purchase flow ends unpaid, as when the buyer cancels, so nothing is bought. Only a test
// may switch the store to paid (the package-private s_paid, set from src/test): then a purchase
// flow completes with an owned purchase, which consumeAsync consumes. Every callback is posted to
// the main looper, where the store answers.
package com.st.inapppaysdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager {
    private static final String TAG = "BillingManager";
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /** Set only by tests. false: every purchase flow ends unpaid. */
    static boolean s_paid = false;
    private static String s_publicKey;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> m_owned = new ArrayList<Purchase>();
    private BillingUpdatesListener m_listener;
    private int m_orderCount = 0;

    public static void init(String base64PublicKey) {
        s_publicKey = base64PublicKey;
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        m_listener = listener;
        m_handler.post(() -> {
            if (m_listener != null) {
                m_listener.onBillingClientSetupFinished();
            }
        });
        queryPurchases();
    }

    public void initiatePurchaseFlow(Activity activity, String sku, String skuType) {
        if (s_publicKey == null) {
            Log.w(TAG, "init was not called: purchases cannot be verified");
            return;
        }
        if (!s_paid) {
            Log.i(TAG, "purchase of " + sku + " (" + skuType + ") ended unpaid");
            return;
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            m_orderCount++;
            json.put("orderId", "order." + m_orderCount);
            json.put("packageName", activity.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", activity.getPackageName() + "." + sku + "." + m_orderCount);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (m_owned) {
            m_owned.add(purchase);
        }
        m_handler.post(() -> {
            if (m_listener != null) {
                m_listener.onPurchasesUpdated(Collections.singletonList(purchase));
            }
        });
    }

    public void queryPurchases() {
        final List<Purchase> owned;
        synchronized (m_owned) {
            owned = new ArrayList<Purchase>(m_owned);
        }
        m_handler.post(() -> {
            if (m_listener != null) {
                m_listener.onPurchasesUpdated(owned);
            }
        });
    }

    public void consumeAsync(final String token, final BillingConsumeListener listener) {
        boolean owned = false;
        synchronized (m_owned) {
            for (int i = 0; i < m_owned.size(); i++) {
                if (m_owned.get(i).getPurchaseToken().equals(token)) {
                    m_owned.remove(i);
                    owned = true;
                    break;
                }
            }
        }
        final int responseCode = owned ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
        m_handler.post(() -> listener.onConsumeFinished(token, responseCode));
    }

    public void destroy() {
        m_listener = null;
    }
}
