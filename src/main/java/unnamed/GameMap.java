package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map: its size, its ground and its water. The ground is a line through corner points from
 * left to right; two corners at one x make a wall. Off the map nothing is solid.
 */
public class GameMap {

    public static int width;
    public static int height;
    public static boolean hasWater;
    private static int waterY;
    private static int[] groundY;

    /**
     * data (the map file's numbers): width, height, the water line's y (0 for no water), then
     * x and y of each corner of the ground.
     */
    public GameMap(int[] data) {
        width = data[0];
        height = data[1];
        waterY = data[2];
        hasWater = waterY > 0;
        // A column that no segment reaches stays at height, so nothing in it is solid.
        groundY = new int[width];
        for (int x = 0; x < width; x++) {
            groundY[x] = height;
        }
        // Consecutive segments share a corner: corners 1 to 2, then 2 to 3, and so on. A trailing
        // odd number is ignored.
        for (int i = 3; i + 3 < data.length; i += 2) {
            int x1 = data[i];
            int y1 = data[i + 1];
            int x2 = data[i + 2];
            int y2 = data[i + 3];
            // Clipped to the map. A segment with x2 below x1 sets nothing.
            for (int x = Math.max(x1, 0); x <= x2 && x < width; x++) {
                // For example, corners (0, 100) and (10, 150) give y 125 at x 5. Equal x gives y2,
                // and a column shared by two segments takes the later one's value.
                groundY[x] = x2 == x1 ? y2 : y1 + (y2 - y1) * (x - x1) / (x2 - x1);
            }
        }
    }

    public boolean isSolid(int x, int y) {
        return x >= 0 && x < width && y >= groundY[x] && y < height;
    }

    /** Whether (x, y) is in the water; if so a splash of effect type mode shows at the surface. */
    public static boolean checkWater(int x, int y, byte mode) {
        if (y < waterY) {
            return false;
        }
        // Each call that finds water adds a splash, so a caller should test once per entry.
        GameScreen.effects.add(x, waterY, mode);
        return true;
    }

    /** Draws the water, then the ground, of the columns from x to x + w. */
    void paint(Graphics g, int x, int w) {
        if (hasWater) {
            g.setColor(0x3060c0);
            g.fillRect(x, waterY, w, height - waterY);
        }
        g.setColor(0x806040);
        for (int i = Math.max(x, 0); i < x + w && i < width; i++) {
            g.drawLine(i, groundY[i], i, height - 1);
        }
    }
}
