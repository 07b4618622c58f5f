package S;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' caller of AI_2: a record source over a byte array, fed whole or in chunks, that makes
 * the drawings, holds the palette, reads the client records and notes what the library tells it.
 */
class Caller implements EI, W_2, ZZ {
    static final int[] PALETTE = {0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF};

    int m_chunk; // bytes a refill gives; 0 feeds the whole stream at once
    boolean m_refuse; // checkAllowChanges refuses
    YC m_unselectable;
    Object m_cookie;
    final List<II_2> m_drawings = new ArrayList<>();
    final StringBuilder m_log = new StringBuilder();
    private byte[] m_data;
    private byte[] m_buffer;
    private int m_fed;

    X_2 readGroup(AI_2 reader, byte[] data) throws Exception {
        X_2 dgg = new X_2(new CI.IC(1415342), this);
        int end = start(data);
        reader.read(dgg, "group", m_buffer, 0, end);
        return dgg;
    }

    II_2 readDrawing(AI_2 reader, byte[] data) throws Exception {
        int end = start(data);
        return reader.readDrawing("drawing", this, m_buffer, 0, end);
    }

    // The drawing group and the drawing of the given streams, read by one reader.
    II_2 read(byte[] group, byte[] drawing) throws Exception {
        AI_2 reader = new AI_2(this);
        readGroup(reader, group);
        return readDrawing(reader, drawing);
    }

    private int start(byte[] data) throws EOFException {
        m_data = data;
        m_fed = 0;
        m_buffer = new byte[m_chunk > 0 ? m_chunk : data.length];
        return getMoreBytes(null);
    }

    public int getMoreBytes(Object context) throws EOFException {
        int n = Math.min(m_buffer.length, m_data.length - m_fed);
        if (n == 0) throw new EOFException();
        System.arraycopy(m_data, m_fed, m_buffer, 0, n);
        m_fed += n;
        return n;
    }

    public void readClientTextbox(Object context, YC sp, byte[] buf, int offset, int len) {
        sp.m_ct = new Textbox(new String(buf, offset, len, StandardCharsets.UTF_8));
    }

    public A_2 readClientAnchor(Object context, byte[] buf, int offset, int len) {
        ByteBuffer bb = N.Z_2.wrap(buf);
        bb.position(offset);
        return new Anchor(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt());
    }

    // Client data 0 drops the shape, 2 replaces it by a stub, any other is kept as the shape's data.
    public YC readClientData(Object context, YC sp, byte[] buf, int offset, int len) {
        if (buf[offset] == 0) return null;
        if (buf[offset] == 2) return new UI.Stub(sp.m_dg, sp.getID(), sp.getParentGroupShape(), null);
        sp.m_cd = new Data(buf[offset]);
        return sp;
    }

    public void initDrawingClient(W_2 factory, II_2 dg) {
        m_drawings.add(dg);
    }

    public Object getFileRecoveryCookie() {
        return m_cookie;
    }

    public II_2 createDrawing(X_2 dgg, int dgid, CI.XD context) {
        return new II_2(dgg, dgid, context);
    }

    public int[] getPalette() {
        return PALETTE;
    }

    public void checkAllowChanges(YC sp) throws CI.D_2 {
        if (m_refuse) throw new CI.D_2();
    }

    public void onPlacingShape(YC sp) {
        m_log.append("placing ");
    }

    public void onPlacedShape(YC sp) {
        m_log.append("placed ");
    }

    // The shape anchor is a copy of the client anchor; only such a copy converts back.
    public UC getShapeAnchor(A_2 clientAnchor) {
        return (Anchor) clientAnchor.clone(null);
    }

    public A_2 getClientAnchor(A_2 clientAnchor, UC shapeAnchor) throws QC {
        if (!(shapeAnchor instanceof Anchor)) throw new QC();
        return (Anchor) shapeAnchor;
    }

    // A cell is 100 by 10 EMUs.
    public void getSizeEMUs(A_2 clientAnchor, O.MI result) {
        Anchor a = (Anchor) clientAnchor;
        result.m_width = (a.m_col2 - a.m_col1) * 100;
        result.m_height = (a.m_row2 - a.m_row1) * 10;
    }

