/*
 * Loads a palette PNG and hue-shifts its palette before decoding. It walks the chunks after the
 * signature, rotates the hue of each colour in the first PLTE chunk, and rewrites that chunk's
 * CRC. The image is then built from the edited bytes.
 */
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
            // This skips the 8-byte PNG signature.
            int pos = 8;
            while (pos + 8 <= buf.length) {
                // Each chunk is a 4-byte length, a 4-byte type, the data, and a 4-byte CRC, so the
                // next chunk starts at pos + 12 + len.
                int len = readInt(buf, pos);
                int typeAt = pos + 4;
                if (buf[typeAt] == 'P' && buf[typeAt + 1] == 'L' && buf[typeAt + 2] == 'T' && buf[typeAt + 3] == 'E') {
                    // Each palette entry is 3 bytes: r, g, b.
                    for (int i = typeAt + 4; i + 2 < typeAt + 4 + len; i += 3) {
                        shiftHue(buf, i, hue);
                    }
                    // The CRC covers the type and the data. It is recomputed so the decoder
                    // accepts the edited chunk.
                    int crc = Crc32Util.compute(buf, typeAt, 4 + len);
                    int crcAt = typeAt + 4 + len;
                    buf[crcAt] = (byte) (crc >>> 24);
                    buf[crcAt + 1] = (byte) (crc >>> 16);
                    buf[crcAt + 2] = (byte) (crc >>> 8);
                    buf[crcAt + 3] = (byte) crc;
                    break;
                }
                pos += 12 + len;
            }
            // Without a PLTE chunk, the unchanged bytes are decoded.
            return Image.createImage(buf, 0, buf.length);
        } catch (Exception e) {
            // Any failure, such as a missing resource or a bad image, gives null.
            return null;
        }
    }

    private static final int readInt(byte[] buf, int pos) {
        return (buf[pos] & 0xff) << 24 | (buf[pos + 1] & 0xff) << 16 | (buf[pos + 2] & 0xff) << 8 | (buf[pos + 3] & 0xff);
    }

    private static final void shiftHue(byte[] buf, int pos, int hue) {
        int r = buf[pos] & 0xff;
        int g = buf[pos + 1] & 0xff;
        int b = buf[pos + 2] & 0xff;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int delta = max - min;
        // Greys have no hue and are left unchanged.
        if (delta == 0) {
            return;
        }
        int h;
        if (max == r) {
            // The hue is in whole degrees and may come out negative in the red sector. For r 255,
            // g 0, b 128: 60 * -128 / 255 = -30.
            h = 60 * (g - b) / delta;
        } else if (max == g) {
            h = 120 + 60 * (b - r) / delta;
        } else {
            h = 240 + 60 * (r - g) / delta;
        }
        // This wraps the hue into 0..359. For example, -30 shifted by 60 gives 30.
        h = ((h + hue) % 360 + 360) % 360;
        // max and min are kept, so brightness and saturation stay the same. For h 30 with min 0
        // and max 255: up = 127 and down = 128, and case 0 gives r 255, g 127, b 0.
        int f = h % 60;
        int up = min + delta * f / 60;
        int down = max - delta * f / 60;
        switch (h / 60) {
            case 0: r = max; g = up; b = min; break;
            case 1: r = down; g = max; b = min; break;
            case 2: r = min; g = max; b = up; break;
            case 3: r = min; g = down; b = max; break;
            case 4: r = up; g = min; b = max; break;
            default: r = max; g = min; b = down; break;
        }
        buf[pos] = (byte) r;
        buf[pos + 1] = (byte) g;
        buf[pos + 2] = (byte) b;
    }
}
