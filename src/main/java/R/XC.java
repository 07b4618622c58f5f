package R;

/**
 * The client's data of a shape, handed in by the caller.
 */
public abstract class XC extends CI.X_2 {
}
