package S;

import CI.KF;
import CI.NB;

/**
 * Shape type lookup, copy helpers and OfficeArt colours. An OfficeArt colour with the top byte 8
 * is the palette index in its low bytes; one with the top byte 0 holds R, G and B from the low
 * byte up; any other is not a colour.
 */
public class EZ {
    public static JI_2 getEShape(short type) throws KF {
        JI_2 eShape = JI_2.s_shapes.get(type);
        if (eShape == null) throw new KF("no shape type " + type);
        return eShape;
    }

    // The copy of o in the context, or o itself.
    public static Object getDstCopy(Object o, CI.SI_2 context) {
        return context != null && context.containsKey(o) ? context.get(o) : o;
    }

    public static Object newInstance(Object o, CI.SI_2 context) {
        return clone((NB) o, context);
    }

    public static Object clone(NB o, CI.SI_2 context) {
        return o == null ? null : o.clone(context);
    }

    // The copy of o already in the context, else a new clone.
    public static Object makeClone(Object o, CI.SI_2 context) {
        return context != null && context.containsKey(o) ? context.get(o) : clone((NB) o, context);
    }

    public static int getRGB(ZZ client, int mso, int dflt) {
        return getRGB(client.getPalette(), mso, dflt);
    }

    // The RGB of an OfficeArt colour; dflt when it is not a colour or its index is off the palette.
    public static int getRGB(int[] palette, int mso, int dflt) {
        switch (mso >>> 24) {
            case 0:
                return swapRedBlue(mso);
            case 8:
                int index = mso & 0xFFFFFF;
                return index < palette.length ? palette[index] : dflt;
            default:
                return dflt;
        }
    }

    // The palette index of an RGB in the palette, else the RGB itself.
    public static int getMsoColor(int[] palette, int rgb) {
        for (int i = 0; i < palette.length; i++) {
            if (palette[i] == rgb) return 0x08000000 | i;
        }
        return swapRedBlue(rgb & 0xFFFFFF);
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF) << 16 | color & 0xFF00 | color >> 16 & 0xFF;
    }
}
