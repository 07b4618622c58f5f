package S;

/**
 * The image formats, by the btWin32 value of a blip store entry.
 */
public interface SI_2 {
    G.S_2[] s_imageFormats = {
        new G.S_2("error", false),
        new G.S_2("unknown", false),
        new G.S_2("EMF", true),
        new G.S_2("WMF", true),
        new G.S_2("PICT", true),
        new G.S_2("JPEG", false),
        new G.S_2("PNG", false),
        new G.S_2("DIB", false)
    };
}
