package CI;

/**
 * An object made for one locale.
 */
public interface SB {
    int getLocale();
}
