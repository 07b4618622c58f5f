package CI;

/**
 * The context of a read.
 */
public interface XD {
    Object getFileRecoveryCookie();
}
