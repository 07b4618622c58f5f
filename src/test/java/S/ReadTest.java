/*
 * Tests for how AI_2 reads the streams that Caller builds. A group stream read into X_2 gives
 * spidMax, handle factories, ID clusters, the blip store and the MRU colours. A drawing stream
 * gives an II_2 with its tree of shapes. Further cases cover chunked feeding, gel frames,
 * selections, file recovery and malformed input. A reader must read a group before any drawing,
 * and one reader holds that group for the drawings it reads next.
 */
package S;

import static S.Caller.*;
import static org.junit.Assert.*;

import CI.RC;
import org.junit.Test;

public class ReadTest {
    private final Caller m_caller = new Caller();

    // Each shape under sp as "type id name parent client-anchor child-anchor flips", one a line.
    static String describe(YC sp) {
        O.QZ child = sp.getChildAnchorReadOnly();
        String line = sp.getType() + " " + sp.getID() + " " + sp.getName(null) + " "
                + (sp.isPatriarchGroup() ? "-" : sp.getParentGroupShape().getID()) + " "
                + sp.getClientAnchorReadOnly() + " "
                + (child == null ? "null" : child.x1 + "," + child.y1 + "," + child.x2 + "," + child.y2)
                + " " + sp.m_bFlipH + sp.m_bFlipV + "\n";
        // The walk is depth first, so a group's line comes before the lines of its children. An
        // empty name shows as two spaces in a row.
        if (sp instanceof BZ) {
            for (Object o : ((BZ) sp).m_shapes) line += describe((YC) o);
        }
        return line;
    }

    @Test
    public void readsTheDrawingGroup() throws Exception {
        X_2 dgg = m_caller.readGroup(new AI_2(m_caller), group());
        // The FDGG record is ints(1028, 2, 5, 1), and its one cluster entry (1, 5) names drawing 1
        // with 5 IDs used.
        assertEquals(1028, dgg.Z);
        AZ hf = dgg.m_handleFactories.get(1);
        assertEquals(1, hf.getIndex());
        // Cluster 1 covers IDs 1024 to 2047, so a used count of 5 means 1024 to 1028 are taken.
        X_2.Cluster cluster = dgg.m_clusters.get(1);
        assertSame(hf, cluster.m_hf);
        assertEquals(5, cluster.m_used);
        assertEquals(2, dgg.m_imageTable.getSize());
        KZ png = (KZ) dgg.m_imageTable.getObject(0);
        assertEquals("PNG", png.m_format.m_name);
        assertEquals("logo", png.m_name);
        assertEquals(7, png.m_uid.m_bytes[0]);
        // The PNG record body is a 16-byte UID and one more byte, then these three bytes. Only the
        // last three become the blip.
        assertArrayEquals(new byte[] {1, 2, 3}, png.m_blip);
        KZ lost = (KZ) dgg.m_imageTable.getObject(1);
        // The second entry declares size 0 and carries no embedded record. It reads with the error
        // format and no blip.
        assertSame(KZ.eFormatError, lost.m_format);
        assertNull(lost.m_blip);
        assertEquals(3, dgg.m_nMruColors);
        assertEquals(3, dgg.m_nMruPos);
        assertEquals(0xFF0000, dgg.m_mruColors[2]);
        // An entry whose length stops where its image data starts reads the data that follows it.
        byte[] shortEntry = group();
        shortEntry[8 + 32 + 8 + 4] -= 3; // the length of the first entry, after the group, FDGG and store headers
        dgg = m_caller.readGroup(new AI_2(m_caller), shortEntry);
        // The blip is unchanged even with the shorter declared length. The entry after it and the
        // MRU record still read as before, so the reader keeps its place in the stream.
        assertArrayEquals(new byte[] {1, 2, 3}, ((KZ) dgg.m_imageTable.getObject(0)).m_blip);
        assertNull(((KZ) dgg.m_imageTable.getObject(1)).m_blip);
        assertEquals(3, dgg.m_nMruColors);
    }

