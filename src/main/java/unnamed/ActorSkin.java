package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor drawn from parts, each the sheet of one bullet type, the first part at the bottom. The
 * first part's bullet is the one that the actor's shots fly with.
 */
public class ActorSkin {

    public static class Part {
        public byte bulletId;

        public Part(byte bulletId) {
            this.bulletId = bulletId;
        }
    }

    public Part[] parts;

    /** One part for each bullet id. */
    public ActorSkin(byte[] bulletIds) {
        // An empty bulletIds gives no parts, and draw then paints nothing.
        parts = new Part[bulletIds.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new Part(bulletIds[i]);
        }
    }

    /**
     * Parts are painted in array order, so each later part covers the ones before it and the first
     * lies at the bottom.
     */
    public void draw(Graphics g, int facing, int frame, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            Actor.paintItem(parts[i].bulletId, frame, x, y, facing, null, g);
        }
    }
}
