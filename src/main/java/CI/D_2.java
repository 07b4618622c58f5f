package CI;

/**
 * The client refused a change.
 */
public class D_2 extends KF {
}
