// Stand-in for the maker's billing SDK listener of store updates.
package com.st.inapppaysdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onPurchasesUpdated(List<Purchase> purchases);
}
