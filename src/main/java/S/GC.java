package S;

import CI.NB;
import CI.R_2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A property table (OPT): values by property ID. A simple value is an int, a complex one its
 * bytes, but the name (896) is a string. An absent property reads 0, false or "".
 */
public class GC extends CI.X_2 {
    private HashMap<Integer, Object> m_props = new HashMap<>();

    public GC() {
    }

    protected GC(GC src, CI.SI_2 context) {
    }

    /**
     * Reads count entries of a 2-byte ID (property ID in the low 14 bits, 0x8000 for complex) and
     * a 4-byte value; the complex data follows the table in entry order, each as long as its
     * value.
     */
    public void I(ByteBuffer bb, X_2 dgg, int count) {
        int[] opids = new int[count];
        for (int i = 0; i < count; i++) {
            opids[i] = bb.getShort() & 0xFFFF;
            m_props.put(opids[i] & 0x3FFF, bb.getInt());
        }
        for (int opid : opids) {
            if ((opid & 0x8000) == 0) continue;
            int pid = opid & 0x3FFF;
            byte[] data = new byte[(Integer) m_props.get(pid)];
            bb.get(data);
            if (pid == 896) {
                String name = new String(data, StandardCharsets.UTF_16LE);
                m_props.put(pid, name.indexOf(0) < 0 ? name : name.substring(0, name.indexOf(0)));
            } else {
                m_props.put(pid, data);
            }
        }
    }

    public int getInt(short pid) {
        Object value = m_props.get((int) pid);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putInt(short pid, int value) {
        m_props.put((int) pid, value);
    }

    // The value is stored as 16.16 fixed point.
    public double getDouble(short pid) {
        return getInt(pid) / 65536.0;
    }

    public void putDouble(short pid, double value) {
        putInt(pid, (int) Math.round(value * 65536));
    }

    // Bit (pid | 0x3F) - pid of the property pid | 0x3F.
    public boolean getBool(short pid) {
        int set = pid | 0x3F;
        return (getInt((short) set) >> (set - pid) & 1) != 0;
    }

    // Appends the string value to buffer, or to a new buffer when it is null.
    public R_2 getString(short pid, R_2 buffer) {
        if (buffer == null) buffer = new R_2();
        Object value = m_props.get((int) pid);
        return value instanceof String ? buffer.append((String) value) : buffer;
    }

    public void putString(short pid, String value) {
        m_props.put((int) pid, value);
    }

    // A plain table has nothing to redraw.
    public void invalidate() {
    }

    // The shape this table stands in for: a plain table stands in for none.
    GC getRealShape() {
        return null;
    }

    protected NB newInstance(CI.SI_2 context) {
        return new GC(this, context);
    }

    protected void copy(CI.X_2 src, CI.SI_2 context) {
        m_props = new HashMap<>(((GC) src).m_props);
    }
}
