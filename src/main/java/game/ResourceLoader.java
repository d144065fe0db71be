/*
 * A lazily created singleton that opens /res resources by type and name. The type picks a file
 * extension, and the stream can be read fully into a byte array.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {

    private static ResourceLoader instance;

    // by type: 2 sound, 3 sprite, 4 script, 5 map
    private static final String[] EXTENSIONS = {"", "", ".mid", ".acf", ".txt", ".map"};

    public static final ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public final InputStream openStream(int type, String name) {
        // The type indexes EXTENSIONS: 0 and 1 add no extension, and a type outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        return getClass().getResourceAsStream("/res/" + name + EXTENSIONS[type]);
    }

    public final byte[] loadBytes(int type, String name) {
        // Gives null when the resource is missing or cannot be read.
        return readAll(openStream(type, name));
    }

    /**
     * Reads in 1 KB chunks until end of stream and closes it. Any exception gives null.
     */
    static final byte[] readAll(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            while ((count = is.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