    public R.YC createClientTextbox() {
        m_log.append("textbox ");
        return new Textbox("");
    }

    public void checkAllowSelection(YC sp, short selectionType) throws CI.KF {
        if (sp == m_unselectable) throw new CI.KF();
    }

    /**
     * A source that keeps the recovery cookie its reader makes.
     */
    static class Recovering extends Caller implements R.HI {
        public void setFileRecoveryCookie(Object cookie) {
            m_cookie = cookie;
        }
    }

    /**
     * A client anchor over a range of cells.
     */
    static class Anchor extends CI.X_2 implements A_2, UC {
        int m_col1, m_row1, m_col2, m_row2;

        Anchor(int col1, int row1, int col2, int row2) {
            m_col1 = col1;
            m_row1 = row1;
            m_col2 = col2;
            m_row2 = row2;
        }

        public void union(A_2 other) {
            Anchor a = (Anchor) other;
            m_col1 = Math.min(m_col1, a.m_col1);
            m_row1 = Math.min(m_row1, a.m_row1);
            m_col2 = Math.max(m_col2, a.m_col2);
            m_row2 = Math.max(m_row2, a.m_row2);
        }

        protected CI.NB newInstance(CI.SI_2 context) {
            return new Anchor(0, 0, 0, 0);
        }

        protected void copy(CI.X_2 src, CI.SI_2 context) {
            Anchor a = (Anchor) src;
            m_col1 = a.m_col1;
            m_row1 = a.m_row1;
            m_col2 = a.m_col2;
            m_row2 = a.m_row2;
        }

        public String toString() {
            return m_col1 + "," + m_row1 + ":" + m_col2 + "," + m_row2;
        }
    }

    static class Textbox extends R.YC {
        String m_text;
        boolean m_bFontsUsed;

        Textbox(String text) {
            m_text = text;
        }

        public String getText() {
            return m_text;
        }

        public void setText(String text) {
            m_text = text;
        }

        public void setFontsAsUsed() {
            m_bFontsUsed = true;
        }

        protected CI.NB newInstance(CI.SI_2 context) {
            return new Textbox(null);
        }

        protected void copy(CI.X_2 src, CI.SI_2 context) {
            m_text = ((Textbox) src).m_text;
        }
    }

    static class Data extends R.XC {
        byte m_value;

        Data(byte value) {
            m_value = value;
        }

        protected CI.NB newInstance(CI.SI_2 context) {
            return new Data((byte) 0);
        }

        protected void copy(CI.X_2 src, CI.SI_2 context) {
            m_value = ((Data) src).m_value;
        }
    }

    // A record: version, instance and type in its header, then the parts.
    static byte[] rec(int version, int instance, int type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        ByteBuffer bb = N.Z_2.wrap(new byte[8 + body.size()]);
        bb.putShort((short) (version | instance << 4)).putShort((short) type).putInt(body.size());
        return bb.put(body.toByteArray()).array();
    }

    static byte[] container(int type, byte[]... children) {
        return rec(15, 0, type, children);
    }

    static byte[] ints(int... values) {
        ByteBuffer bb = N.Z_2.wrap(new byte[4 * values.length]);
        for (int value : values) bb.putInt(value);
        return bb.array();
    }

    static byte[] shorts(int... values) {
        ByteBuffer bb = N.Z_2.wrap(new byte[2 * values.length]);
        for (int value : values) bb.putShort((short) value);
        return bb.array();
    }

    // An OPT record of property ID and value pairs; a String value is complex, in UTF-16LE.
    static byte[] opt(Object... props) {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        ByteArrayOutputStream complex = new ByteArrayOutputStream();
        for (int i = 0; i < props.length; i += 2) {
            int pid = (Integer) props[i];
            if (props[i + 1] instanceof String) {
                byte[] data = (props[i + 1] + "\0").getBytes(StandardCharsets.UTF_16LE);
                table.writeBytes(shorts(pid | 0x8000));
                table.writeBytes(ints(data.length));
                complex.writeBytes(data);
            } else {
                table.writeBytes(shorts(pid));
                table.writeBytes(ints((Integer) props[i + 1]));
            }
        }
        return rec(3, props.length / 2, 0xF00B, table.toByteArray(), complex.toByteArray());
    }

