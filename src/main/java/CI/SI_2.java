package CI;

/**
 * A copy context: maps each source object to its copy, by identity.
 */
public class SI_2 extends java.util.IdentityHashMap<Object, Object> {
}
