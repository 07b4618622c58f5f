package R;

/**
 * The client's textbox of a shape, handed in by the caller.
 */
public abstract class YC extends CI.X_2 {
    public abstract String getText();

    public abstract void setText(String text);

    public abstract void setFontsAsUsed();
}
