package CI;

/**
 * Base of a collation weight table. init lets the subclass's Z() record its entries: each
 * character range with its weights, then the two strings, in the order given.
 */
public abstract class NS implements SB {
    private int m_locale;
    public final OB m_entries = new OB();

    protected abstract void Z();

    // Records the range from..to with its weights as {from, to, weights}.
    protected void I(char from, char to, String weights) {
        m_entries.add(new Object[] {from, to, weights});
    }

    protected void I(String s) {
        m_entries.add(s);
    }

    protected void Z(String s) {
        m_entries.add(s);
    }

    public void init(int locale) {
        m_locale = locale;
        m_entries.clear();
        Z();
    }

    public int getLocale() {
        return m_locale;
    }

    public static Object getObjType() {
        return NS.class;
    }
}
