package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The client of the game's server. Each message is a command byte, then its fields, written with
 * DataOutputStream. A reader thread turns each server message into the call that it names; the
 * README lists both sides' messages.
 */
public class Connection implements Runnable {

    private static Connection instance;
    private String url;
    private DataInputStream in;
    private DataOutputStream out;

    /**
     * The one client shared by the whole game.
     */
    public static Connection get() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    /** Connects to url (socket://host:port) and reads the server's messages on a thread. */
    public void open(String url) {
        this.url = url;
        // Connector.open can block, so it runs on the reader thread. Until it has opened the
        // streams, out is null, and a send fails inside its try and is only logged.
        new Thread(this).start();
    }

    public void run() {
        try {
            StreamConnection connection = (StreamConnection) Connector.open(url);
            in = connection.openDataInputStream();
            out = connection.openDataOutputStream();
            // Reads until the stream fails or a message is unknown. Either exception ends the
            // thread and is logged.
            while (true) {
                handle(in.readByte());
            }
        } catch (Exception e) {
            Util.log("connection to " + url + " ended: " + e);
        }
    }

    /**
     * Senders are synchronized so that two threads never interleave their bytes on out. Commands
     * sent are 1 move, 2 fell, 3 shot, 4 practice shot, 5 use item and 6 teleport.
     */
    public synchronized void sendMove(short x, short y) {
        sendPlace(1, x, y);
    }

    public synchronized void sendFell(short x, short y) {
        sendPlace(2, x, y);
    }

    public synchronized void sendShot(byte bullet, short x, short y, short angle, byte charge, byte aim, byte count) {
        sendShot(3, bullet, x, y, angle, charge, aim, count);
    }

    public synchronized void sendPracticeShot(byte bullet, short x, short y, short angle, byte charge, byte aim, byte count) {
        sendShot(4, bullet, x, y, angle, charge, aim, count);
    }

    public synchronized void sendUseItem(byte item) {
        try {
            out.writeByte(5);
            out.writeByte(item);
            out.flush();
        } catch (Exception e) {
            Util.log("USE_ITEM not sent: " + e);
        }
    }

    public synchronized void sendTeleport(byte owner, short x, short y) {
        try {
            out.writeByte(6);
            out.writeByte(owner);
            out.writeShort(x);
            out.writeShort(y);
            out.flush();
        } catch (Exception e) {
            Util.log("TELEPORT not sent: " + e);
        }
    }

    /**
     * Only called from synchronized senders, which keep each message's bytes together.
     */
    private void sendPlace(int command, short x, short y) {
        try {
            out.writeByte(command);
            out.writeShort(x);
            out.writeShort(y);
            out.flush();
        } catch (Exception e) {
            Util.log("message " + command + " not sent: " + e);
        }
    }

    /** Until the server's next turn, the game waits for it. */
    private void sendShot(int command, byte bullet, short x, short y, short angle, byte charge, byte aim, byte count) {
        // Set before writing, so the flag stays up even when the write fails. The TURN message
        // (22) clears it.
        NetSync.waiting = true;
        try {
            out.writeByte(command);
            out.writeByte(bullet);
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(angle);
            out.writeByte(charge);
            out.writeByte(aim);
            out.writeByte(count);
            out.flush();
        } catch (Exception e) {
            Util.log("shot not sent: " + e);
        }
    }

