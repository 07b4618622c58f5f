package CI;

/**
 * Base of a copyable that serves a borrowing client. Copying goes through I(SI_2) and
 * I(X_2, SI_2).
 */
public abstract class AJ extends X_2 implements VF {
    protected AJ() {
    }

    protected AJ(AJ src, SI_2 context) {
    }

    public abstract XF getBorrowingClient();

    protected abstract VF C(SI_2 context);

    protected abstract NB I(SI_2 context);

    // The base holds nothing to copy.
    protected void I(X_2 src, SI_2 context) {
    }

    protected NB newInstance(SI_2 context) {
        return I(context);
    }

    protected void copy(X_2 src, SI_2 context) {
        I(src, context);
    }
}
