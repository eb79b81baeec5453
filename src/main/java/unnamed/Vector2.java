package unnamed;

/** A step vector in pixels. */
public class Vector2 {

    /**
     * Public and mutable, so everyone holding one instance sees the others' changes.
     */
    public int x;
    public int y;

    public Vector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
