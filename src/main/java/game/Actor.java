/*
 * Wraps an animated sprite built from an image resource and a clip resource, both looked up by the
 * resName attribute. init loads the image (recoloured and cached per hue when hue is non-zero) and
 * the clip, then creates the animator and moves any position set earlier into it. Before init, or
 * when loading fails, position setters and getters use cached fields; afterwards they read and
 * write the animator. paint draws the current frame and, for active actors, calls onFinish, so
 * each painted frame advances the animation once. refresh gives the resources back to
 * ResourceCache, and copyTo clones an actor onto a new Sprite.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends UiWidget
{
  public int       actorId;
  public int       hue = 0;
  public String    resName;
  public int       tag = 0;

  /**
   * Built by init as resName followed by "00_"; for resName "fight1" it is "fight100_". refresh
   * uses it to release the image, and getAttribute("ResID") returns it.
   */
  public String    resKey;

  public Image     image;
  public MapData     clip;
  public Sprite animator;

  /**
   * Position and foot height set before init are kept here; init copies them into the new
   * animator, and after that the setters write the animator directly.
   */
  private int    cachedX = 0;
  private int    cachedY = 0;
  private int    cachedFootHeight = 0;
  private int    cachedWidth = 0;
  private int    cachedHeight = 0;

  public Actor()
  {
    this.kind = 1;
  }

  public void init()
  {
    // resName must be set through the "afile" attribute before init; if it is still null,
    // StringBuffer.append adds the text "null" to the key.
    resKey = new StringBuffer().append(resName).append("00_").toString();
    if (this.hue == 0)
    {
      this.image = ImageLoader.load(resKey, true);
    }
    else
    {
      // With hue 3 and resKey "fight100_" the cache key is "fight100__3", so each hue keeps its
      // own recoloured image, while hue 0 uses the plain loader.
      String key = new StringBuffer().append(resKey).append("_").append(hue).toString();

      ImageSprite2 cache;
      if ((cache = (ImageSprite2)ResourceCache.getInstance().get(key)) != null)
      {
        this.image = cache.image;
      }
      else
      {
        // On a cache miss the PNG at /res/<resKey>.png is recoloured and cached only if loading
        // worked, so a failed load is tried again on the next init.
        this.image = PngImage.loadShifted("/res/" + resKey + ".png", hue);
        if (this.image != null)
        {
          cache = new ImageSprite2();
          cache.image = image;
          ResourceCache.getInstance().put(key, cache);
        }
      }
    }
    // Without an image or clip, animator stays null; paint then draws nothing and the getters fall
    // back to the cached values.
    if (this.image == null)
    {
      return;
    }

    this.clip = Sprite.loadSprite(this.resName, true);
    if (this.clip == null)
    {
      return;
    }

    this.animator = new Sprite(this.clip, this.image);
    this.animator.selectFrame(this.actorId);

    // Copies the widget's visibility and the values cached before init into the animator, so
    // settings made before loading are kept.
    this.animator.visible = this.visible;
    this.animator.x = cachedX;
    this.animator.y = cachedY;
    this.animator.offsetY = cachedFootHeight;
  }

  public final void paint(Graphics g, int x, int y)
  {
    if (this.animator == null || !this.visible || !this.clipped)
    {
      return;
    }

    drawFrame(g, x, y);

    // Inactive actors are still drawn but never advance, because only active ones reach onFinish.
    if (this.active)
    {
      onFinish();
    }
  }

  public void drawFrame(Graphics g, int x, int y)
  {
    this.animator.paintAt(g, x, y);
  }

  public void onFinish()
  {
    stepAnimation();
  }

  public void onShow()
  {
  }

  /**
   * Releases cache entries under the same keys init used: plain resKey for hue 0, resKey_hue
   * otherwise, and resName for the clip. These keys must stay in step with init. Afterwards the
   * actor acts as uninitialized until init runs again.
   */
  public void refresh()
  {
    if (this.image != null)
    {
      if (this.hue == 0)
      {
        ResourceCache.getInstance().take(resKey);
      }
      else
      {
        ResourceCache.getInstance().take(new StringBuffer().append(resKey).append("_").append(this.hue).toString());
      }
    }
    this.image = null;

    if (this.clip != null)
    {
      ResourceCache.getInstance().take(this.resName);
    }
    this.clip = null;
    this.animator = null;
  }

  public final int getX()
  {
    if (this.animator != null)
    {
      return this.animator.x;
    }
    return cachedX;
  }

  public final int getY()
  {
    if (this.animator != null)
    {
      return this.animator.y;
    }
    return cachedY;
  }

  public final int getWidth()
  {
    if (this.animator != null)
    {
      return this.animator.getFrameWidth();
    }
    return cachedWidth;
  }

  public final int getHeight()
  {
    if (this.animator != null)
    {
      return this.animator.getAnchor();
    }
    return cachedHeight;
  }

  public final void setX(int x)
  {
    if (this.animator != null)
    {
      this.animator.x = x;
    }
    else
    {
      cachedX = x;
    }
  }

  public final void setY(int y)
  {
    if (this.animator != null)
    {
      this.animator.y = y;
    }
    else
    {
      cachedY = y;
    }
  }

  public final void setWidth(int width)
  {
    return;
  }

  public final void setHeight(int height)
  {
    return;
  }

  public final void setFootHeight(int height)
  {
    if (this.animator != null)
    {
      this.animator.offsetY = height;
    }
    else
    {
      cachedFootHeight = height;
    }
  }

  public final int getFootHeight()
  {
    if (this.animator != null)
    {
      return this.animator.offsetY;
    }

    return cachedFootHeight;
  }

  /**
   * Returns 0 when the animator does not exist.
   */
  public final int getTimes()
  {
    if (this.animator != null)
    {
      return this.animator.getAnchorX();
    }
    return 0;
  }

  /**
   * Returns -1 when there is no animator; getFrameCount does the same, so callers comparing the
   * two see -1 against -2.
   */
  public final int getCurrentFrame()
  {
    if (this.animator != null)
    {
      return this.animator.sequencePos;
    }
    return -1;
  }

  /**
   * Requires a successful init; unlike the getters, this method does not check animator for null.
   */
  public final void stepAnimation()
  {
    this.animator.nextPart();
  }

  public final int getFrameCount()
  {
    if (this.animator != null)
    {
      return this.animator.getSequenceLength();
    }
    return -1;
  }

  public final boolean isOverlapping(Actor other)
  {
    return checkOverlap(this, other);
  }

  public final boolean checkOverlap(Actor a, Actor b)
  {
    return GuiUtil.boxesOverlap(a.getAbsolutePadding(), b.getAbsolutePadding());
  }
  
  /**
   * This actor's animator is the receiver, so it must exist; a and b supply the two animators that
   * are tested. checkHitBox has the same requirement.
   */
  public final boolean checkHit(Actor a, Actor b)
  {
    return this.animator.canHit(a.animator, b.animator);
  }
  public final boolean checkHitBox(Actor a, Actor b)
  {
    return this.animator.collidesWith(a.animator, b.animator);
  }

  /**
   * "afile" only records the name and takes effect at the next init. "aid" also selects the frame
   * at once when the actor is already initialized.
   */
  public void setAttribute(String name, String value)
  {
    if (name.equals("afile"))
    {
      this.resName = value;
    }
    else if (name.equals("aid"))
    {
      this.actorId = GuiUtil.parseIntOr(value, 0);
      if (this.animator != null)
      {
        this.animator.selectFrame(this.actorId);
      }
    }
    else if (name.equals("hue"))
    {
      this.hue = GuiUtil.parseIntOr(value, 0);
    }
    else
    {
      super.setAttribute(name, value);
    }
  }

  public String getAttribute(String name)
  {
    if (name.equals("afile"))
    {
      return this.resName;
    }
    else if (name.equals("ResID"))
    {
      return this.resKey;
    }
    else if (name.equals("aid"))
    {
      return new StringBuffer().append(this.actorId).append("").toString();
    }
    else if (name.equals("hue"))
    {
      return new StringBuffer().append(this.hue).append("").toString();
    }
    return super.getAttribute(name);
  }

  /**
   * The target shares this actor's image and clip but gets its own Sprite set to the same frame
   * id, so the two animate independently.
   */
  public final void copyTo(Actor target)
  {
    if (target == null)
    {
      return;
    }
    target.actorId = actorId;
    target.hue = hue;
    target.resName = resName;
    target.resKey = resKey;
    target.tag = tag;
    target.image = image;
    target.clip = clip;
    target.animator = new Sprite(target.clip, target.image);
    target.animator.selectFrame(actorId);

    super.copyTo(target);
  }
}