    // A shape container: the shape record of the type, ID and flags, then the records.
    static byte[] shape(int type, int spid, int flags, byte[]... records) {
        byte[][] all = new byte[records.length + 1][];
        all[0] = rec(2, type, 0xF00A, ints(spid, flags));
        System.arraycopy(records, 0, all, 1, records.length);
        return container(0xF004, all);
    }

    static byte[] clientAnchor(int col1, int row1, int col2, int row2) {
        return rec(0, 0, 0xF010, ints(col1, row1, col2, row2));
    }

    static byte[] clientData(int value) {
        return rec(0, 0, 0xF011, new byte[] {(byte) value});
    }

    /**
     * A drawing group: spidMax 1028, one cluster of drawing 1 from 1024 with 5 IDs used; a blip
     * store with a named PNG entry and one not embedded; three MRU colours.
     */
    static byte[] group() {
        byte[] name = "logo\0".getBytes(StandardCharsets.UTF_16LE);
        byte[] png = rec(0, 0x6E0, 0xF01E, new byte[16], new byte[] {(byte) 0xFF, 1, 2, 3});
        byte[] bse = rec(2, 6, 0xF007, new byte[] {6, 6}, uid(7), shorts(0xFF), ints(png.length, 1, 0),
                new byte[] {0, (byte) name.length, 0, 0}, name, png);
        byte[] bseLost = rec(2, 5, 0xF007, new byte[] {5, 5}, uid(9), shorts(0xFF), ints(0, 1, 0),
                new byte[] {0, 0, 0, 0});
        return container(0xF000, rec(0, 0, 0xF006, ints(1028, 2, 5, 1), ints(1, 5)),
                rec(15, 2, 0xF001, bse, bseLost),
                rec(0, 3, 0xF11A, ints(0x0000FF, 0x00FF00, 0xFF0000)));
    }

    private static byte[] uid(int first) {
        byte[] uid = new byte[16];
        uid[0] = (byte) first;
        return uid;
    }

    /**
     * A drawing of drawing ID 1 with spidMax 1028: its patriarch 1024 holds a rectangle 1025
     * named "Box" at 90 degrees with fill and line colours, a text box record, a client anchor and
     * client data; a line 1026 with line properties, not transformable, hit as filled, using its
     * fill, line and arrow formats; and a group 1027 holding an oval 1028 with a child anchor.
     */
    static byte[] drawing() {
        return drawing(
                shape(1, 1025, 0xA00, opt(4, 90 << 16, 385, 0x08000002, 448, 0x0000FF, 896, "Box"),
                        rec(0, 0, 0xF00D, "hello".getBytes(StandardCharsets.UTF_8)),
                        clientAnchor(1, 2, 3, 4), clientData(1)),
                shape(20, 1026, 0xA00, clientAnchor(0, 0, 2, 2), opt(127, 0x100, 383, 0x9, 447, 0x10,
                        448, 0x08000002, 449, 0x10000, 459, 12700, 462, 3, 464, 1, 465, 2, 470, 2, 471, 1, 511, 0x18)),
                container(0xF003,
                        container(0xF004, rec(1, 0, 0xF009, ints(0, 0, 100, 100)),
                                rec(2, 0, 0xF00A, ints(1027, 0x203)), clientAnchor(4, 4, 6, 6)),
                        shape(3, 1028, 0xA02, rec(0, 0, 0xF00F, ints(10, 20, 30, 40)))));
    }

    // A drawing of drawing ID 1 with spidMax 1028 and regroup items (3, 2) and (7, 0), holding the shapes.
    static byte[] drawing(byte[]... shapes) {
        byte[][] children = new byte[shapes.length + 1][];
        children[0] = container(0xF004, rec(1, 0, 0xF009, ints(0, 0, 0, 0)), rec(2, 0, 0xF00A, ints(1024, 5)));
        System.arraycopy(shapes, 0, children, 1, shapes.length);
        return container(0xF002, rec(0, 1, 0xF008, ints(5, 1028)), rec(0, 2, 0xF118, shorts(3, 2, 7, 0)),
                container(0xF003, children));
    }
}
