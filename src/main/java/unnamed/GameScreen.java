/*
 * Holds the match's state in statics and runs it: init loads resources once, layout places the
 * touch buttons, update advances one tick and paint draws one frame. update and paint both
 * synchronize on the class, so a tick never runs during drawing. Each tick handles local input on
 * the player's turn, steps every actor, the bullets and the effects, then centres the camera on
 * the actor whose turn it is. paint draws the world shifted by the camera and the shake, then the
 * status line, items and controls in screen coordinates.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The match screen: the map, the actors, bullets and effects, the status bar and the controls. */
public class GameScreen {

    public static GameMap terrain;
    public static int myIndex;
    public static boolean practiceMode;
    /** While not empty it is shown in the middle, and names and HP bars are hidden. */
    public static String statusText = "";
    public static boolean showOverlay = true;
    public static Image arrowImage;
    public static final Bullets bullets = new Bullets();
    public static final Effects effects = new Effects();
    /**
     * The same Effects object as effects, so hit marks land in pendingEffects too.
     */
    public static final Effects hitMarks = effects;
    public static final Vector pendingEffects = new Vector();
    public static final Controls powerBar = new Controls();
    public static int fireButtonX;
    public static int fireButtonY;
    public static int leftButtonX;
    public static int leftButtonY;
    public static int rightButtonX;
    public static int rightButtonY;
    /** Pixels a tick of an actor flying to a target. */
    static final int FLIGHT_STEP = 4;
    /** Ticks that the screen shakes once coreLG.shakeTime is set to 0. */
    static final int SHAKE_TICKS = 10;

    /**
     * Loads the pack, the map and the aim limits. The images that Actor's static fields copy are
     * loaded before Actor is first touched.
     */
    static void init() throws IOException {
        byte[] pack = readAll("/pack.bin");
        ResourcePack images = new ResourcePack(pack);
        Assets.auraImage = images.getImage("aura.png");
        arrowImage = images.getImage("arrow.png");
        Decor.floatImage = images.getImage("float.png");
        Actor.resourceData = pack;
        Actor.iconImage = images.getImage("icons.png");
        Actor.loadImages();
        terrain = new GameMap(readInts("/map.txt"));
        int[] angles = readInts("/angles.txt");
        Actor.defaultAngles = new short[angles.length];
        Actor.angleLimits = new short[angles.length];
        // Both arrays start with the file's values but are separate, so changing one leaves the
        // other as it was.
        for (int i = 0; i < angles.length; i++) {
            Actor.defaultAngles[i] = (short) angles[i];
            Actor.angleLimits[i] = (short) angles[i];
        }
    }

    /** Places the touch buttons along the bottom of a screen of this size. */
    static void layout(int width, int height) {
        leftButtonX = 10;
        rightButtonX = width - 40;
        // A button's box spans x - 5 to x + 25, so this x centres the fire button on width / 2.
        fireButtonX = width / 2 - 10;
        leftButtonY = height - 40;
        rightButtonY = height - 40;
        fireButtonY = height - 40;
    }

    public static void refreshStatus() {
        coreLG.instance.needsRepaint = true;
    }

    /** One tick of the match; it never runs while the screen is drawn. */
    static synchronized void update() {
        coreLG core = coreLG.instance;
        core.tick++;
        // shakeTime counts up to SHAKE_TICKS and stays there; paint shakes only below it.
        if (core.shakeTime < SHAKE_TICKS) {
            core.shakeTime++;
        }
        Actor me = Players.list[myIndex];
        if (me != null && Players.isMyTurn()) {
            me.handleInput();
        }
        // Cleared after input handling, so a release is seen by at most one tick.
        core.pointerReleased = false;
        for (int i = 0; i < Players.list.length; i++) {
            Actor actor = Players.list[i];
            if (actor == null) {
                continue;
            }
            actor.update();
            actor.updateJump();
            if (actor.hasTarget) {
                actor.moveTowardTarget(FLIGHT_STEP);
            }
            // A queued item waits until no bullet flies, then is applied once.
            if (actor.itemPending && bullets.activeCount == 0) {
                actor.itemPending = false;
                actor.applyItem(actor.itemCode, true, 0);
            }
        }
        bullets.update();
        // Going backwards keeps removals from skipping the next effect.
        for (int i = pendingEffects.size() - 1; i >= 0; i--) {
            if (!((Effect) pendingEffects.elementAt(i)).update()) {
                pendingEffects.removeElementAt(i);
            }
        }
        Actor current = Players.list[Players.current];
        if (current != null) {
            // Centres on the current actor but keeps the view on the map: a 240-wide screen, an
            // 800-wide map and posX 700 give 580, cut to 560. A map narrower than the screen gives
            // a negative bound, which max turns into 0.
            Camera.x = Math.max(0, Math.min(current.posX - core.width / 2, GameMap.width - core.width));
            Camera.y = Math.max(0, Math.min(current.posY - core.height / 2, GameMap.height - core.height));
        }
    }

    static synchronized void paint(Graphics g, int width, int height) {
        coreLG core = coreLG.instance;
        g.setColor(0xa0d0ff);
        g.fillRect(0, 0, width, height);
        // Shake alternates +3 and -3 pixels on even and odd shakeTime, so after shakeTime is set
        // to 0 the world jitters vertically for 10 frames.
        int shake = core.shakeTime >= SHAKE_TICKS ? 0 : core.shakeTime % 2 == 0 ? 3 : -3;
        g.translate(-Camera.x, shake - Camera.y);
        terrain.paint(g, Camera.x, width);
        for (int i = 0; i < Players.list.length; i++) {
            if (Players.list[i] != null) {
                Players.list[i].paint(g);
            }
        }
        bullets.paint(g);
        for (int i = 0; i < pendingEffects.size(); i++) {
            ((Effect) pendingEffects.elementAt(i)).paint(g);
        }
        // Undoes the translate so the status line and controls are drawn in screen coordinates.
        g.translate(Camera.x, Camera.y - shake);

        Actor me = Players.list[myIndex];
        if (me != null) {
            g.setColor(0x000000);
            g.drawString(me.nameText + "  HP " + me.hp + "/" + me.maxHp + "  power " + me.displayPower + "%", 2, 0, Graphics.LEFT | Graphics.TOP);
        }
        ItemBar.paint(g, 14);
        Controls.paint(g, width, height);
        if (!statusText.equals("")) {
            g.setColor(0x000000);
            g.drawString(statusText, width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    static byte[] readAll(String name) throws IOException {
        InputStream in = GameScreen.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Stops when read returns 0 or -1.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The whole numbers in a text file of the jar, whatever stands between them. */
    static int[] readInts(String name) throws IOException {
        byte[] text = readAll(name);
        // There can be no more numbers than bytes, so the text's length bounds the count.
        int[] numbers = new int[text.length];
        int count = 0;
        for (int i = 0; i < text.length; i++) {
            // The inner loop leaves i on the byte after the digits and the outer i++ steps past
            // it, so "x-12, 7" gives -12 and 7 while "3-4" gives 3 and 4; a '-' with no digit
            // after it is skipped.
            boolean minus = text[i] == '-';
            int start = minus ? i + 1 : i;
            if (start < text.length && text[start] >= '0' && text[start] <= '9') {
                int value = 0;
                for (i = start; i < text.length && text[i] >= '0' && text[i] <= '9'; i++) {
                    value = value * 10 + text[i] - '0';
                }
                numbers[count++] = minus ? -value : value;
            }
        }
        // Trims to the numbers actually found.
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }
}
