package CI;

/**
 * A record stream is malformed.
 */
public class RC extends Exception {
}
