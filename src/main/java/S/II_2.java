package S;

import CI.OB;
import CI.XD;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A drawing (DG): its patriarch group, its regroup items and the handle factory its new shape
 * IDs come from.
 */
public class II_2 {
    public final X_2 m_dgg;
    private final AZ m_hf;
    private final Handle m_handle = new Handle();
    private final ReentrantLock m_lock = new ReentrantLock();
    private BZ m_patriarch;
    final OB m_regroupItems = new OB(); // KC, oldest first

    public II_2(X_2 dgg, int dgid, XD context) {
        m_dgg = dgg;
        m_hf = dgg.getHandleFactory(dgid, context);
        m_hf.setClient(m_handle, context);
    }

    public void getLock() {
        m_lock.lock();
    }

    public void releaseLock() {
        m_lock.unlock();
    }

    public ZZ getClient() {
        return m_dgg.m_client;
    }

    Handle getHandleFactory() {
        return m_handle;
    }

    public BZ getPatriarchGroupShape() {
        return m_patriarch;
    }

    void setPatriarch(BZ patriarch, XD context) {
        m_patriarch = patriarch;
    }

    JZ getID(int spid, XD context) {
        return m_dgg.getID(m_hf, spid, context);
    }

    void addRegroupItem(KC regroupItem, XD context) {
        m_regroupItems.add(regroupItem);
    }

    // The shape, group or not, with the ID; null when there is none.
    public YC findShape(JZ id) {
        return findShape(m_patriarch, id.getSpid());
    }

    private static YC findShape(YC sp, int spid) {
        if (sp.getID() == spid) return sp;
        if (sp instanceof BZ) {
            for (Object child : ((BZ) sp).m_shapes) {
                YC found = findShape((YC) child, spid);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void deleteShape(YC sp) {
        sp.getParentGroupShape().m_shapes.remove(sp);
        sp.finishRemoved();
    }

    // The drawing keeps no layout of its own: the shapes have told their views already.
    public void invalidateObjLayout() {
    }

    public int getShapeCount() {
        return m_patriarch.m_shapes.size();
    }

    public YC getShapeImpl(int index) {
        return (YC) m_patriarch.m_shapes.get(index);
    }

    public void addShape(YC sp, int index) {
        m_patriarch.m_shapes.add(index, sp);
    }

    // The newest regroup item whose new regroup ID is at least id.
    public KC getRegroupItem(int id) throws MZ {
        for (int i = m_regroupItems.size() - 1; i >= 0; i--) {
            KC item = (KC) m_regroupItems.get(i);
            if (item.m_fridNew >= id) return item;
        }
        throw new MZ(MZ.eRegroupUnavailable);
    }

    public void removeRegroupItem(KC regroupItem) {
        m_regroupItems.remove(regroupItem);
    }

    /**
     * The drawing's source of new shape IDs.
     */
    class Handle implements AZ.Client {
        public AZ getHandleFactory() {
            return m_hf;
        }

        public Object getDstCopy(CI.SI_2 context) {
            return EZ.getDstCopy(this, context);
        }

        JZ nextID() {
            return m_hf.resolve();
        }

        void init(int spidMax, XD context) throws Exception {
            m_hf.init(spidMax, context);
        }
    }
}
