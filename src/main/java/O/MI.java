package O;

/**
 * A size in EMUs.
 */
public class MI {
    public int m_width;
    public int m_height;
}
