package unnamed;

import javax.microedition.lcdui.Image;

/** The map's decorations: the float drawn for type 17. */
public class Decor {

    /**
     * Set by GameScreen.init from float.png; null when the pack lacks it.
     */
    public static Image floatImage;
}
