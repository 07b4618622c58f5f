package CI;

/**
 * A 16-byte unique ID.
 */
public class UZ {
    public byte[] m_bytes = new byte[16];
}
