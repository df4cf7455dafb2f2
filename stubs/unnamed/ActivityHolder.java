// Stand-in for the maker's SDK activity holder: a singleton that keeps a weak reference to the
// current activity.
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityHolder {
    private static final ActivityHolder s_instance = new ActivityHolder();

    private WeakReference<Activity> m_activity = new WeakReference<Activity>(null);

    public static ActivityHolder getInstance() {
        return s_instance;
    }

    public void attach(Activity activity) {
        m_activity = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return m_activity.get();
    }
}
