package S;

/**
 * Makes the drawings AI_2 reads, handed in by the caller.
 */
public interface W_2 {
    II_2 createDrawing(X_2 dgg, int dgid, CI.XD context) throws Exception;
}
