package S;

/**
 * A selection: its type, the focus shape and the selected shapes.
 */
public class PC {
    public short Z;
    public YC D;
    public CI.OB B = new CI.OB();
    public boolean I;
}
