/*
 * A ResourceHandle that carries one Image, so ImageLoader can store images in ResourceCache.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageSprite2 extends ResourceHandle
{
  public Image image;
}
