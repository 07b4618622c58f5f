package CI;

/**
 * A borrowable object that knows its copy in a copy context.
 */
public interface VF extends XF {
    Object getDstCopy(SI_2 context);
}
