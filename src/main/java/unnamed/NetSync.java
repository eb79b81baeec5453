package unnamed;

/** True from a shot sent to the server until the server's next turn. */
public class NetSync {

    /**
     * Raised by the shot senders, lowered by the reader thread on TURN.
     */
    public static boolean waiting;
}
