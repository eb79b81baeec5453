/*
 * Draws text in one fixed colour with a shared small bold system font, anchored by the align code;
 * four preset styles are kept as constants.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A coloured text style. */
public class Fonts {

    public static final Fonts teamAFont = new Fonts(0x0000ff);
    public static final Fonts teamBFont = new Fonts(0xff0000);
    public static final Fonts damageFont = new Fonts(0xff0000);
    public static final Fonts expFont = new Fonts(0xffff00);

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final int color;

    public Fonts(int color) {
        this.color = color;
    }

    /** align 2: centred above y; 3: centred on y; anything else: left and top at (x, y). */
    public void drawString(Graphics g, String text, int x, int y, int align) {
        g.setColor(color);
        g.setFont(font);
        if (align == 2) {
            g.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (align == 3) {
            // Raising the top by half the font height puts the text's middle on y: a 14-pixel font
            // is drawn from y - 7.
            g.drawString(text, x, y - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
