package S;

/**
 * Where a line's colours resolve: the drawing group, whose client holds the palette.
 */
public class MB {
    public X_2 Z;

    public MB(X_2 dgg) {
        Z = dgg;
    }
}
