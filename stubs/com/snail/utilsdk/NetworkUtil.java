// Stand-in for the maker's utility SDK network helper (com.snail.utilsdk.NetworkUtil): asks the
// ConnectivityManager whether the active network is connected (needs ACCESS_NETWORK_STATE).
package com.snail.utilsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
