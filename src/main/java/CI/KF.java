package CI;

/**
 * An API call failed.
 */
public class KF extends Exception {
    public KF() {
    }

    public KF(String message) {
        super(message);
    }
}
