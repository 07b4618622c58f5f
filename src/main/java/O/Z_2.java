package O;

/**
 * A line format.
 */
public abstract class Z_2 extends CI.X_2 {
    public abstract int getColor();

    public abstract boolean isNull();
}
