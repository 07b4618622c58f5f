package CI;

/**
 * Makes the locale's own subclass of a class where there is one.
 */
public class Z {
    /**
     * An instance of c's subclass named c.getName() + "_" + language + "_" + COUNTRY for the
     * locale (see FB), else of c itself.
     */
    public static Object createLocalizedInstance(Class c, int locale) throws Exception {
        String name = c.getName() + "_" + letters(locale, 'a') + "_" + letters(locale >> 11, 'A');
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // No localized subclass: c itself is made.
        }
        return c.getDeclaredConstructor().newInstance();
    }

    private static String letters(int code, char first) {
        return "" + (char) (first - 1 + (code >> 5 & 31)) + (char) (first - 1 + (code & 31));
    }
}
