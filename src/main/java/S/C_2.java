package S;

import CI.XD;

/**
 * A simple shape: rectangle 0, oval 1, line 2, text box 3, freeform 9 or arc 19.
 */
public class C_2 extends YC {
    public C_2(II_2 dg, int spid, BZ parent, short type, XD context) {
        super(dg, dg.getID(spid, context), parent, type, false);
    }

    // Rectangles, ovals and text boxes hold text.
    @Override
    public boolean isAllowText() {
        return m_eType == 0 || m_eType == 1 || m_eType == 3;
    }
}
