package S;

import static S.Caller.*;
import static org.junit.Assert.*;

import CI.IC;
import CI.MS;
import java.util.Locale;
import org.junit.Test;

public class FormatTest {
    private final Caller m_caller = new Caller();

    @Test
    public void lineFormatIsASnapshot() throws Exception {
        II_2 dg = m_caller.read(group(), drawing());
        YC line = dg.getShapeImpl(1);
        YZ format = new YZ();
        format.set(new MB(dg.m_dgg), line);
        assertEquals(0xFFFF0000, format.getColor());
        assertEquals(20, format.getWidthTwips());
        assertEquals(1, format.getStartArrowhead());
        assertEquals(2, format.getEndArrowhead());
        assertEquals(3, format.getDashing());
        assertEquals(2, format.getJoinStyle());
        assertEquals(1, format.getEndCapStyle());
        assertFalse(format.isNull());
        line.setLineWidth(6350);
        line.putDouble((short) 449, 0.5);
        assertEquals(20, format.getWidthTwips());
        YZ copy = new YZ();
        copy.copy(format);
        assertEquals(format.getColor(), copy.getColor());
        format.set(new MB(dg.m_dgg), line);
        assertEquals(10, format.getWidthTwips());
        assertEquals(0x7FFF0000, format.getColor());
        format.set(new MB(dg.m_dgg), dg.getShapeImpl(0));
        assertTrue(format.isNull());
    }

    @Test
    public void weightTablesByContextAndLocale() {
        // fr_FR and fr as FB encodes them.
        int fr = 6 << 5 | 18, frFR = fr | fr << 11;
        IC context = new IC(frFR);
        MS table = MS.getWeightTable(context);
        assertEquals(frFR, table.getLocale());
        assertSame(table, MS.getWeightTable(context, frFR));
        assertEquals(1415342, MS.getWeightTable(context, fr).getLocale());
        assertEquals(11, table.m_entries.size());
        assertArrayEquals(new Object[] {'\u0000', '\u036f', ""}, (Object[]) table.m_entries.get(0));
        assertArrayEquals(new Object[] {'\uFF00', '\uFFEF', ""}, (Object[]) table.m_entries.get(8));
        assertEquals("", table.m_entries.get(10));
        Locale machine = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals(4 << 5 | 5 | (4 << 5 | 5) << 11, MS.getWeightTable(new IC(0)).getLocale());
        } finally {
            Locale.setDefault(machine);
        }
    }

    @Test
    public void newShapeIDsFollowTheDrawingsSpidMaxThenTakeANewCluster() throws Exception {
        II_2 dg = m_caller.read(group(), drawing());
        BZ group = (BZ) dg.getShapeImpl(2);
        YC oval = (YC) group.m_shapes.get(0);
        group.ungroupShapes(null);
        group = oval.regroupShapes(null);
        assertEquals(1029, group.getID());
        group.ungroupShapes(null);
        assertEquals(1030, oval.regroupShapes(null).getID());
        AI_2 reader = new AI_2(m_caller);
        m_caller.readGroup(reader, group());
        dg = m_caller.readDrawing(reader, container(0xF002, rec(0, 1, 0xF008, ints(1, 2047)), container(0xF003,
                container(0xF004, rec(1, 0, 0xF009, ints(0, 0, 0, 0)), rec(2, 0, 0xF00A, ints(1024, 5))))));
        assertEquals(2048, new BZ(dg).getID());
        assertSame(dg.getHandleFactory().getHandleFactory(), dg.m_dgg.m_clusters.get(2).m_hf);
        assertEquals(2049, new BZ(dg).getID());
    }
}
