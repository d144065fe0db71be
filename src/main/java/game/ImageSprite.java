/*
 * Widget that draws one image, chosen by its ResID attribute, anchored at bottom centre and offset
 * by the camera and by footHeight. init loads the image through ImageLoader and refresh passes
 * resId to ResourceCache.take and drops the image. So init must run after ResID is set, and again
 * after any refresh, before paint shows anything. The mirror attribute becomes the transform
 * passed to drawRegion. Position and size are plain fields, and width and height play no part in
 * drawing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends UiWidget {

    private int left;
    private int top;
    private int width;
    private int height;
    private String resId;
    private int mirror;
    private Image image;
    public int footHeight;
    
    public ImageSprite(){
        left = 0;
        top = 0;
        width = 0;
        height = 0;
        mirror = 0;
        image = null;
    }
    public final void init() {
        image = ImageLoader.load(resId, true);
    }

    public final void refresh() {
        if(image!=null)
            ResourceCache.getInstance().take(resId);
        image = null;
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        // Draws only when the image is loaded and both the inherited visible and clipped flags are
        // set. footHeight raises the bottom anchor, so top 100, cameraY 40 and footHeight 10 put
        // the image's bottom edge at y 50.
        if(image!=null && visible && clipped)
            ImageLoader.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), mirror, left - cameraX, top - cameraY - footHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void onShow() { }

    public final int getX() {
        return left;
    }

    public final int getY() {
        return top;
    }

    public final int getWidth() {
        return width;
    }

    
    public final int getHeight() {
        return height;
    }

    public final void setX(int x) {
        left = x;
    }

    public final void setY(int y) {
        top = y;
    }

    public final void setWidth(int w) {
        width = w;
    }

    public final void setHeight(int h) {
        height = h;
    }

    public final String getAttribute(String key) 
    {
        if(key.equals("ResID"))
            return resId;
        else if(key.equals("mirror"))
            return (new StringBuffer()).append(mirror).append("").toString();
        else
            return super.getAttribute(key);
    }

    public final void setAttribute(String key,String value) {
        if(key.equals("ResID"))
            resId = value;
        else if(key.equals("mirror"))
            mirror = GuiUtil.parseIntOr(value, 0);
        else
            super.setAttribute(key, value);
    }
    public final void setFootHeight(int footHeight)
    {
        this.footHeight = footHeight;
    }

    public final int getFootHeight()
    {
        return footHeight;
    }
    
}
