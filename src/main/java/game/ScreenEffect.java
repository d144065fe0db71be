/*
 * Full-screen effects and item-fly animations. Each instance keeps its own frame count and
 * finished flag. Fade, flash and shake progress are static, so only one of each runs at a time,
 * and each helper moves one frame per call.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 全屏效果 (GameScreen.showEffect): 3 变黑, 4 由黑变亮, 5 震屏, 6 暴击, 8 闪白;
// 结束时 finished, GameScreen 发出消息 4 (idx = 种类)。
// 也用作物品飞入背包的动画 (GameScreen.spawnEffect)。
public final class ScreenEffect
{
  public int kind;
  public boolean finished;
  /**
   * Counts the frames drawn by paint; it is not reset there.
   */
  public int frameCount;

  public boolean waiting;
  public int itemType;
  public Actor actor;
  public int delay;

  public static boolean fadingOut;
  private static int fadeLevel;
  private static Image fadeStrip;
  /**
   * Starting at -1 forces the first drawFade to build a strip.
   */
  private static int stripLevel = -1;
  private static int flashFrame;
  private static int shakeFrame;

  public ScreenEffect()
  {
  }

  public ScreenEffect(int kind)
  {
    this.kind = kind;
  }

  // 暴击: 屏幕四边红框
  public final void paint(Graphics g)
  {
    int w = PanelBase.screenWidth;
    int h = PanelBase.screenHeight;
    // The border starts 8 pixels thick and loses one pixel every two frames: 8 at frame 0 and 3 at
    // frames 10 and 11. The effect finishes after 12 frames.
    int border = 8 - frameCount / 2;
    g.setColor(0xFF0000);
    g.fillRect(0, 0, w, border);
    g.fillRect(0, h - border, w, border);
    g.fillRect(0, 0, border, h);
    g.fillRect(w - border, 0, border, h);
    ++frameCount;
    if (frameCount >= 12)
    {
      finished = true;
    }
  }

  // 闪白两帧, 第三帧返回 true
  public static final boolean drawFlash(Graphics g)
  {
    // Shows two white frames, then resets the counter and returns true on the third call.
    if (flashFrame < 2)
    {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, PanelBase.screenWidth, PanelBase.screenHeight);
      ++flashFrame;
      return false;
    }
    flashFrame = 0;
    return true;
  }

  // mode 1: 变黑, 全黑时 fadingOut = true; mode 2: 变亮, 全亮时 fadingOut = false
  public static final void drawFade(Graphics g, int mode)
  {
    if (mode == 1)
    {
      // Rising by 17 a frame, the fade reaches 255 after 15 calls. Falling back to 0 also takes 15
      // calls.
      fadeLevel += 17;
      if (fadeLevel >= 255)
      {
        fadeLevel = 255;
        fadingOut = true;
      }
    }
    else
    {
      fadeLevel -= 17;
      if (fadeLevel <= 0)
      {
        fadeLevel = 0;
        fadingOut = false;
      }
    }
    // At level 0 nothing is drawn.
    if (fadeLevel == 0)
    {
      return;
    }
    // The strip is rebuilt only when the level changes. A single 10-pixel-wide column is tiled
    // across the screen instead of using a full-screen image.
    if (stripLevel != fadeLevel || fadeStrip == null)
    {
      // The level goes in the alpha byte and the colour bits are zero, so the overlay is
      // translucent black.
      fadeStrip = ImageLoader.createTranslucent(10, PanelBase.screenHeight, fadeLevel << 24);
      stripLevel = fadeLevel;
    }
    for (int x = 0; x < PanelBase.screenWidth; x += 10)
    {
      g.drawImage(fadeStrip, x, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  // 震屏: 借 TileMap.shakeX/shakeY 抖动镜头, 结束返回 true
  public static final boolean advanceShake()
  {
    TileMap map = GameScreen.instance.tileMap;
    if (shakeFrame < 12)
    {
      // The frames run x +5, y +5, x -5, y -5 and then repeat, for 12 frames in all.
      int shift = (shakeFrame & 2) == 0 ? 5 : -5;
      if ((shakeFrame & 1) == 0)
      {
        map.shakeX = shift;
        map.shakeY = 0;
      }
      else
      {
        map.shakeX = 0;
        map.shakeY = shift;
      }
      ++shakeFrame;
      return false;
    }
    // After the last frame, the offsets and the counter are cleared for the next shake.
    map.shakeX = 0;
    map.shakeY = 0;
    shakeFrame = 0;
    return true;
  }
}