    @Test
    public void malformedDrawingGroupsFail() throws Exception {
        AI_2 reader = new AI_2(m_caller);
        // A drawing container is not a group container, so reading it as a group fails with RC.
        assertFails(() -> m_caller.readGroup(reader, drawing()));
        // A group with only an MRU record and no FDGG fails.
        assertFails(() -> m_caller.readGroup(reader, container(0xF000, rec(0, 3, 0xF11A, ints(1, 2, 3)))));
        m_caller.readGroup(reader, group());
        // A second group on a reader that already holds one fails.
        assertFails(() -> m_caller.readGroup(reader, group()));
    }

    @Test
    public void readsTheDrawing() throws Exception {
        II_2 dg = m_caller.read(group(), drawing());
        // The drawing reaches the caller through initDrawingClient and is registered in the group
        // under drawing ID 1.
        assertEquals(dg, m_caller.m_drawings.get(0));
        assertSame(dg, dg.m_dgg.I.get(1));
        assertEquals(2, dg.m_regroupItems.size());
        assertEquals(0, dg.getRegroupItem(3).m_fridOld);
        assertEquals("4 1024  - null null falsefalse\n"
                + "0 1025 Box 1024 1,2:3,4 null falsefalse\n"
                + "2 1026  1024 0,0:2,2 null falsefalse\n"
                + "4 1027  1024 4,4:6,6 null falsefalse\n"
                + "1 1028  1027 null 10,20,30,40 falsefalse\n", describe(dg.getPatriarchGroupShape()));
        YC box = dg.getShapeImpl(0);
        // Property 4 holds 90 << 16, which is 90 degrees in 16.16 fixed point, and it reads as
        // PI/2 radians.
        assertEquals(Math.PI / 2, box.getRotation(), 1e-9);
        assertEquals("hello", box.getText());
        assertEquals(1, ((Data) box.getClientData()).m_value);
    }

