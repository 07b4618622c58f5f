/*
 * Wraps a StringBuilder; both append methods return this, so calls can be chained.
 */
package CI;

/**
 * A string buffer.
 */
public class R_2 {
    private final StringBuilder m_sb = new StringBuilder();

    public R_2 append(char c) {
        m_sb.append(c);
        return this;
    }

    public R_2 append(String s) {
        m_sb.append(s);
        return this;
    }

    public int getLength() {
        return m_sb.length();
    }

    public String toString() {
        return m_sb.toString();
    }
}
