package G;

/**
 * An image format: its name and whether it is a metafile.
 */
public class S_2 {
    public final String m_name;
    public final boolean m_bMetafile;

    public S_2(String name, boolean metafile) {
        m_name = name;
        m_bMetafile = metafile;
    }

    public String toString() {
        return m_name;
    }
}
