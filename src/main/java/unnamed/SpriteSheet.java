package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Frames of one size stacked vertically in one image. */
public class SpriteSheet {

    private final Image image;
    private final int frameW;
    private final int frameH;

    public SpriteSheet(Image image, int frameW, int frameH) {
        this.image = image;
        this.frameW = frameW;
        this.frameH = frameH;
    }

    /** transform is an lcdui Sprite transform: 0 as drawn, 2 mirrored. */
    public void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
        // Frame n starts n * frameH pixels down, e.g. frame 2 of 16-pixel frames starts at y 32.
        g.drawRegion(image, 0, frame * frameH, frameW, frameH, transform, x, y, anchor);
    }
}