    @Test
    public void readsEveryShapeTypeAndLeavesOutWhatItCannotKeep() throws Exception {
        II_2 dg = m_caller.read(group(), drawing(
                shape(0, 1025, 0xA00), shape(1, 1026, 0xA00), shape(3, 1027, 0xA00),
                shape(5, 1040, 0xA00), shape(19, 1028, 0xAC0), shape(20, 1029, 0xA00),
                shape(1, 1041, 0xA08), shape(1, 1042, 0xB00), shape(1, 1043, 0xA00, clientData(0)),
                shape(1, 1044, 0xA00, clientData(2)), shape(75, 1030, 0xA00),
                shape(109, 1031, 0xA00), shape(202, 1032, 0xA00)));
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < dg.getShapeCount(); i++) {
            YC sp = dg.getShapeImpl(i);
            kept.append(sp.getType()).append(':').append(sp.getID()).append(' ');
        }
        // Six shapes are left out: the type-5 shape, the two with flags 0xA08 and 0xB00, and the
        // two whose client data is 0 or 2. The rest keep stream order and show mapped types, for
        // example 75 as 8 and both 109 and 202 as 3.
        assertEquals("9:1025 0:1026 1:1027 19:1028 2:1029 8:1030 3:1031 3:1032 ", kept.toString());
        // Flags 0xAC0 are 0xA00 with 0x40 and 0x80 added, and that shape reads flipped both ways.
        assertTrue(dg.getShapeImpl(3).m_bFlipH && dg.getShapeImpl(3).m_bFlipV);
        assertTrue(dg.getShapeImpl(7) instanceof C_2 && dg.getShapeImpl(5) instanceof BC);
    }

    @Test
    public void drawingsFailOutOfOrder() throws Exception {
        assertFails(() -> m_caller.readDrawing(new AI_2(m_caller), drawing()));
        AI_2 reader = new AI_2(m_caller);
        m_caller.readGroup(reader, group());
        assertFails(() -> m_caller.readDrawing(reader,
                container(0xF002, container(0xF003, container(0xF004)))));
        // A failed drawing leaves the reader with no current drawing.
        assertNull(reader.m_dg);
    }

    @Test
    public void aStreamInSmallChunksReadsAsTheWhole() throws Exception {
        String whole = describe(m_caller.read(group(), drawing()).getPatriarchGroupShape());
        // Chunks of 3, 7 and 11 bytes are each smaller than some record, so headers and bodies are
        // split across refills.
        for (int chunk = 3; chunk <= 11; chunk += 4) {
            Caller chunked = new Caller();
            chunked.m_chunk = chunk;
            II_2 dg = chunked.read(group(), drawing());
            assertEquals(whole, describe(dg.getPatriarchGroupShape()));
            assertEquals("hello", dg.getShapeImpl(0).getText());
            assertEquals(0x0000FF, dg.getShapeImpl(0).getInt((short) 448));
            assertArrayEquals(new byte[] {1, 2, 3}, ((KZ) dg.m_dgg.m_imageTable.getObject(0)).m_blip);
        }
    }

    @Test
    public void readsAGelFrame() throws Exception {
        GC properties = new GC();
        byte[] frame = opt(448, 0x0000FF, 896, "Frame");
        // A gel frame is a bare OPT record read into a property set, and its complex string
        // property comes back as text.
        new AI_2(m_caller).readGelFrame(properties, null, frame, 0, frame.length);
        assertEquals(0x0000FF, properties.getInt((short) 448));
        assertEquals("Frame", properties.getString((short) 896, null).toString());
    }

    @Test
    public void readsASelection() throws Exception {
        AI_2 reader = new AI_2(m_caller);
        PC selection = new PC();
        byte[] record = rec(0, 0, 0xF119, ints(2, 0x10001, 1026, 1025, 1099));
        reader.readSelection(selection, null, record, 0, record.length);
        // With no drawing read yet, no focus shape is found.
        assertNull(selection.D);
        m_caller.readGroup(reader, group());
        m_caller.readDrawing(reader, drawing());
        reader.readSelection(selection, null, record, 0, record.length);
        assertEquals(1, selection.Z);
        assertEquals(1026, selection.D.getID());
        // The selected list holds one shape. 1099 names no shape in the drawing.
        assertEquals(1, selection.B.getSize());
        record = rec(0, 0, 0xF119, ints(2, 0, 1099, 1099, 1028));
        reader.readSelection(selection, null, record, 0, record.length);
        // The focus ID 1099 names no shape, and the focus read is 1028, the last listed ID.
        assertEquals(1028, selection.D.getID());
    }

    @Test
    public void recoverySkipsTheStoredShapeIDs() throws Exception {
        Caller.Recovering recovering = new Caller.Recovering();
        AI_2 reader = new AI_2(recovering);
        X_2 dgg = recovering.readGroup(reader, group());
        // Only a caller that implements R.HI is handed the RunawaySpids cookie. With it set, the
        // stored spidMax and clusters are skipped.
        assertTrue(recovering.m_cookie instanceof LI.RunawaySpids);
        assertEquals(0, dgg.Z);
        assertTrue(dgg.m_clusters.isEmpty());
        II_2 dg = recovering.readDrawing(reader, drawing());
        assertNull(dg.getHandleFactory().getHandleFactory().getResolved());
        // Recovery changes only the ID bookkeeping. The shape tree reads exactly as a normal read
        // does.
        assertEquals(describe(m_caller.read(group(), drawing()).getPatriarchGroupShape()),
                describe(dg.getPatriarchGroupShape()));
        assertNull(m_caller.m_cookie);
    }

    interface Read {
        void run() throws Exception;
    }

    /**
     * Only RC counts as the expected failure. Any other exception propagates and fails the test.
     */
    static void assertFails(Read read) throws Exception {
        try {
            read.run();
            fail("read");
        } catch (RC expected) {
        }
    }
}
