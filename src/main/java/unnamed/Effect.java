package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived thing drawn on the map: a spot coloured by its type, or an item's icon rising.
 * It registers itself in GameScreen.pendingEffects; the screen updates, draws and drops it.
 */
public class Effect {

    private static final int LIFE = 16;
    private static final int[] COLORS = {0x80c0ff, 0xffffff, 0x2050ff, 0xffff80, 0xff6000, 0x404040, 0xff0000, 0xffa000};

    int x;
    int y;
    int vx;
    int vy;
    int gravity;
    private int age;
    private final byte type;
    private final byte item;

    public Effect(int x, int y, byte type) {
        this(x, y, type, (byte) -1, (byte) -1);
    }

    /** Type 5 with an item shows that item's icon. */
    public Effect(int x, int y, byte type, byte owner, byte item) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.item = item;
        // Registers itself, so an effect is live once built and no caller adds it.
        GameScreen.pendingEffects.addElement(this);
    }

    /** false once it has run its course. */
    boolean update() {
        // vy grows after the move, so gravity first shows on the second update.
        x += vx;
        y += vy;
        vy += gravity;
        // It is dropped on its 16th update.
        return ++age < LIFE;
    }

    void paint(Graphics g) {
        // item is at least 0 only through the five-argument constructor; the short one passes -1.
        if (type == 5 && item >= 0) {
            ItemBar.drawIcon(item, x, y - age, Graphics.HCENTER | Graphics.VCENTER, g);
            return;
        }
        // The radius grows from 2 to 7 over the effect's life: age 15 gives 2 + 5.
        int r = 2 + age / 3;
        // Types wrap around the eight colours, so type 9 shares type 1's colour.
        g.setColor(COLORS[type % COLORS.length]);
        g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
    }
}
