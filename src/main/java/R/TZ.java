package R;

/**
 * A linked formula, held for the shape that links it.
 */
public class TZ {
}
