package S;

/**
 * A drawing operation is not available.
 */
public class MZ extends CI.KF {
    public static final int eRegroupUnavailable = 1;

    public MZ(int error) {
        super("drawing error " + error);
    }
}
