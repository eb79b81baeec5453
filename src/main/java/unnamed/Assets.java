package unnamed;

import javax.microedition.lcdui.Image;

/** Images shared by several classes, loaded before Actor is first touched. */
public class Assets {

    public static Image auraImage;

    /**
     * Where (x2, y2) lies around (x, y) on the screen: 0 above right, 1 above left, 2 below left,
     * 3 below right.
     */
    public static int quadrant(int x, int y, int x2, int y2) {
        // A point on the same row counts as below and one in the same column as right, so (x, y)
        // itself gives 3.
        if (y2 < y) {
            return x2 >= x ? 0 : 1;
        }
        return x2 < x ? 2 : 3;
    }
}
