package CI;

/**
 * Marks an object that can be borrowed by another one.
 */
public interface XF {
}
