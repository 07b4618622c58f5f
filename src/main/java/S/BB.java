package S;

/**
 * The API shape values.
 */
public interface BB {
    JI_2 eGroup = JI_2.s_shapes.get((short) 4);
}
