package unnamed;

/** The view offset: the map point drawn at the screen's top left corner. */
public class Camera {

    /**
     * GameScreen.update centres these on the current actor, clamped to 0 and the map's far edge.
     */
    public static int x;
    public static int y;
}
