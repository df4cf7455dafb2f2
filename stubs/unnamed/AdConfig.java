// Stand-in for the maker's ad SDK A/B configuration store. The configuration server is not reached
// here, so no bean is held and getBean answers null: the game keeps its default ad configuration.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {
    private static final AdConfig s_instance = new AdConfig();

    private final Map<Integer, Object> m_beans = new HashMap<Integer, Object>();

    public static AdConfig getInstance() {
        return s_instance;
    }

    public synchronized <T> T getBean(int id, Class<T> type) {
        Object bean = m_beans.get(id);
        return type.isInstance(bean) ? type.cast(bean) : null;
    }
}
