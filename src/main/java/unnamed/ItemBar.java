package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The local player's item slots, picked with keys 1, 3, 7 and 9. Items 12 to 15 and those from
 * 36 on are used at once; the others are aimable and kept for the next shot.
 */
public class ItemBar {

    public static int slotCount = 4;
    static final int[] KEYS = {1, 3, 7, 9};
    /** Icons are 12 x 12, stacked vertically in Actor.iconImage by id; id 0 draws nothing. */
    private static final int ICON = 12;

    public static void drawIcon(int id, int x, int y, int anchor, Graphics g) {
        if (id > 0) {
            // Icon id's row starts id * 12 pixels down, so id 3 is the region from y 36.
            g.drawRegion(Actor.iconImage, 0, id * ICON, ICON, ICON, Sprite.TRANS_NONE, x, y, anchor);
        }
    }

    /** Uses the item in slot i on the local player's turn, when it is in stock. */
    static void use(int i) {
        Actor me = Players.list[GameScreen.myIndex];
        if (me == null || !Players.isMyTurn()) {
            return;
        }
        int id = me.itemSlots[i];
        // A negative id marks an empty slot.
        if (id >= 0 && Shop.item(id).count > 0) {
            // Aimable means below 12 or 16 to 35: id 14 and id 40 are used at once, id 20 is kept.
            me.applyItem(id, id < 12 || id > 15 && id < 36, i);
        }
    }

    /** Each slot as its key, its item and the stock left. */
    static void paint(Graphics g, int y) {
        Actor me = Players.list[GameScreen.myIndex];
        // With no local actor nothing is drawn. itemSlots must hold at least slotCount entries.
        for (int i = 0; me != null && i < slotCount; i++) {
            int id = me.itemSlots[i];
            // Slots are 60 pixels apart.
            int x = 2 + i * 60;
            g.setColor(0x000000);
            // Shop.item is only asked for a filled slot.
            g.drawString(KEYS[i] + (id < 0 ? ": -" : ": " + id + " x" + Shop.item(id).count), x + ICON + 2, y, Graphics.LEFT | Graphics.TOP);
            drawIcon(id, x, y + 1, Graphics.LEFT | Graphics.TOP, g);
        }
    }
}
