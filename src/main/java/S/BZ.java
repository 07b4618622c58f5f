package S;

import CI.KF;
import CI.OB;
import CI.XD;

import O.QZ;

/**
 * A group shape (type 4): its children, and the coordinate space their child anchors are in.
 */
public class BZ extends YC {
    public final OB m_shapes = new OB();
    private QZ m_coordinateSpace;

    // A new group in the patriarch, with the drawing's next shape ID.
    public BZ(II_2 dg) {
        super(dg, dg.getHandleFactory().nextID(), dg.getPatriarchGroupShape(), (short) 4, false);
    }

    public BZ(II_2 dg, int spid, BZ parent, XD context) {
        super(dg, dg.getID(spid, context), parent, (short) 4, false);
    }

    public void setCoordinateSpace(QZ coordinateSpace) {
        m_coordinateSpace = coordinateSpace;
    }

    // Appends a child read from file.
    void appendShape(YC sp, boolean added) {
        m_shapes.add(sp);
    }

    // Makes sp a child of this group, and merges its client anchor into the group's.
    public void addShape(YC sp, CZ undoTracker) {
        sp.setParentGroupShape(this);
        m_shapes.add(sp);
        A_2 anchor = sp.getClientAnchorReadOnly();
        if (anchor == null) return;
        if (getClientAnchorReadOnly() == null) initClientAnchor((A_2) anchor.clone(null));
        else getClientAnchorReadOnly().union(anchor);
    }

    public int getShapeCount() {
        return m_shapes.size();
    }

    /**
     * Moves the children to this group's place in its parent under a new regroup ID, past every
     * regroup item and every regroup ID in the parent, adds the regroup item that leads back to
     * this group's regroup ID, and deletes this group.
     */
    @Override
    public void ungroupShapes(CZ undoTracker) throws KF {
        BZ parent = getParentGroupShape();
        int index = parent.m_shapes.indexOf(this);
        int regroupID = 0;
        for (Object item : m_dg.m_regroupItems)
            regroupID = Math.max(regroupID, ((KC) item).m_fridNew);
        for (Object sibling : parent.m_shapes)
            regroupID = Math.max(regroupID, ((YC) sibling).getRegroupID());
        regroupID++;
        m_dg.deleteShape(this);
        for (Object child : m_shapes) {
            ((YC) child).setParentGroupShape(parent);
            ((YC) child).setRegroupID(regroupID);
        }
        parent.m_shapes.addAll(index, m_shapes);
        m_shapes.clear();
        m_dg.addRegroupItem(new KC((short) regroupID, (short) getRegroupID()), null);
    }
}
