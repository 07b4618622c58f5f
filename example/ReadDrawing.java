/*
 * Builds a drawing group and a drawing as nested OfficeArt records in memory, then hands both to
 * AI_2 with itself as the client. It prints the image table and the drawing-group counters, then
 * walks the shape tree from the patriarch. It also answers the reader's callbacks: the whole
 * stream is already in the buffer, client anchors become Cells, and every shape is kept.
 */
import S.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Plays the library's caller: writes a drawing group and a drawing as OfficeArt records, reads
 * them with AI_2 and prints the images and the shapes.
 */
public class ReadDrawing implements EI, W_2, ZZ {
    public static void main(String[] args) throws Exception {
        byte[] name = "logo\0".getBytes(StandardCharsets.UTF_16LE);
        // A 16-byte all-zero UID, then five data bytes; this whole record is embedded after the
        // name below.
        byte[] png = rec(0, 0x6E0, 0xF01E, new byte[16], new byte[] {(byte) 0xFF, (byte) 0x89, 'P', 'N', 'G'});
        // Version 15 marks a container whose body is the records listed inside it; the 0xF11A
        // record's instance 3 matches its three colours.
        byte[] group = rec(15, 0, 0xF000,
                rec(0, 0, 0xF006, ints(1028, 2, 5, 1, 1, 5)),
                rec(15, 1, 0xF001, rec(2, 6, 0xF007, new byte[] {6, 6}, new byte[18], ints(png.length, 1, 0),
                        new byte[] {0, (byte) name.length, 0, 0}, name, png)),
                rec(0, 3, 0xF11A, ints(0x0000FF, 0x00FF00, 0xFF0000)));
        // "Box" plus a NUL in UTF-16LE is 8 bytes, the length given to the complex property below.
        byte[] nameProperty = "Box\0".getBytes(StandardCharsets.UTF_16LE);
        // The property table's instance 2 gives two entries: ID 4 with 30<<16, which is 30.0 in
        // the 16.16 form GC.getDouble reads, and ID 0x8380, whose low 14 bits are 896 and whose
        // 0x8000 bit marks it complex, so its string follows the table. The 0xF010 bodies are four
        // ints in the order readClientAnchor reads them.
        byte[] drawing = rec(15, 0, 0xF002, rec(0, 1, 0xF008, ints(5, 1028)), rec(15, 0, 0xF003,
                rec(15, 0, 0xF004, rec(1, 0, 0xF009, ints(0, 0, 0, 0)), rec(2, 0, 0xF00A, ints(1024, 5))),
                rec(15, 0, 0xF004, rec(2, 1, 0xF00A, ints(1025, 0xA00)),
                        rec(3, 2, 0xF00B, new byte[] {4, 0}, ints(30 << 16), new byte[] {(byte) 0x80, (byte) 0x83},
                                ints(nameProperty.length), nameProperty),
                        rec(0, 0, 0xF010, ints(1, 1, 3, 4))),
                rec(15, 0, 0xF004, rec(2, 20, 0xF00A, ints(1026, 0xA00)), rec(0, 0, 0xF010, ints(0, 5, 4, 6))),
                rec(15, 0, 0xF003,
                        rec(15, 0, 0xF004, rec(1, 0, 0xF009, ints(0, 0, 1000, 1000)),
                                rec(2, 0, 0xF00A, ints(1027, 0x203)), rec(0, 0, 0xF010, ints(5, 1, 8, 4))),
                        rec(15, 0, 0xF004, rec(2, 3, 0xF00A, ints(1028, 0xA02)),
                                rec(0, 0, 0xF00F, ints(100, 100, 900, 500))))));

        ReadDrawing caller = new ReadDrawing();
        AI_2 reader = new AI_2(caller);
        // 1415342 is en_US in FB's locale encoding.
        X_2 dgg = new X_2(new CI.IC(1415342), caller);
        reader.read(dgg, null, group, 0, group.length);
        for (Object o : dgg.m_imageTable) {
            KZ image = (KZ) o;
            System.out.println("image " + image.m_name + ": " + image.m_format + ", " + image.m_blip.length + " bytes");
        }
        System.out.println("spidMax " + dgg.Z + ", MRU colours " + dgg.m_nMruColors);
        II_2 dg = reader.readDrawing(null, caller, drawing, 0, drawing.length);
        print(dg.getPatriarchGroupShape(), "");
    }

