package S;

/**
 * The caller's undo tracker, passed through.
 */
public interface CZ {
}
