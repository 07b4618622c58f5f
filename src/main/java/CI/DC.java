package CI;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds one value per IC group, made by initialValue on the group's first get. A group that is
 * no longer referenced drops its value.
 */
public abstract class DC {
    private final Map<IC, Object> m_values = new WeakHashMap<>();

    protected abstract Object initialValue(IC group);

    public synchronized Object get(IC group) {
        return m_values.computeIfAbsent(group, this::initialValue);
    }
}
