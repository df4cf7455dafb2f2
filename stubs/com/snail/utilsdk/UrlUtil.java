// Stand-in for the maker's utility SDK link opener (com.snail.utilsdk.UrlUtil): starts a VIEW
// intent for the url (in a new task when asked) and logs it; no handler for the url is logged too.
package com.snail.utilsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class UrlUtil {
    private UrlUtil() {
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i("UrlUtil", "openUrl " + url);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UrlUtil", "no activity opens " + url);
        }
    }
}
