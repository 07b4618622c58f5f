package S;

/**
 * A view of a shape, handed in by the caller.
 */
public interface DB {
    void invalidate();

    void invalidateView();
}
