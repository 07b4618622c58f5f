/*
 * Snapshot of a shape's line settings. set() records the source, drops the cached client, and
 * copies 15 properties from a GC store into fields. The getters then return those values without
 * reading the store again. getColor combines the palette RGB with opacity in the top byte, and it
 * finds the client through source the first time and caches it.
 */
package S;

import CI.NB;

public class YZ extends O.Z_2
{
    private int lineColor;
    private int lineWidth;
    private int lineStyle;
    private int lineMiterLimit;
    int dashing;
    int endCapStyle;
    int joinStyle;
    private double opacity;
    private boolean lineEnabled;
    private int startArrowhead;
    private int startArrowWidth;
    private int startArrowLength;
    private int endArrowhead;
    private int endArrowWidth;
    private int endArrowLength;
    
    MB source;
    ZZ cachedClient; 
    
    @Override
    public int getColor()
    {
        return computeColor();
    }
    
    @Override
    public boolean isNull()
    {
        return !lineEnabled;
    }
    
    @Override
    public void copy( CI.X_2 src, CI.SI_2 context )
    {
        copy( (YZ) src );
    }
    
    @Override
    public NB newInstance( CI.SI_2 context )
    {
        return new YZ();
    }
    
    /**
     * source and cachedClient are shared by reference; every other field is a value copy.
     */
    public void copy( YZ src )
    {
        this.source = src.source;
        this.cachedClient = src.cachedClient;
        this.lineColor = src.lineColor;
        this.opacity = src.opacity;
        this.lineWidth = src.lineWidth;
        this.lineStyle = src.lineStyle;
        this.lineMiterLimit = src.lineMiterLimit;
        this.dashing = src.dashing;
        this.endCapStyle = src.endCapStyle;
        this.joinStyle = src.joinStyle;
        this.lineEnabled = src.lineEnabled;
        this.startArrowhead = src.startArrowhead;
        this.startArrowWidth = src.startArrowWidth;
        this.startArrowLength = src.startArrowLength;
        this.endArrowhead = src.endArrowhead;
        this.endArrowWidth = src.endArrowWidth;
        this.endArrowLength = src.endArrowLength;
    }
    
    public int getEndCapStyle()
    {
        return endCapStyle;
    }
    
    public int getDashing()
    {
        return dashing;
    }
    public int getJoinStyle()
    {
        return joinStyle;
    }
    public int getStyle()
    {
        return 0;
    }
    public int getWidthTwips()
    {
        // Integer division truncates; for example, 12700 / 635 = 20, and 1000 gives 1.
        return lineWidth / 635;
    }
    public int getEndArrowhead()
    {
        return endArrowhead;
    }
    public int getEndArrowWidth()
    {
        return endArrowWidth;
    }
    public int getEndArrowLength()
    {
        return endArrowLength;
    }
    public int getStartArrowhead()
    {
        return startArrowhead;
    }
    public int getStartArrowWidth()
    {
        return startArrowWidth;
    }
    public int getStartArrowLength()
    {
        return startArrowLength;
    }
    public boolean isArrowheads()
    {
        // True when either end has a nonzero arrowhead type.
        return startArrowhead != 0 || endArrowhead != 0;
    }

    private final int computeColor()
    {
        // Opacity is scaled to 0–255 and truncated into the top byte. For example, 0.5 gives 127,
        // so 0x7F000000 is ORed with the RGB, and 1.0 gives 0xFF000000, a negative int.
        return
        (
            EZ.getRGB( getClient(), lineColor, 0xffffff ) |
            (((int)(opacity*255))<<24)
        );
    }
    
    public void set( MB source, GC properties )
    {
        this.source = source;
        // Cleared so that getClient reads the new source again.
        cachedClient = null;
        copy( properties );
    }
    
    private void copy( GC shapeProperties )
    {
        // Opacity is read as a double and line enabled as a boolean; every other value is an int
        // property.
        this.lineColor = shapeProperties.getInt( (short) 448 );
        this.lineWidth = shapeProperties.getInt( (short) 459 );
        this.lineStyle = shapeProperties.getInt( (short) 452 );
        this.lineMiterLimit = shapeProperties.getInt( (short) 461 );
        this.dashing = shapeProperties.getInt( (short) 462 );
        this.endCapStyle = shapeProperties.getInt( (short) 471 );
        this.joinStyle = shapeProperties.getInt( (short) 470 );
        this.opacity = shapeProperties.getDouble( (short) 449 );
        this.lineEnabled = shapeProperties.getBool( (short) 508 );
        this.startArrowhead = shapeProperties.getInt( (short) 464 );
        this.startArrowWidth = shapeProperties.getInt( (short) 466 );
        this.startArrowLength = shapeProperties.getInt( (short) 467 );
        this.endArrowhead = shapeProperties.getInt( (short) 465 );
        this.endArrowWidth = shapeProperties.getInt( (short) 468 );
        this.endArrowLength = shapeProperties.getInt( (short) 469 );
    }
    
    /**
     * Reads source.Z.m_client once, then returns the cached value until set() clears it.
     */
    private final ZZ getClient()
    {
        if( cachedClient != null )
            return cachedClient;
        return cachedClient = source.Z.m_client;
    }
}
