package CI;

/**
 * A group context: its UI locale, and the locale objects made for it.
 */
public class IC {
    private final int m_uiLocale;
    private final OB m_localeObjs = new OB();

    public IC(int uiLocale) {
        m_uiLocale = uiLocale;
    }

    public int getUILocale() {
        return m_uiLocale;
    }

    /**
     * The cached object of the given class for the locale, else for the fallback locale, else
     * null.
     */
    public synchronized SB getLocaleObj(Object type, int locale, int fallback) {
        SB found = null;
        for (Object o : m_localeObjs) {
            SB obj = (SB) o;
            if (!((Class<?>) type).isInstance(obj)) continue;
            if (obj.getLocale() == locale) return obj;
            if (found == null && obj.getLocale() == fallback) found = obj;
        }
        return found;
    }

    public synchronized void addLocaleObj(SB obj) {
        m_localeObjs.add(obj);
    }
}
