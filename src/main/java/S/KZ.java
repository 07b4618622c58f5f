package S;

import CI.IC;
import CI.UZ;

/**
 * One image of the blip store.
 */
public class KZ {
    // The format of an entry whose image is not stored in the blip store.
    public static G.S_2 eFormatError = SI_2.s_imageFormats[0];

    public final byte[] m_blip;
    public final G.S_2 m_format;
    public final String m_name;
    public final short m_tag;
    public final int m_oid;
    public final UZ m_uid;
    public final UZ m_uidOriginal;
    public final boolean m_bSRGB;
    public final IC m_group;
    public final char m_transparency;

    public KZ(byte[] blip, G.S_2 format, String name, short tag, int oid, UZ uid, UZ uidOriginal,
              boolean useSRGB, IC group, char transparency) {
        m_blip = blip;
        m_format = format;
        m_name = name;
        m_tag = tag;
        m_oid = oid;
        m_uid = uid;
        m_uidOriginal = uidOriginal;
        m_bSRGB = useSRGB;
        m_group = group;
        m_transparency = transparency;
    }

    public static boolean isFormatMetafile(G.S_2 format) {
        return format.m_bMetafile;
    }
}
