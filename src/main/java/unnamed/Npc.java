package unnamed;

/** A computer actor: bosses and the like. */
public class Npc extends Actor {

    /** Reset when a flight wraps past the map's right edge. */
    public static int loopCount;
    /** The x where a type 44 shot leaves the map. */
    public static int exitX;

    public Npc(byte owner, int x, int y, int dir, byte gunType, ActorSkin renderer) {
        // Passes true where Connection's plain Actor passes false; PLAYER builds this only for
        // computer actors.
        super(0, owner, x, y, true, dir, gunType, renderer);
    }
}
