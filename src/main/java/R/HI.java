package R;

/**
 * A record source that keeps a file recovery cookie for its reader.
 */
public interface HI {
    void setFileRecoveryCookie(Object cookie);
}
