// Stand-in for the maker's SDK bootstrap that MainApp attaches and initialises: keeps the base
// context and the application it was started with, and logs both steps.
package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class SdkBootstrap {
    private static Context s_baseContext;
    private static Application s_application;

    private SdkBootstrap() {
    }

    public static void attach(Context base) {
        s_baseContext = base;
        Log.i("SdkBootstrap", "attach");
    }

    public static void initialize(Application application, Context context) {
        s_application = application;
        Log.i("SdkBootstrap", "initialize " + context.getPackageName());
    }

    public static Context getBaseContext() {
        return s_baseContext;
    }

    /** The application the SDK was initialised with, null before. */
    public static Application getApplication() {
        return s_application;
    }
}
