package S;

/**
 * An anchor the client cannot convert.
 */
public class QC extends Exception {
}
