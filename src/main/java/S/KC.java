package S;

/**
 * A regroup item (FRIT): the regroup ID shapes take when ungrouped, and the one their group had.
 */
public class KC {
    public int m_fridNew;
    public int m_fridOld;

    public KC(short fridNew, short fridOld) {
        m_fridNew = fridNew;
        m_fridOld = fridOld;
    }
}
