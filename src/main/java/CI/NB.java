package CI;

/**
 * Anything that can be copied within a copy context.
 */
public interface NB {
    Object clone(SI_2 context);

    void copy(NB src, SI_2 context);
}
