package O;

/**
 * A link of a shape.
 */
public class LI {
}
