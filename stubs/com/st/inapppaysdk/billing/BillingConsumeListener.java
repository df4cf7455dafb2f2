// Stand-in for the maker's billing SDK listener of consume results (responseCode 0 = OK).
package com.st.inapppaysdk.billing;

public interface BillingConsumeListener {
    void onConsumeFinished(String token, int responseCode);
}
