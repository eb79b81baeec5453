package unnamed;

import java.util.Random;

/**
 * Logging, fixed-point trig in degrees (scaled by 1024, y up) and random numbers.
 */
public class Util {

    private static final Random random = new Random();

    public static void log(String text) {
        System.out.println(text);
    }

    /** Takes any angle, negative or above 359. */
    public static int cos(int angle) {
        // Rounds half up, e.g. cos(60) gives 512 and cos(90) gives 0.
        return (int) Math.floor(Math.cos(Math.toRadians(angle)) * 1024 + 0.5);
    }

    public static int sin(int angle) {
        return (int) Math.floor(Math.sin(Math.toRadians(angle)) * 1024 + 0.5);
    }

    public static int normalizeAngle(int angle) {
        // Java's % keeps the sign of angle, so -30 stays -30 here and then becomes 330.
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * The direction of (dx, dy), y up, in 0..359. CLDC has no atan, so this picks the whole
     * degree whose unit vector lies closest to it.
     */
    public static int angleOf(int dx, int dy) {
        // (0, 0) gives 0. Every dot is 0, and only a strictly larger dot replaces the best, so
        // ties keep the lower angle.
        int best = 0;
        double bestDot = -Double.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            double dot = dx * Math.cos(Math.toRadians(a)) + dy * Math.sin(Math.toRadians(a));
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    /** A number in [0, n). */
    public static int random(int n) {
        // n must be positive, or nextInt throws.
        return random.nextInt(n);
    }

    /** A number in [from, to], both ends included. */
    public static int randomRange(int from, int to) {
        // to below from gives a bound of 0 or less, which throws.
        return from + random(to - from + 1);
    }
}
