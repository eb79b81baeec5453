package unnamed;

/** The object that the connection's reader sleeps on while a computer actor walks. */
public class TurnLock {

    /**
     * Final, so every thread that waits or notifies uses this same object.
     */
    public static final Object lock = new Object();
}
