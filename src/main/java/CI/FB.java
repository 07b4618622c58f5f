package CI;

import java.util.Locale;

/**
 * Locales as ints: the language letters 5 bits each ('a' is 1) in bits 0 to 9, first letter
 * high, and the country letters 5 bits each ('A' is 1) from bit 11. en_US is 1415342.
 */
public class FB {
    public static int getDefault() {
        Locale l = Locale.getDefault();
        return letters(l.getLanguage(), 'a') | letters(l.getCountry(), 'A') << 11;
    }

    // A regional locale has a country.
    public static boolean isKindOfRegionalLocale(int locale) {
        return (locale >> 11) != 0;
    }

    private static int letters(String s, char first) {
        int code = 0;
        for (int i = 0; i < s.length() && i < 2; i++)
            code = code << 5 | (s.charAt(i) - first + 1) & 31;
        return code;
    }
}
