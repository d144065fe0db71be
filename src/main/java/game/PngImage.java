package game;

import javax.microedition.lcdui.Image;

public final class PngImage {

    // Loads a palette PNG and turns the hue of every PLTE entry by hue degrees.
    public static final Image loadShifted(String path, int hue) {
        try {
            byte[] buf = ResourceLoader.readAll(PngImage.class.getResourceAsStream(path));
            if (buf == null) {
                return null;
            }
            int pos = 8;
            while (pos + 8 <= buf.length) {
                int len = readInt(buf, pos);
                int type = pos + 4;
                if (buf[type] == 'P' && buf[type + 1] == 'L' && buf[type + 2] == 'T' && buf[type + 3] == 'E') {
                    for (int i = type + 4; i + 2 < type + 4 + len; i += 3) {
                        shift(buf, i, hue);
                    }
                    int crc = Crc32Util.compute(buf, type, 4 + len);
                    int at = type + 4 + len;
                    buf[at] = (byte) (crc >>> 24);
                    buf[at + 1] = (byte) (crc >>> 16);
                    buf[at + 2] = (byte) (crc >>> 8);
                    buf[at + 3] = (byte) crc;
                    break;
                }
                pos += 12 + len;
            }
            return Image.createImage(buf, 0, buf.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static final int readInt(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    private static final void shift(byte[] b, int i, int hue) {
        int r = b[i] & 0xff;
        int g = b[i + 1] & 0xff;
        int bl = b[i + 2] & 0xff;
        int max = Math.max(r, Math.max(g, bl));
        int min = Math.min(r, Math.min(g, bl));
        int d = max - min;
        if (d == 0) {
            return;
        }
        int h;
        if (max == r) {
            h = 60 * (g - bl) / d;
        } else if (max == g) {
            h = 120 + 60 * (bl - r) / d;
        } else {
            h = 240 + 60 * (r - g) / d;
        }
        h = ((h + hue) % 360 + 360) % 360;
        int f = h % 60;
        int up = min + d * f / 60;
        int down = max - d * f / 60;
        switch (h / 60) {
            case 0: r = max; g = up; bl = min; break;
            case 1: r = down; g = max; bl = min; break;
            case 2: r = min; g = max; bl = up; break;
            case 3: r = min; g = down; bl = max; break;
            case 4: r = up; g = min; bl = max; break;
            default: r = max; g = min; bl = down; break;
        }
        b[i] = (byte) r;
        b[i + 1] = (byte) g;
        b[i + 2] = (byte) bl;
    }
}
