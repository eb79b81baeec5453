/*
 * A stand-in for the game's server, for trying the game on this machine: it computes no game rule
 * and answers nothing by itself. It listens on a port of this machine (5555, or the first
 * argument), prints each message that the game sends in readable form, and sends the game each
 * message typed on its standard input: a name, then its fields, e.g. "TURN 0".
 * Run it with: java stubs/Server.java [port]
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Server {

    /**
     * Command byte, name, then each field as type:name. Types: b byte, z boolean (0 or 1),
     * s short, i int, u text (one word), a bytes ("1,2,3", or - for none), r route ("x:y,x:y,...",
     * every point with as many values as the route has rows, or - for none).
     */
    static final String[] MESSAGES = {
        // the game's messages
        "1 MOVE s:x s:y", "2 FELL s:x s:y",
        "3 SHOT b:bullet s:x s:y s:angle b:charge b:aim b:count",
        "4 PRACTICE_SHOT b:bullet s:x s:y s:angle b:charge b:aim b:count",
        "5 USE_ITEM b:item", "6 TELEPORT b:slot s:x s:y",
        // the server's messages
        "20 MATCH b:mySlot z:practice",
        "21 PLAYER b:slot b:gun s:x s:y u:name s:hp z:computer z:remote a:skin",
        "22 TURN b:slot",
        "23 REPLAY b:slot b:kind b:playerIndex s:x s:y b:type r:routeA r:routeB b:arg1 b:arg2 s:angle r:rs r:rs1 i:offsetX i:offsetY",
        "24 HP b:slot s:hp b:barWidth", "25 POWER b:slot b:percent", "26 EXP b:slot s:exp",
        "27 ITEMS a:items a:counts", "28 ITEM b:slot b:item", "29 ICON b:slot b:icon",
        "30 WALK b:slot s:x s:y", "31 TARGET b:slot s:x s:y", "32 JUMP b:slot b:target",
        "33 TRANSFORM b:slot b:facing", "34 TAUNT b:slot", "35 DEBRIS b:slot", "36 HOME b:slot",
        "37 MOVETO b:slot s:x s:y",
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        for (String message : MESSAGES) {
            System.out.println(message);
        }
        System.out.println("waiting for the game on port " + port);
        Socket socket = server.accept();
        System.out.println("the game is connected");
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    System.out.println("game: " + read(in));
                }
            } catch (IOException e) {
                System.out.println("the game has left: " + e);
                System.exit(0);
            }
        });
        reader.start();
        BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
        for (String line = typed.readLine(); line != null; line = typed.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                out.write(encode(line.trim().split("\\s+")));
                out.flush();
            } catch (RuntimeException e) {
                System.out.println("not sent: " + e.getMessage());
            }
        }
    }

    static String[] find(String key, int column) {
        for (String message : MESSAGES) {
            String[] parts = message.split(" ");
            if (parts[column].equals(key)) {
                return parts;
            }
        }
        throw new IllegalArgumentException("no message " + key);
    }

    static String read(DataInputStream in) throws IOException {
        String[] format = find(String.valueOf(in.readByte()), 0);
        StringBuilder text = new StringBuilder(format[1]);
        for (int f = 2; f < format.length; f++) {
            char type = format[f].charAt(0);
            Object value = type == 'b' ? in.readByte() : type == 's' ? (Object) in.readShort() : in.readInt();
            text.append(' ').append(format[f].substring(2)).append('=').append(value);
        }
        return text.toString();
    }

    static byte[] encode(String[] words) throws IOException {
        String[] format = find(words[0].toUpperCase(), 1);
        if (words.length != format.length - 1) {
            throw new IllegalArgumentException("usage: " + String.join(" ", format).substring(format[0].length() + 1));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Integer.parseInt(format[0]));
        for (int f = 2; f < format.length; f++) {
            String word = words[f - 1];
            switch (format[f].charAt(0)) {
                case 'b': out.writeByte(Integer.parseInt(word)); break;
                case 'z': out.writeBoolean(!word.equals("0")); break;
                case 's': out.writeShort(Integer.parseInt(word)); break;
                case 'i': out.writeInt(Integer.parseInt(word)); break;
                case 'u': out.writeUTF(word); break;
                case 'a':
                    String[] items = word.equals("-") ? new String[0] : word.split(",");
                    out.writeByte(items.length);
                    for (String item : items) {
                        out.writeByte(Integer.parseInt(item));
                    }
                    break;
                default:
                    writeRoute(out, word);
            }
        }
        return bytes.toByteArray();
    }

    /** rows (0 for none), points, then each row's values. */
    static void writeRoute(DataOutputStream out, String word) throws IOException {
        if (word.equals("-")) {
            out.writeByte(0);
            return;
        }
        String[] points = word.split(",");
        int rows = points[0].split(":").length;
        out.writeByte(rows);
        out.writeShort(points.length);
        for (int r = 0; r < rows; r++) {
            for (String point : points) {
                out.writeShort(Integer.parseInt(point.split(":")[r]));
            }
        }
    }
}
