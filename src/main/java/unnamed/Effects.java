package unnamed;

/** Starts effects on the map (GameScreen.effects) and hit marks (GameScreen.hitMarks). */
public class Effects {

    static final byte HIT_MARK = 6;
    static final byte BLAST = 7;

    public void add(int x, int y, byte type) {
        new Effect(x, y, type);
    }

    /** An effect thrown with a speed, that gravity pulls down. */
    public void addMoving(int x, int y, int vx, int vy, byte type) {
        Effect effect = new Effect(x, y, type);
        effect.vx = vx;
        effect.vy = vy;
        // Effect.update adds 1 to vy after each move.
        effect.gravity = 1;
    }

    /**
     * GameScreen.hitMarks is this same object, so hit marks join the same effect list.
     */
    public void show(int x, int y) {
        new Effect(x, y, HIT_MARK);
    }
}