    static void print(YC sp, String indent) {
        O.QZ child = sp.getChildAnchorReadOnly();
        String anchor = child != null
                ? "child anchor (" + child.x1 + "," + child.y1 + ")-(" + child.x2 + "," + child.y2 + ")"
                : "client anchor " + sp.getClientAnchorReadOnly();
        // getRotation is taken as radians and rounded to whole degrees.
        System.out.println(indent + "shape " + sp.getID() + " type " + sp.getType() + " name '" + sp.getName(null)
                + "' rotation " + Math.round(Math.toDegrees(sp.getRotation())) + " in group "
                + (sp.isPatriarchGroup() ? "none" : "" + sp.getParentGroupShape().getID()) + ", " + anchor);
        // Only groups have children; each level adds two spaces of indent.
        if (sp instanceof BZ) {
            for (Object o : ((BZ) sp).m_shapes) print((YC) o, indent + "  ");
        }
    }

    // A record: version, instance and type in its header, then the parts.
    static byte[] rec(int version, int instance, int type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        ByteBuffer bb = N.Z_2.wrap(new byte[8 + body.size()]);
        // Instance is shifted 4 bits above the version, so a version above 15 would spill into it;
        // for example version 2 and instance 6 give 0x62.
        bb.putShort((short) (version | instance << 4)).putShort((short) type).putInt(body.size());
        return bb.put(body.toByteArray()).array();
    }

    /**
     * Four little-endian bytes per value, for example ints(5, 1028) gives 8 bytes.
     */
    static byte[] ints(int... values) {
        ByteBuffer bb = N.Z_2.wrap(new byte[4 * values.length]);
        for (int value : values) bb.putInt(value);
        return bb.array();
    }

    // The whole stream is in the buffer from the start.
    public int getMoreBytes(Object context) throws Exception {
        // The reader asking for more bytes means it ran past the end, which is reported as
        // EOFException.
        throw new java.io.EOFException();
    }

    public void readClientTextbox(Object context, YC sp, byte[] buf, int offset, int len) {
    }

    // A client anchor record holds the first and last column and row.
    public A_2 readClientAnchor(Object context, byte[] buf, int offset, int len) {
        // len is ignored; at least 16 bytes must follow offset.
        ByteBuffer bb = N.Z_2.wrap(buf);
        bb.position(offset);
        return new Cells(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt());
    }

    public YC readClientData(Object context, YC sp, byte[] buf, int offset, int len) {
        // Returning sp unchanged keeps every shape.
        return sp;
    }

    public void initDrawingClient(W_2 factory, II_2 dg) {
    }

    public Object getFileRecoveryCookie() {
        return null;
    }

    public II_2 createDrawing(X_2 dgg, int dgid, CI.XD context) {
        return new II_2(dgg, dgid, context);
    }

    public int[] getPalette() {
        return new int[] {0x000000, 0xFFFFFF, 0xFF0000};
    }

    public void checkAllowChanges(YC sp) {
    }

    public void onPlacingShape(YC sp) {
    }

    public void onPlacedShape(YC sp) {
    }

    public UC getShapeAnchor(A_2 clientAnchor) {
        return null;
    }

    public A_2 getClientAnchor(A_2 clientAnchor, UC shapeAnchor) throws QC {
        // Every request to turn a shape anchor back into a client anchor is refused.
        throw new QC();
    }

    public void getSizeEMUs(A_2 clientAnchor, O.MI result) {
    }

    public R.YC createClientTextbox() {
        return null;
    }

    public void checkAllowSelection(YC sp, short selectionType) {
    }

    /**
     * A client anchor over a range of cells.
     */
    static class Cells extends CI.X_2 implements A_2 {
        int m_col1, m_row1, m_col2, m_row2;

        Cells(int col1, int row1, int col2, int row2) {
            m_col1 = col1;
            m_row1 = row1;
            m_col2 = col2;
            m_row2 = row2;
        }

        /**
         * Grows this range to cover both; other must be a Cells, or the cast throws. For example,
         * columns 1-3 joined with 0-5 give 0-5.
         */
        public void union(A_2 other) {
            Cells c = (Cells) other;
            m_col1 = Math.min(m_col1, c.m_col1);
            m_row1 = Math.min(m_row1, c.m_row1);
            m_col2 = Math.max(m_col2, c.m_col2);
            m_row2 = Math.max(m_row2, c.m_row2);
        }

        protected CI.NB newInstance(CI.SI_2 context) {
            // Zeros are placeholders; clone fills them through copy.
            return new Cells(0, 0, 0, 0);
        }

        protected void copy(CI.X_2 src, CI.SI_2 context) {
            Cells c = (Cells) src;
            m_col1 = c.m_col1;
            m_row1 = c.m_row1;
            m_col2 = c.m_col2;
            m_row2 = c.m_row2;
        }

        public String toString() {
            // For example, Cells(1, 1, 3, 4) prints "columns 1-3, rows 1-4".
            return "columns " + m_col1 + "-" + m_col2 + ", rows " + m_row1 + "-" + m_row2;
        }
    }
}
