/*
 * Runs the game on MicroEmulator's headless device against a server socket that the tests own.
 * startGame builds the device, calls GameScreen.init, creates the canvas and opens the game's
 * connection to a loopback ServerSocket, keeping both data streams. newMatch resets the shared
 * static game state before each test and drains bytes left by the last one. Tests write server
 * messages with send, sendShorts, player and replay, advance the game with ticks and hold in place
 * of the canvas loop, and read what the game sends from fromGame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;

/**
 * The game as GameMidlet joins it, on MicroEmulator's headless device, connected to a server
 * that the test plays on a local socket. The loop's ticks are run by the tests.
 */
public abstract class MatchTest {

    /**
     * Static and shared by every subclass in one JVM; the first startGame sets it and later calls
     * return early.
     */
    static coreLG core;
    static DataInputStream fromGame;
    static DataOutputStream toGame;
    static Socket socket;

    @BeforeClass
    public static void startGame() throws Exception {
        if (core != null) {
            return;
        }
        // Each device part is built once and handed back on every call; resources come from the
        // test class path.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MatchTest.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        // Set before GameScreen.init and new coreLG, so the lcdui classes they use have a device.
        DeviceFactory.setDevice(DeviceImpl.create(context, MatchTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        GameScreen.init();
        core = new coreLG();
        // Port 0 takes a free port, backlog 1, bound to loopback; open runs before accept, and the
        // backlog lets its connect finish before accept is called.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Connection.get().open("socket://localhost:" + server.getLocalPort());
        socket = server.accept();
        fromGame = new DataInputStream(socket.getInputStream());
        toGame = new DataOutputStream(socket.getOutputStream());
    }

    @Before
    public void newMatch() throws Exception {
        // The game keeps its state in statics shared across tests, so each one the tests touch is
        // reset here.
        for (int i = 0; i < Players.list.length; i++) {
            Players.list[i] = null;
        }
        Players.current = 0;
        GameScreen.myIndex = 0;
        GameScreen.practiceMode = false;
        GameScreen.terrain = new GameMap(GameScreen.readInts("/map.txt"));
        GameScreen.pendingEffects.removeAllElements();
        // Bullets left flying by an earlier test are updated until none is active.
        while (GameScreen.bullets.activeCount > 0) {
            GameScreen.bullets.update();
        }
        System.arraycopy(Actor.defaultAngles, 0, Actor.angleLimits, 0, Actor.angleLimits.length);
        for (int i = 0; i < core.keys.length; i++) {
            core.keys[i] = false;
        }
        core.pointerPressed = false;
        core.touchScreen = false;
        Controls.touchMode = false;
        Actor.shotFinished = false;
        // Reads until 100 ms pass with no byte, then sets 3 s so a read for an expected message
        // fails instead of hanging.
        socket.setSoTimeout(100);
        try {
            while (true) {
                fromGame.readByte();
            }
        } catch (SocketTimeoutException e) {
            socket.setSoTimeout(3000);
        }
    }

    /** A server message: its command byte, then the given values, each written as a byte. */
    static void send(int... bytes) throws Exception {
        // writeByte keeps only the low 8 bits, so 300 would go out as 44.
        for (int b : bytes) {
            toGame.writeByte(b);
        }
        toGame.flush();
    }

    /**
     * Command and slot as bytes, then each value as a short; a trailing byte such as HP's bar
     * width goes out by a later send.
     */
    static void sendShorts(int command, int slot, int... shorts) throws Exception {
        toGame.writeByte(command);
        toGame.writeByte(slot);
        for (int s : shorts) {
            toGame.writeShort(s);
        }
        toGame.flush();
    }

    /** A PLAYER message, once the game has built the actor. */
    static Actor player(int slot, int gun, int x, int y, boolean computer, boolean remote, byte... skin) throws Exception {
        // PLAYER in the server table's layout: slot, gun, x, y, the name "P" plus the slot via
        // writeUTF, hp 100, computer, remote, then the skin's length and bytes.
        toGame.writeByte(21);
        toGame.writeByte(slot);
        toGame.writeByte(gun);
        toGame.writeShort(x);
        toGame.writeShort(y);
        toGame.writeUTF("P" + slot);
        toGame.writeShort(100);
        toGame.writeBoolean(computer);
        toGame.writeBoolean(remote);
        toGame.writeByte(skin.length);
        toGame.write(skin);
        toGame.flush();
        // Polls until the socket reader has stored the actor in Players.list.
        waitFor(() -> Players.list[slot] != null);
        return Players.list[slot];
    }

    /** The local player in slot 0, on the ground at x, with the turn. */
    static Actor myTurn(int gun, int x) throws Exception {
        // The actor is placed at y 100; after TURN 0 is handled, 40 ticks let it land.
        Actor me = player(0, gun, x, 100, false, false);
        send(22, 0);
        waitFor(() -> me.autoControl);
        ticks(40);
        return me;
    }

    /**
     * Calls GameScreen.update directly, the same call the canvas loop makes, so no loop thread is
     * needed.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.update();
        }
    }

    /** Ticks with the key held, then released. */
    static void hold(int key, int n) {
        // Sets the flag directly rather than calling keyPressed, so ItemBar.use is not reached;
        // the key is up again after n ticks.
        core.keys[key] = true;
        ticks(n);
        core.keys[key] = false;
    }

    /** A route as the server writes it: rows, points, then each row's values. */
    static void writeRoute(short[][] route) throws Exception {
        // ROUTE goes out as 2, 3, 310, 320, 330, 140, 130, 140, and null as one 0; only the first
        // row's length is written, so every row must match it.
        toGame.writeByte(route == null ? 0 : route.length);
        for (int r = 0; route != null && r < route.length; r++) {
            if (r == 0) {
                toGame.writeShort(route[0].length);
            }
            for (int i = 0; i < route[r].length; i++) {
                toGame.writeShort(route[r][i]);
            }
        }
    }

    /** A REPLAY message for slot with routeA, routeB and the shot's type; its playerIndex is slot 0. */
    static void replay(int slot, int x, int y, int type, short[][] routeA, short[][] routeB) throws Exception {
        // After the command: slot, kind 0 and playerIndex 0; after the routes: arg1 0, arg2 0,
        // angle 45, two empty routes and offsets 0, 0.
        send(23, slot, 0, 0);
        toGame.writeShort(x);
        toGame.writeShort(y);
        toGame.writeByte(type);
        writeRoute(routeA);
        writeRoute(routeB);
        toGame.writeByte(0);
        toGame.writeByte(0);
        toGame.writeShort(45);
        writeRoute(null);
        writeRoute(null);
        toGame.writeInt(0);
        toGame.writeInt(0);
        toGame.flush();
    }

    /** The colour of the screen at a map point, once the screen is drawn. */
    static int pixel(int x, int y) {
        // Paints a whole frame into an off-screen image the size of the canvas and samples it at
        // the map point minus the camera offset.
        Image screen = Image.createImage(core.width, core.height);
        GameScreen.paint(screen.getGraphics(), core.width, core.height);
        return colour(screen, x - Camera.x, y - Camera.y);
    }

    static int colour(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha, leaving 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, up to 300 times or about 3 s, then asserts once more so a result that
        // turns true at the end still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
