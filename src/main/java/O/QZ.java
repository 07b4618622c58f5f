package O;

import CI.NB;
import CI.SI_2;

/**
 * A rectangle given by two corners, as a child anchor in its group's coordinate space.
 */
public class QZ extends CI.X_2 {
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public QZ() {
    }

    public QZ(int x1, int y1, int x2, int y2) {
        set(x1, y1, x2, y2);
    }

    public void set(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void copy(QZ src) {
        set(src.x1, src.y1, src.x2, src.y2);
    }

    protected NB newInstance(SI_2 context) {
        return new QZ();
    }

    protected void copy(CI.X_2 src, SI_2 context) {
        copy((QZ) src);
    }
}
