package O;

/**
 * Marks an object of the drawing layer.
 */
public interface CI_2 {
}
