package CI;

public class MS extends NS {
    
    @Override
    protected void Z() {
        I('\u0000', '\u036f', "");
        I('\u1E00', '\u1Eff', "");

        I('\u2000', '\u267F', "");
        I('\u2700', '\u27BF', "");
        I('\u2800', '\u28FF', "");

        I('\uFB00', '\uFB4F', "");

        I('\uFE20', '\uFE2F', "");
        I('\uFE50', '\uFE6F', "");
        I('\uFF00', '\uFFEF', "");
        
        I("");

        Z("");
    }
    
    public static MS getWeightTable(IC ctx) {
        return getWeightTable(ctx, ctx != null ? ctx.getUILocale() : 0);
    }

    public static MS getWeightTable(IC ctx, int locale) {
        if (locale == 0)
            locale = FB.getDefault();
        
        // Non-regional locales fall back to a fixed default locale
        if (!FB.isKindOfRegionalLocale(locale))
            locale = 1415342;
        
        MS wt = null;
        
        SB localeObject = ctx != null ? ctx.getLocaleObj(getObjType(), locale, locale) : null;
        
        if (localeObject == null) {
            try {
                wt = (MS) Z.createLocalizedInstance(MS.class, locale);
            } catch (Throwable e) {
                wt = new MS();
            }
            
            wt.init(locale);
            
            if (ctx != null)
                ctx.addLocaleObj(wt);
        } else {
            wt = (MS) localeObject;
        }
        
        return wt;
    }
}
