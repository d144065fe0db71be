/*
 * Static helpers that load PNGs from /res, optionally cached in ResourceCache, build solid ARGB
 * images, and draw one cell of a grid-sliced image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static final Image load(String name) {
        return load(name, false);
    }

    public static final Image load(String name, boolean cache) {
        ImageSprite2 holder;
        // On a cache hit the stored image is returned, without reading the resource again.
        if (cache && (holder = (ImageSprite2) ResourceCache.getInstance().get(name)) != null) {
            return holder.image;
        }
        Image image;
        try {
            image = Image.createImage("/res/" + name + ".png");
        } catch (Exception e) {
            // Any load failure gives null and caches nothing, so a later call tries again.
            return null;
        }
        if (cache) {
            holder = new ImageSprite2();
            holder.image = image;
            ResourceCache.getInstance().put(name, holder);
        }
        return image;
    }

    /**
     * Every pixel gets the same ARGB value, and alpha processing is on, so the colour's top byte
     * sets its translucency.
     */
    public static final Image createTranslucent(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static final void drawTile(Graphics g, Image image, int x, int y, int cols, int rows, int col, int row) {
        // A negative col or row draws nothing.
        if (col < 0 || row < 0) {
            return;
        }
        // The cell size is the image size divided by the grid. A 96x64 image with 4 cols and 2
        // rows gives 24x32 cells, and col 2, row 1 is read from (48, 32).
        int w = image.getWidth() / cols;
        int h = image.getHeight() / rows;
        drawRegion(g, image, col * w, row * h, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }
}
