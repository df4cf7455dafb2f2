// Stand-in for the maker's SDK error reporter: logs the error instead of uploading it.
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        Log.e("ErrorReporter", "report", e);
    }
}
