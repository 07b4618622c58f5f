package CI;

/**
 * Base of the record readers.
 */
public abstract class ED {
}
