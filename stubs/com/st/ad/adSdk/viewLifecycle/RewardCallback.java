// Stand-in for the maker's ad SDK reward callback: the result of one rewarded show.
package com.st.ad.adSdk.viewLifecycle;

import unnamed.RewardResult;

public interface RewardCallback {
    void onRewarded(RewardResult result, boolean stat);
}
