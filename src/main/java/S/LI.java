package S;

import CI.XD;

public class LI {
    /**
     * The file recovery cookie of a read whose stored shape ID data is not to be trusted: the
     * reader skips it.
     */
    public static class RunawaySpids {
        public RunawaySpids() {
        }

        static boolean isActive(XD context) {
            return context.getFileRecoveryCookie() instanceof RunawaySpids;
        }
    }
}
