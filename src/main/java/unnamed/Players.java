package unnamed;

/** The actors of the match, indexed by owner slot, and whose turn it is. */
public class Players {

    /**
     * Eight slots, so a slot from the server must be 0 to 7.
     */
    public static final Actor[] list = new Actor[8];
    public static int current;

    public static boolean isMyTurn() {
        return current == GameScreen.myIndex;
    }

    public static void moveTo(int index, int x, int y) {
        Actor actor = list[index];
        // The start point is set too, so both positions agree after the move.
        actor.posX = x;
        actor.posY = y;
        actor.startX = x;
        actor.startY = y;
    }

    /** Reports to the server where the actor has landed. */
    public static void teleport(int owner, short x, short y) {
        // The cast keeps the low byte, enough for slots 0 to 7.
        Connection.get().sendTeleport((byte) owner, x, y);
    }
}
