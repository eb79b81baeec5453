package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. JAD attributes: Server-URL, the game server's socket://
 * address; Touch-Screen, true or false, else the phone's own answer.
 */
public class GameMidlet extends MIDlet {

    protected void startApp() {
        // MIDP calls startApp again on resume. Once coreLG.instance is set, the game is not
        // started twice.
        if (coreLG.instance != null) {
            return;
        }
        try {
            GameScreen.init();
        } catch (Exception e) {
            Util.log("cannot load the game: " + e);
            notifyDestroyed();
            return;
        }
        coreLG canvas = new coreLG();
        String touch = getAppProperty("Touch-Screen");
        // Touch-Screen overrides the phone's report, and any value but "true" counts as false.
        canvas.touchScreen = touch == null ? canvas.hasPointerEvents() : touch.equals("true");
        Controls.touchMode = canvas.touchScreen;
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
        // Connects last, so the server's messages find the map and images already loaded.
        Connection.get().open(getAppProperty("Server-URL"));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
