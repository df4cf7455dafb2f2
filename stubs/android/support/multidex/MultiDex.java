// Stand-in for the Android support library's MultiDex (android.support.multidex), which is not
// served as a jar. The program is one dex here (and on the JVM there is no dex at all), so there
// are no secondary dex files to install: install only logs that it was asked.
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        Log.i("MultiDex", "install: " + context.getPackageName() + " has no secondary dex files");
    }
}
