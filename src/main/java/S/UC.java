package S;

/**
 * A shape anchor in the caller's terms.
 */
public interface UC {
}
