/*
 * Interface that adds access to the drawing group to O.CI_2.
 */
package S;

public interface YI extends O.CI_2
{
    public X_2 getDrawingGroup();
}
