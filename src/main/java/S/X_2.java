package S;

import CI.IC;
import CI.OB;
import CI.VF;
import CI.XD;

import java.util.HashMap;
import java.util.Map;

/**
 * A drawing group (DGG): the blip store, the drawings with their handle factories, the shape ID
 * clusters and the most recently used colours.
 */
public class X_2 {
    private final IC m_group;
    public final ZZ m_client;
    public final OB m_imageTable = new OB();
    public int Z; // spidMax
    final Map<Integer, AZ> m_handleFactories = new HashMap<>(); // by drawing ID
    public final Map<Integer, II_2> I = new HashMap<>(); // the drawings, by drawing ID
    final Map<Integer, Cluster> m_clusters = new HashMap<>(); // by cluster index
    public int[] m_mruColors = new int[10];
    public int m_nMruColors;
    public int m_nMruPos;

    public X_2(IC group, ZZ client) {
        m_group = group;
        m_client = client;
    }

    public IC getGroup() {
        return m_group;
    }

    public Object getDstCopy(CI.SI_2 context) {
        return EZ.getDstCopy(this, context);
    }

    public CI.SI_2 getNullCopyInfo() {
        return new CI.SI_2();
    }

    // The drawing's handle factory, made when the drawing has none yet.
    AZ getHandleFactory(int dgid, XD context) {
        return m_handleFactories.computeIfAbsent(dgid, id -> new AZ(this, null, id));
    }

    // Makes cluster index for hf.
    Cluster newCluster(AZ hf, int index, XD context) {
        Cluster cluster = new Cluster(hf, index);
        m_clusters.put(index, cluster);
        return cluster;
    }

    // A new cluster for hf at the lowest free index from 1.
    Cluster newCluster(AZ hf) {
        return newCluster(hf, freeKey(m_clusters), null);
    }

    // The ID spid. Its cluster is made for hf when missing, and counts spid as used.
    JZ getID(AZ hf, int spid, XD context) {
        Cluster cluster = m_clusters.get(spid / 1024);
        if (cluster == null) cluster = newCluster(hf, spid / 1024, context);
        cluster.m_used = Math.max(cluster.m_used, spid % 1024 + 1);
        return new JZ(spid, cluster);
    }

    // A new handle factory for the client, under the lowest free drawing ID.
    VF newHandleFactory(AZ.Client client) {
        int dgid = freeKey(m_handleFactories);
        AZ hf = new AZ(this, client, dgid);
        m_handleFactories.put(dgid, hf);
        return hf;
    }

    public void addDrawing(II_2 dg, int dgid, XD context) {
        I.put(dgid, dg);
    }

    // The shape's index in its parent group.
    public int I(YC sp) {
        return sp.getParentGroupShape().m_shapes.indexOf(sp);
    }

    private static int freeKey(Map<Integer, ?> map) {
        int key = 1;
        while (map.containsKey(key)) key++;
        return key;
    }

    /**
     * An ID cluster (FIDCL): the 1024 shape IDs from index * 1024, of which the first m_used are
     * taken.
     */
    class Cluster {
        final AZ m_hf;
        final int m_index;
        int m_used;

        Cluster(AZ hf, int index) {
            m_hf = hf;
            m_index = index;
        }

        // The next free ID. A full cluster hands on to a new cluster of the same handle factory.
        JZ nextID() {
            if (m_used >= 1024) return newCluster(m_hf).nextID();
            return new JZ(m_index * 1024 + m_used++, this);
        }

        void setUsed(int used, XD context) {
            m_used = used;
        }
    }
}
