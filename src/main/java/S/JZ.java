package S;

/**
 * A shape ID and the cluster it was taken from.
 */
public class JZ {
    private final int m_spid;
    private final X_2.Cluster m_cluster;

    JZ(int spid, X_2.Cluster cluster) {
        m_spid = spid;
        m_cluster = cluster;
    }

    public int getSpid() {
        return m_spid;
    }

    X_2.Cluster getCluster() {
        return m_cluster;
    }
}
