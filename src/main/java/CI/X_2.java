package CI;

/**
 * Base of every copyable: clone makes the new instance, registers it in the context and then
 * copies the source into it, so references back to the source resolve to the copy.
 */
public abstract class X_2 implements NB {
    protected abstract NB newInstance(SI_2 context);

    protected abstract void copy(X_2 src, SI_2 context);

    public Object clone(SI_2 context) {
        NB dst = newInstance(context);
        if (context != null) context.put(this, dst);
        dst.copy(this, context);
        return dst;
    }

    public void copy(NB src, SI_2 context) {
        copy((X_2) src, context);
    }

    /**
     * The copy of this in the context, or this when it has none.
     */
    public Object getDstCopy(SI_2 context) {
        return context != null && context.containsKey(this) ? context.get(this) : this;
    }
}
