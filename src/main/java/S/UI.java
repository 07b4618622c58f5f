package S;

import CI.XD;

public class UI {
    /**
     * A placeholder shape (type 201) that the record source may replace by its own.
     */
    public static class Stub extends YC {
        public Stub(II_2 dg, int spid, BZ parent, XD context) {
            super(dg, dg.getID(spid, context), parent, (short) 201, false);
        }
    }
}
