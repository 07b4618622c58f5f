package O;

/**
 * A fill colour as it was set: the exact RGB and its OfficeArt form. It is index-only when the
 * OfficeArt form is a palette index.
 */
public class SZ {
    private final int m_rgb;
    private final int m_mso;

    public SZ(int rgb, int mso) {
        m_rgb = rgb;
        m_mso = mso;
    }

    public boolean isIndexOnly() {
        return (m_mso & 0xFF000000) == 0x08000000;
    }

    public int getRGB() {
        return m_rgb;
    }
}