    private void handle(byte command) throws IOException, InterruptedException {
        if (command == 20) { // MATCH mySlot practice
            GameScreen.myIndex = in.readByte();
            GameScreen.practiceMode = in.readBoolean();
            return;
        }
        if (command == 27) { // ITEMS items counts: the local player's items and their stock
            byte[] items = readBytes();
            byte[] counts = readBytes();
            // Needs the local player's actor, so the PLAYER message for myIndex must come before
            // ITEMS.
            int[] slots = Players.list[GameScreen.myIndex].itemSlots;
            // Slots past the items sent are emptied to -1, and items past the slots are ignored.
            // counts must be at least as long as items.
            for (int i = 0; i < slots.length; i++) {
                slots[i] = i < items.length ? items[i] : -1;
                if (i < items.length) {
                    Shop.item(items[i]).count = counts[i];
                }
            }
            return;
        }
        // Every message from here on starts with an actor slot; 20 and 27 above carry none.
        byte slot = in.readByte();
        if (command == 21) { // PLAYER slot gun x y name hp computer remote skin
            byte gun = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            String name = in.readUTF();
            short hp = in.readShort();
            boolean computer = in.readBoolean();
            boolean remote = in.readBoolean();
            byte[] skin = readBytes();
            // An empty skin list gives a null renderer.
            ActorSkin renderer = skin.length > 0 ? new ActorSkin(skin) : null;
            // 2 on the left half, 0 on the middle column and the right half. With width 480, x 239
            // gives 2 and x 240 gives 0.
            int dir = x < GameMap.width / 2 ? 2 : 0;
            Actor actor = computer ? new Npc(slot, x, y, dir, gun, renderer) : new Actor(0, slot, x, y, false, dir, gun, renderer);
            actor.maxHp = hp;
            actor.hp = hp;
            actor.nameText = name;
            actor.isRemote = remote;
            // Replaces any actor that already held the slot.
            Players.list[slot] = actor;
            return;
        }
        // The slot must have had a PLAYER message. Otherwise actor is null, and the exception
        // below ends the reader thread.
        Actor actor = Players.list[slot];
        switch (command) {
            case 22: // TURN slot: that actor may act again
                Players.current = slot;
                NetSync.waiting = false;
                Actor.shotFinished = false;
                actor.autoControl = true;
                actor.moveBudget = 0;
                actor.state = 0;
                actor.itemUsed = false;
                break;
            case 23: // REPLAY slot kind playerIndex x y type routeA routeB arg1 arg2 angle rs rs1 offsetX offsetY
                // Java evaluates arguments left to right, so these reads follow the message's
                // field order. Reordering them would misread the stream.
                actor.enterRoute(in.readByte(), in.readByte(), in.readShort(), in.readShort(), in.readByte(), readRoute(), readRoute(),
                        in.readByte(), in.readByte(), in.readShort(), readRoute(), readRoute(), in.readInt(), in.readInt());
                break;
            case 24: // HP slot hp barWidth
                actor.setHp(in.readShort(), in.readByte());
                break;
            case 25: // POWER slot percent
                actor.setHpPercent(in.readByte());
                break;
            case 26: // EXP slot exp
                actor.showExp(in.readShort());
                break;
            case 28: // ITEM slot item: another player's item, applied once no bullet flies
                byte item = in.readByte();
                // The item is applied now only when no bullet is in flight.
                if (GameScreen.bullets.activeCount > 0) {
                    actor.queueItem(item);
                } else {
                    actor.applyItem(item, true, 0);
                }
                break;
            case 29: // ICON slot icon: the icon above the name
                actor.effectId = in.readByte();
                break;
            case 30: // WALK slot x y: a computer actor walks there; the next message waits for it
                // wait releases the lock and blocks the reader thread until another thread
                // notifies TurnLock.lock, so no later message is read before then.
                synchronized (TurnLock.lock) {
                    actor.startX = in.readShort();
                    actor.startY = in.readShort();
                    actor.arrivedPending = true;
                    TurnLock.lock.wait();
                }
                break;
            case 31: // TARGET slot x y
                actor.setTarget(in.readShort(), in.readShort());
                break;
            case 32: // JUMP slot target
                actor.startJump(in.readByte());
                break;
            case 33: // TRANSFORM slot facing
                actor.startTransform(in.readByte());
                break;
            case 34: // TAUNT slot
                actor.startTaunt();
                break;
            case 35: // DEBRIS slot
                actor.spawnDebris();
                break;
            case 36: // HOME slot
                actor.returnHome();
                break;
            case 37: // MOVETO slot x y
                Players.moveTo(slot, in.readShort(), in.readShort());
                break;
            default:
                // An unknown command's length is unknown, so the stream cannot be followed past it
                // and the connection ends.
                throw new IOException("unknown message " + command);
        }
    }

    private byte[] readBytes() throws IOException {
        // The length is a signed byte, so a list holds at most 127 bytes. A negative length throws
        // and ends the reader thread.
        byte[] bytes = new byte[in.readByte()];
        in.readFully(bytes);
        return bytes;
    }

    /** A route: rows (0 for none), points, then each row's values. */
    private short[][] readRoute() throws IOException {
        int rows = in.readByte();
        if (rows == 0) {
            return null;
        }
        // All rows share one point count, read once. For example, 2 rows of 3 points arrive as 2,
        // 3, then six shorts, row by row.
        short[][] route = new short[rows][in.readShort()];
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < route[r].length; i++) {
                route[r][i] = in.readShort();
            }
        }
        return route;
    }
}
