/*
 * Builds a picture shape of type 8, with its ID resolved by the drawing's getID.
 */
package S;

import CI.XD;

/**
 * A picture (type 8).
 */
public class BC extends YC {
    public BC(II_2 dg, int spid, BZ parent, XD context) {
        super(dg, dg.getID(spid, context), parent, (short) 8, false);
    }
}
