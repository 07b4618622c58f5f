package S;

import java.util.HashMap;
import java.util.Map;

/**
 * The API value of an internal shape type, one shared instance per type.
 */
public class JI_2 {
    static final Map<Short, JI_2> s_shapes = new HashMap<>();

    static {
        for (short type : new short[] {0, 1, 2, 3, 4, 8, 9, 19, 201})
            s_shapes.put(type, new JI_2(type));
    }

    public final short m_type;

    private JI_2(short type) {
        m_type = type;
    }
}
