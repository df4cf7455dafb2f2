// Stand-in for the maker's ad SDK manager. No ad network is here: a load fills that position's
// cache at once, and a show plays the cached ad at once. Every callback is posted to the main
// looper, in the order a watched ad gives them: shown, rewarded, closed, destroyed. The listener
// for a position (setAdListener, one per position) is looked up when the callback runs.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.snail.merge.space.AdLoadCallback;
import com.st.ad.adSdk.viewLifecycle.RewardCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdSdkManager {
    /** The source id the stand-in reports for every ad it plays. */
    public static final int SOURCE_ID = 0;

    private static final AdSdkManager s_instance = new AdSdkManager();
    private static final CacheManager s_cacheManager = new CacheManager();

    private final Set<Integer> m_rewardCache = new HashSet<Integer>();
    private final Set<Integer> m_cardCache = new HashSet<Integer>();
    private final Map<Integer, AdLoadCallback> m_listeners = new ConcurrentHashMap<Integer, AdLoadCallback>();

    public static AdSdkManager getInstance() {
        return s_instance;
    }

    public static CacheManager getCacheManager() {
        return s_cacheManager;
    }

    public void setAdListener(int positionId, AdLoadCallback listener) {
        m_listeners.put(positionId, listener);
    }

    public void loadRewardAd(int positionId, Activity activity) {
        synchronized (m_rewardCache) {
            m_rewardCache.add(positionId);
        }
    }

    public boolean hasRewardAd(int positionId) {
        synchronized (m_rewardCache) {
            return m_rewardCache.contains(positionId);
        }
    }

    public void showRewardAd(final int positionId, Activity activity, final RewardCallback callback) {
        final boolean cached;
        synchronized (m_rewardCache) {
            cached = m_rewardCache.remove(positionId);
        }
        final AdContext context = new AdContext(positionId);
        final AdSession session = new AdSession(SOURCE_ID);
        post(() -> {
            AdLoadCallback listener = m_listeners.get(positionId);
            if (!cached) {
                callback.onRewarded(new RewardResult(false), false);
                if (listener != null) {
                    listener.onAdFail(positionId, "no ad loaded", context);
                }
                return;
            }
            if (listener != null) {
                listener.onAdShow(context, session);
            }
            callback.onRewarded(new RewardResult(true), false);
            if (listener != null) {
                listener.onRewarded(new RewardItem());
                listener.onAdClose(context, session);
                listener.onAdDestroy(session);
            }
        });
    }

    public void loadCardAd(int positionId) {
        synchronized (m_cardCache) {
            m_cardCache.add(positionId);
        }
    }

    public boolean hasCardAdCache(int positionId) {
        synchronized (m_cardCache) {
            return m_cardCache.contains(positionId);
        }
    }

    /** false when no card ad is loaded for the position. The flag is not used by the stand-in. */
    public boolean showCardAd(final int positionId, Activity activity, boolean flag) {
        synchronized (m_cardCache) {
            if (!m_cardCache.remove(positionId)) {
                return false;
            }
        }
        final AdContext context = new AdContext(positionId);
        final AdSession session = new AdSession(SOURCE_ID);
        post(() -> {
            AdLoadCallback listener = m_listeners.get(positionId);
            if (listener != null) {
                listener.onAdShow(context, session);
                listener.onAdClose(context, session);
                listener.onAdDestroy(session);
            }
        });
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The SDK's ad cache: clear drops every loaded ad. */
    public static class CacheManager {
        public void clear(Context context) {
            synchronized (s_instance.m_rewardCache) {
                s_instance.m_rewardCache.clear();
            }
            synchronized (s_instance.m_cardCache) {
                s_instance.m_cardCache.clear();
            }
        }
    }
}
