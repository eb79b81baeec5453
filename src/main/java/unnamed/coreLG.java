/*
 * Takes key and pointer events from the platform into public fields and runs a loop that calls
 * GameScreen.update, asks for a repaint and waits for it through serviceRepaints before clearing
 * needsRepaint, then sleeps 50 ms. The event methods write keys, the pointer fields and their
 * flags, which other code then reads. The constructor switches to full screen and calls
 * sizeChanged, so width, height and GameScreen.layout are set before the first tick, and it stores
 * the canvas in instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and its loop: a tick every 50 ms. keys[] holds the digit keys that are down,
 * with the arrows and FIRE counted as 2, 4, 6, 8 and 5.
 */
public class coreLG extends Canvas implements Runnable {

    /**
     * Set by the constructor, so it refers to the last canvas built.
     */
    public static coreLG instance;
    public int tick;
    public boolean needsRepaint;
    /**
     * Indexed by the digit from digitOf; two key codes that map to one digit, such as KEY_NUM2 and
     * UP, share one flag, so releasing either clears it.
     */
    public final boolean[] keys = new boolean[10];
    /** The soft keys, drawn on the screen: 12 left, 13 right. */
    public final boolean[] softKeys = new boolean[14];
    /** No popup or menu is built; they are only read. */
    public Object popup;
    public final Menu menu = new Menu();
    public boolean touchScreen;
    public boolean pointerPressed;
    /** True for the first tick after the pointer is lifted. */
    public boolean pointerReleased;
    public int pointerX;
    public int pointerY;
    public int width;
    public int height;
    /**
     * Starts at GameScreen.SHAKE_TICKS; the debris test expects 0 while the screen shakes and
     * SHAKE_TICKS again once it ends.
     */
    public int shakeTime = GameScreen.SHAKE_TICKS;

    public static class Menu {
        public boolean visible;
    }

    public coreLG() {
        instance = this;
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * A half-open box: with x 10 and w 30, pointerX 10 to 39 is inside and 40 is not.
     */
    public boolean isPointerIn(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /**
     * Returns only when an interrupt is seen by the sleep; one that arrives during update or
     * painting is caught at the next sleep.
     */
    public void run() {
        while (true) {
            GameScreen.update();
            repaint();
            // serviceRepaints blocks until the requested paint has run, so needsRepaint is cleared
            // only after that frame is drawn.
            serviceRepaints();
            needsRepaint = false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        GameScreen.paint(g, width, height);
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        GameScreen.layout(w, h);
    }

    /**
     * Each index i whose ItemBar.KEYS entry equals the digit gets ItemBar.use(i), so a press can
     * use an item as well as set keys.
     */
    protected void keyPressed(int keyCode) {
        int digit = digitOf(keyCode);
        if (digit >= 0) {
            keys[digit] = true;
            for (int i = 0; i < ItemBar.KEYS.length; i++) {
                if (ItemBar.KEYS[i] == digit) {
                    ItemBar.use(i);
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int digit = digitOf(keyCode);
        if (digit >= 0) {
            keys[digit] = false;
        }
    }

    /**
     * Number keys map by their offset from KEY_NUM0, e.g. KEY_NUM7 gives 7; other codes go through
     * getGameAction, and anything that is not an arrow or FIRE gives -1, which both callers
     * ignore.
     */
    private int digitOf(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 5;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
            default:
                return -1;
        }
    }

    protected void pointerPressed(int x, int y) {
        pointerDragged(x, y);
        pointerPressed = true;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * The release position is not stored; pointerX and pointerY keep the last press or drag.
     */
    protected void pointerReleased(int x, int y) {
        pointerPressed = false;
        pointerReleased = true;
    }
}
