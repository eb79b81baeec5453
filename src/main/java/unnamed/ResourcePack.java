package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * The pack of the game's images. Its format: an int count, then for each entry its name
 * (writeUTF), an int length and that many bytes.
 */
public class ResourcePack {

    private final byte[] data;
    private final Hashtable entries = new Hashtable();

    public ResourcePack(byte[] data) {
        this.data = data;
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        try {
            for (int count = in.readInt(); count > 0; count--) {
                String name = in.readUTF();
                int length = in.readInt();
                // The entry starts at the bytes read so far. A 1000-byte pack with 900 bytes left
                // gives offset 100.
                int offset = data.length - bytes.available();
                entries.put(name, new int[]{offset, length});
                in.skip(length);
            }
        } catch (IOException e) {
            Util.log("bad pack: " + e);
        }
    }

    /** null when the pack has no such entry. */
    public Image getImage(String name) {
        int[] entry = (int[]) entries.get(name);
        if (entry == null) {
            Util.log("not in the pack: " + name);
            return null;
        }
        // Decodes from the shared array on each call, so every call makes a new Image.
        return Image.createImage(data, entry[0], entry[1]);
    }
}
