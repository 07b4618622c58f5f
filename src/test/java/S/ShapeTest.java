/*
 * Tests for the shape operations of YC and BZ on the sample drawing read fresh before each test: a
 * box, a line and a group holding an oval. Caller plays the client. Setting m_refuse makes
 * checkAllowChanges throw D_2, m_log records the placing, placed and textbox callbacks, and its
 * five-colour palette drives colour encoding. After calls that fail, assertUnlocked checks that
 * the drawing lock was released. Regrouping is checked against the drawing's regroup items, and
 * views are checked as weakly held listeners.
 */
package S;

import static S.Caller.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShapeTest {
    private final Caller m_caller = new Caller();
    private II_2 m_dg;
    private YC m_box, m_line, m_oval;
    private BZ m_group;

    @Before
    public void read() throws Exception {
        m_dg = m_caller.read(group(), drawing());
        m_box = m_dg.getShapeImpl(0);
        m_line = m_dg.getShapeImpl(1);
        m_group = (BZ) m_dg.getShapeImpl(2);
        m_oval = (YC) m_group.m_shapes.get(0);
    }

    @Test
    public void typesAndGrouping() throws Exception {
        BZ patriarch = m_dg.getPatriarchGroupShape();
        assertSame(BB.eGroup, m_group.getTypeAPI());
        assertTrue(m_group.canUngroup() && m_group.isGroup() && !m_group.isPatriarchGroup());
        assertTrue(patriarch.isPatriarchGroup() && patriarch.isTopLevel());
        assertEquals(2, m_line.getType());
        assertSame(EZ.getEShape((short) 2), m_line.getTypeAPI());
        assertFalse(m_line.canUngroup() || m_line.isGroup());
        assertTrue(m_line.isTopLevel());
        // The oval's parent is the group, not the patriarch, so it is not top level.
        assertFalse(m_oval.isTopLevel());
        // Type 7 has no API mapping. getTypeAPI then throws KF, and the lock must still end up
        // free.
        m_line.m_eType = 7;
        assertFalse(m_line.canUngroup());
        assertUnlocked();
        try {
            m_line.getTypeAPI();
            fail("mapped");
        } catch (CI.KF expected) {
        }
        assertUnlocked();
    }

    // The drawing lock is free again: releasing it once more is refused.
    private void assertUnlocked() {
        try {
            m_dg.releaseLock();
            fail("lock left held");
        } catch (IllegalMonitorStateException expected) {
        }
    }

    @Test
    public void anchors() throws Exception {
        Anchor anchor = new Anchor(5, 5, 6, 6);
        // Setting a client anchor calls onPlacingShape and then onPlacedShape, and stores a copy.
        // setClientAnchorDirect stores the object itself.
        m_box.setClientAnchor(anchor);
        assertEquals("placing placed ", m_caller.m_log.toString());
        assertNotSame(anchor, m_box.getClientAnchorReadOnly());
        assertEquals("5,5:6,6", m_box.getClientAnchorReadOnly().toString());
        m_box.setClientAnchorDirect(anchor);
        assertSame(anchor, m_box.getClientAnchorReadOnly());
        m_box.setChildAnchor(1, 2, 3, 4);
        // A shape keeps one anchor kind at a time: setting a child anchor clears the client
        // anchor, and the reverse clears the child anchor.
        assertNull(m_box.getClientAnchorReadOnly());
        m_box.setClientAnchor(anchor);
        assertNull(m_box.getChildAnchorReadOnly());
        UC shapeAnchor = m_box.getShapeAnchor();
        assertEquals("5,5:6,6", shapeAnchor.toString());
        m_line.setShapeAnchor(shapeAnchor);
        // The shape anchor converts back through Caller.getClientAnchor. For an Anchor that
        // returns the same object, which the line then holds.
        assertSame(shapeAnchor, m_line.getClientAnchorReadOnly());
        try {
            // An anonymous UC is not an Anchor, so conversion throws QC.
            m_line.setShapeAnchor(new UC() {});
            fail("converted");
        } catch (QC expected) {
        }
        assertUnlocked();
        m_caller.m_refuse = true;
        try {
            // checkAllowChanges throws D_2 here, and the lock is still released.
            m_line.setShapeAnchor(shapeAnchor);
            fail("set");
        } catch (CI.D_2 expected) {
        }
        assertUnlocked();
        m_caller.m_refuse = false;
        O.MI size = new O.MI();
        // Anchor 5,5:6,6 spans one column and one row, so at 100 by 10 EMUs per cell the size is
        // 100 by 10.
        m_box.getOriginalSizeEMUs(size);
        assertEquals(100, size.m_width);
        assertEquals(10, size.m_height);
    }

    @Test
    public void flipsUnlessRefused() throws Exception {
        m_box.flipHorizontal();
        m_box.flipVertical();
        // The second vertical flip undoes the first, leaving horizontal only.
        m_box.flipVertical();
        assertTrue(m_box.m_bFlipH);
        assertFalse(m_box.m_bFlipV);
        m_caller.m_refuse = true;
        try {
            m_box.flipHorizontal();
            fail("flipped");
        } catch (CI.D_2 expected) {
        }
        // The refused flip leaves the earlier state in place.
        assertTrue(m_box.m_bFlipH);
    }

    @Test
    public void deletes() throws Exception {
        m_caller.m_refuse = true;
        try {
            m_box.delete();
            fail("deleted");
        } catch (CI.D_2 expected) {
        }
        // deleteNoCheck skips the client's check and removes the box, so three top-level shapes
        // become two.
        m_box.deleteNoCheck();
        assertTrue(m_box.isDeleted());
        assertEquals(2, m_dg.getShapeCount());
        m_caller.m_refuse = false;
        m_oval.delete();
        assertTrue(m_oval.isDeleted());
        // Deleting the oval empties its group but leaves the group in the drawing.
        assertEquals(0, m_group.getShapeCount());
        m_line.markAdded();
        m_line.finishAdded();
        // markAdded and finishAdded in that order do not stop a later delete.
        m_line.deleteNoCheck();
        assertTrue(m_line.isDeleted());
    }

    @Test
    public void names() {
        // An unnamed shape reads as an empty name, whether a R_2 or null is passed.
        assertEquals("", m_line.getName(null).toString());
        m_line.setName("Rule");
        assertEquals("Rule", m_line.getName(new CI.R_2()).toString());
    }

    @Test
    public void textOnlyWhereAllowed() throws Exception {
        YC textBox = m_caller.read(group(), drawing(shape(202, 1025, 0xA00))).getShapeImpl(0);
        textBox.setText("one");
        textBox.setText("two");
        // Only the first setText makes a client textbox. The second reuses it.
        assertEquals("textbox ", m_caller.m_log.toString());
        assertEquals("two", textBox.getText());
        // Setting text sets property 139 to 2.
        assertEquals(2, textBox.getInt((short) 139));
        m_line.setText("one");
        // A line takes no text, so setText is ignored.
        assertNull(m_line.getText());
    }

    @Test
    public void rotation() {
        m_line.setRotation(-Math.PI / 4);
        // Rotation is stored as whole degrees in 16.16 fixed point: -PI/4 is -45 << 16.
        assertEquals(-45 << 16, m_line.getInt((short) 4));
        assertEquals(-Math.PI / 4, m_line.getRotation(), 1e-9);
    }

    @Test
    public void coloursAndWidth() {
        // The fill is 0x08000002, palette entry 2, which is red. The line's stored 0x0000FF is
        // byte-swapped and also reads as red.
        assertEquals(0xFF0000, m_box.getFillColor());
        assertEquals(0xFF0000, m_box.getLineColor());
        m_box.setFillColor(0x123456);
        assertEquals(0x123456, m_box.getFillColor());
        m_box.setFillColor(0x00FF00);
        // 0x00FF00 equals palette entry 3, so it is stored as the index 0x08000003.
        assertEquals(0x08000003, m_box.getInt((short) 385));
        assertEquals(0x00FF00, m_box.getFillColor());
        m_box.setLineColor(0x0000FF);
        assertEquals(0x08000004, m_box.getInt((short) 448));
        assertEquals(0x0000FF, m_box.getLineColor());
        m_box.setLineColor(0x123456);
        // 0x123456 is not in the palette, so it is stored byte-swapped as 0x563412.
        assertEquals(0x563412, m_box.getInt((short) 448));
        assertEquals(0x123456, m_box.getLineColor());
        m_box.putInt((short) 448, 0x08000009);
        // Index 9 is beyond the five-entry palette, and getLineColor returns the stored value as
        // is.
        assertEquals(0x08000009, m_box.getLineColor());
        m_box.setLineWidth(9525);
        assertEquals(9525, m_box.getLineWidth());
    }

    // Drawing items (3, 2), then (7, 0); the shapes' regroup IDs 3, 5, 3, 7.
    private II_2 regroupDrawing() throws Exception {
        return m_caller.read(group(), drawing(
                shape(1, 1025, 0xA00, opt(904, 3), clientAnchor(1, 1, 2, 2)),
                shape(1, 1026, 0xA00, opt(904, 5)),
                shape(1, 1027, 0xA00, opt(904, 3), clientAnchor(3, 0, 4, 4)),
                shape(1, 1028, 0xA00, opt(904, 7))));
    }

    @Test
    public void regroupsWalkingBackThroughNewerItems() throws Exception {
        II_2 dg = regroupDrawing();
        YC first = dg.getShapeImpl(0);
        BZ group = first.regroupShapes(null);
        // Both drawing items are used. The item for 7 yields group 1029 holding 1028. The item for
        // 3 yields group 1030 holding the two shapes with regroup ID 3, and 1026 with ID 5 stays
        // alone.
        assertEquals("0:1026 4:1030 4:1029 ", topLevel(dg));
        assertSame(group, dg.getShapeImpl(1));
        assertEquals(2, group.getRegroupID());
        // The group anchor is the union of 1,1:2,2 and 3,0:4,4: the minimum of each start and the
        // maximum of each end gives 1,0:4,4.
        assertEquals("1,0:4,4", group.getClientAnchorReadOnly().toString());
        assertEquals(1025, ((YC) group.m_shapes.get(0)).getID());
        assertSame(group, first.getParentGroupShape());
        assertEquals(1028, ((YC) ((BZ) dg.getShapeImpl(2)).m_shapes.get(0)).getID());
        assertEquals(0, dg.m_regroupItems.size());
        // Every item was used, so regrouping throws MZ.
        assertRegroupUnavailable(dg.getShapeImpl(0));
        dg.addRegroupItem(new KC((short) 9, (short) 0), null);
        // An item for 9 matches no regroup ID of shape 1026, which is 5, so it still throws MZ.
        assertRegroupUnavailable(dg.getShapeImpl(0));
    }

    @Test
    public void ungroupsSoThatRegroupRebuilds() throws Exception {
        // Ungrouping a shape that is not a group changes nothing.
        m_box.ungroupShapes(null);
        assertEquals(3, m_dg.getShapeCount());
        m_group.ungroupShapes(null);
        assertEquals("0:1025 2:1026 1:1028 ", topLevel(m_dg));
        // Ungrouping moves the oval to the patriarch, deletes the group, and records a new regroup
        // item whose new ID 8 becomes the oval's regroup ID.
        assertTrue(m_group.isDeleted());
        assertSame(m_dg.getPatriarchGroupShape(), m_oval.getParentGroupShape());
        assertEquals(8, m_oval.getRegroupID());
        assertEquals(8, m_dg.getRegroupItem(8).m_fridNew);
        BZ rebuilt = m_oval.regroupShapes(null);
        // The rebuilt group takes the next ID after spidMax 1028, which is 1029.
        assertEquals("0:1025 2:1026 4:1029 ", topLevel(m_dg));
        assertSame(m_oval, rebuilt.m_shapes.get(0));
    }

    private static String topLevel(II_2 dg) {
        StringBuilder shapes = new StringBuilder();
        for (int i = 0; i < dg.getShapeCount(); i++)
            shapes.append(dg.getShapeImpl(i).getType()).append(':').append(dg.getShapeImpl(i).getID()).append(' ');
        return shapes.toString();
    }

    private static void assertRegroupUnavailable(YC sp) throws CI.KF {
        try {
            sp.regroupShapes(null);
            fail("regrouped");
        } catch (MZ expected) {
        }
    }

    /**
     * A view that records each call it receives, so tests can see which views were told.
     */
    static class View implements DB {
        final StringBuilder m_told = new StringBuilder();

        public void invalidate() {
            m_told.append("invalidate ");
        }

        public void invalidateView() {
            m_told.append("view ");
        }
    }

    @Test
    public void viewsAreToldUntilRemovedOrGone() throws Exception {
        View kept = new View(), removed = new View();
        m_box.addShapeView(kept);
        m_box.addShapeView(removed);
        m_box.addShapeView(new View());
        m_box.removeShapeView(removed);
        // Only views still in the chain are told. The removed view hears nothing.
        m_box.invalidate();
        m_box.invalidateObjLayout();
        assertEquals("invalidate view ", kept.m_told.toString());
        assertEquals("", removed.m_told.toString());
        // The unnamed third view has no strong reference. The loop forces up to 50 collections, 10
        // ms apart, until only the kept view remains in the chain.
        for (int i = 0; i < 50 && m_box.getViewRefs().getNext() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertSame(kept, m_box.getViewRefs().getView());
        assertNull(m_box.getViewRefs().getNext());
        // A view that is collected but whose reference is not yet enqueued is passed over.
        m_box.addShapeView(new View());
        m_box.getViewRefs().clear();
        m_box.invalidate();
        m_box.invalidateObjLayout();
        // The kept view is still told after a reference in the chain has been cleared.
        assertEquals("invalidate view invalidate view ", kept.m_told.toString());
    }

    @Test
    public void copies() throws Exception {
        m_box.m_bFlipV = true;
        // A clone copies name, rotation, flips, text and ID. Its client anchor and client data are
        // separate copies.
        YC copy = (YC) m_box.clone(new CI.SI_2());
        assertEquals("Box", copy.getName(null).toString());
        assertEquals(m_box.getRotation(), copy.getRotation(), 0);
        assertTrue(copy.m_bFlipV);
        assertNotSame(m_box.getClientAnchorReadOnly(), copy.getClientAnchorReadOnly());
        assertEquals("1,2:3,4", copy.getClientAnchorReadOnly().toString());
        assertNotSame(m_box.getClientData(), copy.getClientData());
        assertEquals(1, ((Data) copy.getClientData()).m_value);
        assertEquals("hello", copy.getText());
        assertEquals(1025, copy.getID());
        // Cloning with a null context still copies the child anchor as a new object.
        O.QZ childAnchor = ((YC) m_oval.clone(null)).getChildAnchorReadOnly();
        assertNotSame(m_oval.getChildAnchorReadOnly(), childAnchor);
        assertEquals(40, childAnchor.y2);
        // sharedCopy gives the line the box's name, mapped type and text.
        m_line.sharedCopy(m_box, null);
        assertEquals("Box", m_line.getName(null).toString());
        assertEquals(0, m_line.getType());
        assertEquals("hello", m_line.getText());
    }

    @Test
    public void flagsFollowTheProperties() {
        assertTrue(m_box.isAllowSelection());
        m_caller.m_unselectable = m_box;
        // isAllowSelection asks the client's checkAllowSelection, which throws for the marked
        // shape.
        assertFalse(m_box.isAllowSelection());
        // The line's OPT properties from the stream make it not transformable, hit-tested as
        // filled, and using all three formats. The box has none of these properties and reads the
        // other way.
        assertTrue(m_box.isAllowTransform() && !m_line.isAllowTransform());
        assertTrue(m_box.isHitTestAsFilled() && m_line.isHitTestAsFilled() && !m_oval.isHitTestAsFilled());
        assertTrue(m_line.usesFillFormat() && m_line.usesLineFormat() && m_line.usesArrowFormat());
        assertFalse(m_box.usesFillFormat() || m_box.usesLineFormat() || m_box.usesArrowFormat());
        assertEquals(1, m_box.pickSelectionType((short) 1, (short) 0, true));
        assertEquals(2, m_box.pickSelectionType((short) 1, (short) 2, true));
        assertEquals(0, m_box.pickSelectionType((short) 3, (short) 0, true));
    }
}
