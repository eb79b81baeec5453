/*
 * Draws the charge and aim bars of the actor whose turn it is while charging is set, and the three
 * touch buttons when touch mode is on. start and resetPower set and clear one static flag, so
 * every instance shares it. Bar lengths scale chargeTime and aimTime against MAX_CHARGE.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen controls: the power bar (GameScreen.powerBar) and, in touch mode, the walk and
 * fire buttons with their hints.
 */
public class Controls {

    public static boolean touchMode;
    public static boolean hintLeft = true;
    public static boolean hintRight = true;
    public static int barHeight = 25;
    private static final int MAX_CHARGE = 30;
    private static boolean charging;

    /** Shows the charge of the actor whose turn it is. */
    public void start() {
        charging = true;
    }

    public static void resetPower() {
        charging = false;
    }

    static void paint(Graphics g, int width, int height) {
        Actor actor = Players.list[Players.current];
        if (charging && actor != null) {
            // The bar sits 12 pixels above two bar heights from the bottom: an 8-pixel white
            // track, red charge in its top half and orange aim in its bottom half.
            int y = height - 2 * barHeight - 12;
            g.setColor(0xffffff);
            g.fillRect(10, y, width - 20, 8);
            g.setColor(0xff0000);
            // Multiplying before dividing keeps precision: on a 240-wide screen the track is 220
            // pixels, and chargeTime 15 gives 220 * 15 / 30 = 110.
            g.fillRect(10, y, (width - 20) * actor.chargeTime / MAX_CHARGE, 4);
            g.setColor(0xff8000);
            g.fillRect(10, y + 4, (width - 20) * actor.aimTime / MAX_CHARGE, 4);
        }
        if (touchMode) {
            button(g, GameScreen.leftButtonX, GameScreen.leftButtonY, hintLeft ? "< walk" : "<");
            button(g, GameScreen.rightButtonX, GameScreen.rightButtonY, hintRight ? "walk >" : ">");
            button(g, GameScreen.fireButtonX, GameScreen.fireButtonY, "fire");
        }
    }

    private static void button(Graphics g, int x, int y, String label) {
        g.setColor(0x000000);
        // The 30 by 30 box starts 5 pixels up and left of (x, y), so its centre is (x + 10, y +
        // 10), where the label's baseline is centred.
        g.drawRect(x - 5, y - 5, 30, 30);
        g.drawString(label, x + 10, y + 10, Graphics.HCENTER | Graphics.BASELINE);
    }
}
