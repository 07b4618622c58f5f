/*
 * Adds index-based helpers to ArrayList, each a direct call to a list method.
 */
package CI;

/**
 * A vector of objects.
 */
public class OB extends java.util.ArrayList<Object> {
    public void preAllocate(int size) {
        ensureCapacity(size);
    }

    public int getSize() {
        return size();
    }

    public Object getObject(int index) {
        return get(index);
    }

    /**
     * Removes count items starting at index; a range past the end throws.
     */
    public void delete(int index, int count) {
        removeRange(index, index + count);
    }
}
