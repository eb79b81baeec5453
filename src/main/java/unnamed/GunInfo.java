package unnamed;

/** The gun table: each gun type fires the bullet of the same number. */
public class GunInfo {

    /** Bullets that fire twice, so they take a second charge phase. */
    private static final byte[] DOUBLE_SHOTS = {1, 7};

    public static byte bulletOf(int gunType) {
        // Gun type n fires bullet n; the cast keeps only the low byte, so 300 gives 44.
        return (byte) gunType;
    }

    public static boolean isDoubleShot(int bullet) {
        for (int i = 0; i < DOUBLE_SHOTS.length; i++) {
            if (DOUBLE_SHOTS[i] == bullet) {
                return true;
            }
        }
        return false;
    }
}
