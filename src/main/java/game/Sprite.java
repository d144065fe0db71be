/*
 * Loads animated sprite data into a MapData, then plays, hit-tests and draws it. The data comes
 * from a main resource plus one tile resource per key pair. A MapData holds frames (size, a box
 * and optional hit rectangles), sequences of parts that each show one frame for some number of
 * steps, and, per frame, a list of image tiles. Each Sprite shares a MapData and an Image and
 * keeps its own position, current sequence and step. nextPart advances the step, collidesWith and
 * canHit test an attacker's hit rectangles against a target's box, and paint draws the current
 * frame's tiles.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
  public MapData data;
  public Image image;
  public int x;
  public int y;
  /**
   * Subtracted from y in both hit boxes and drawing, so it lifts the sprite on screen without
   * changing y.
   */
  public int offsetY;
  /**
   * Index of the current sequence in data.sequences, not a frame index; selectFrame sets it.
   */
  public short frame;
  /**
   * Current step within that sequence's sequenceFrames, from 0 to getSequenceLength() - 1.
   */
  public short sequencePos = 0;
  /**
   * Counts wraps from the last step back to step 0; selectFrame and setSequencePos reset it.
   */
  public short loopCount;
  public boolean visible;
  /**
   * Target box in world coordinates. updateHitBox writes it on the target, and the attacker reads
   * it during collidesWith and canHit.
   */
  private short hitLeft;
  private short hitTop;
  private short hitRight;
  private short hitBottom;
  /**
   * Pairs each transform code with its partner (0 with 2, 1 with 3, 4 with 5, 6 with 7); mirrored
   * parts draw each tile with the partner code.
   */
  public static byte[] flipMap = { 2, 3, 0, 1, 5, 4, 7, 6 };

  public Sprite(MapData data, Image image)
  {
    this.visible = true; this.data = data; this.image = image;
  }

  /**
   * Uses the single key pair (0, 0), so the tile data comes from one resource named path plus
   * "00", e.g. "hero00" for "hero".
   */
  public static final MapData loadSprite(String path, boolean cache)
  {
    byte[] keysA = new byte[1]; byte[] keysB = new byte[1];
    keysA[0] = 0; keysB[0] = 0;
    return loadSpriteKeyed(path, cache, keysA, keysB);
  }

  /**
   * keysA and keysB pair up by index. keysB must be at least as long as keysA, or the index error
   * is caught and null returned. The method returns null for an empty path or key array, a missing
   * stream, or any read or format error.
   */
  public static final MapData loadSpriteKeyed(String path, boolean cache, byte[] keysA, byte[] keysB)
  {
    if ((path == null) || ("".equals(path)))
      return null;
    if ((keysA == null) || (keysA.length == 0))
      return null;
    if ((keysB == null) || (keysB.length == 0))
      return null;
    try
    {
      // The cache is keyed by path alone, so a cached entry is returned whatever keys are passed,
      // and even when cache is false.
      MapData spriteData = (MapData)ResourceCache.getInstance().get(path);
      if (spriteData != null)
        return spriteData;
      spriteData = new MapData();

      spriteData.keyA = new byte[keysA.length];
      spriteData.keyB = new byte[keysB.length];
      for (int i = 0; i < keysA.length; i++)
        spriteData.keyA[i] = keysA[i];
      for (int i = 0; i < keysB.length; i++)
        spriteData.keyB[i] = keysB[i];
      InputStream mainStream = ResourceLoader.getInstance().openStream(3, path);
      if (mainStream == null)
        return null;
      DataInputStream in = new DataInputStream(mainStream);
      // The stream must start with 32370, otherwise the exception is caught below and null
      // returned; the byte after it is read and discarded.
      if (in.readUnsignedShort() != 32370)
        throw new Exception("invalid acf file format\n");
      in.readUnsignedByte();
      spriteData.frameCount = in.readShort();
      // Each frame row is width, height, box left, top, right, bottom, hit flag and hit count,
      // followed by four shorts per hit rectangle.
      spriteData.frames = new short[spriteData.frameCount][];
      for (int j = 0; j < spriteData.frameCount; j++)
      {
        short width = in.readShort();
        short height = in.readShort();
        short boxLeft = in.readShort();
        short boxTop = in.readShort();
        short boxRight = in.readShort();
        short boxBottom = in.readShort();
        short hasHitRects = (short)in.readByte();
        short hitRectCount;
        if (hasHitRects == 1)
        {
          hitRectCount = (short)in.readByte();
          spriteData.frames[j] = new short[8 + 4 * hitRectCount];
        }
        else
        {
          hitRectCount = 0;
          spriteData.frames[j] = new short[8];
        }
        spriteData.frames[j][0] = width; spriteData.frames[j][1] = height;
        spriteData.frames[j][2] = boxLeft; spriteData.frames[j][3] = boxTop;
        spriteData.frames[j][4] = boxRight; spriteData.frames[j][5] = boxBottom;
        spriteData.frames[j][6] = hasHitRects; spriteData.frames[j][7] = hitRectCount;
        if (hasHitRects == 1)
        {
          for (int k = 0; k < hitRectCount; k++)
          {
            spriteData.frames[j][(8 + 4 * k)] = in.readShort();
            spriteData.frames[j][(8 + 4 * k + 1)] = in.readShort();
            spriteData.frames[j][(8 + 4 * k + 2)] = in.readShort();
            spriteData.frames[j][(8 + 4 * k + 3)] = in.readShort();
          }
        }
      }
      spriteData.sequenceCount = (short)in.readUnsignedByte();
      // Six shorts per sequence: the id in slot 0, four read values, and in slot 5 a flag computed
      // after its parts are read.
      spriteData.sequences = new short[6 * spriteData.sequenceCount];
      spriteData.sequenceFrames = new short[spriteData.sequenceCount][];
      spriteData.parts = new short[spriteData.sequenceCount][];
      for (int j = 0; j < spriteData.sequenceCount; j++)
      {
        spriteData.sequences[(j * 6 + 0)] = in.readShort();
        spriteData.sequences[(j * 6 + 1)] = in.readShort();
        spriteData.sequences[(j * 6 + 2)] = in.readShort();
        spriteData.sequences[(j * 6 + 3)] = in.readShort();
        spriteData.sequences[(j * 6 + 4)] = in.readShort();
        int partCount = in.readUnsignedByte();

        // Six shorts per part: frame index (negative for none), mirror flag, x offset, y offset,
        // flip bits, duration in steps.
        spriteData.parts[j] = new short[6 * partCount];
        // stepCount should equal the sum of part durations. If the durations add up to more, the
        // overrun throws and null is returned; if they add up to less, the trailing steps stay (0,
        // 0).
        int stepCount = in.readShort();

        spriteData.sequenceFrames[j] = new short[stepCount * 2];
        int step = 0; boolean hasHitFrame = false;
        for (short part = 0; part < partCount; part++)
        {
          short partFrame = in.readShort();
          spriteData.parts[j][(part * 6 + 0)] = partFrame;
          spriteData.parts[j][(part * 6 + 1)] = (short)in.readByte();
          spriteData.parts[j][(part * 6 + 2)] = in.readShort();
          spriteData.parts[j][(part * 6 + 3)] = in.readShort();
          spriteData.parts[j][(part * 6 + 4)] = (short)in.readByte();
          spriteData.parts[j][(part * 6 + 5)] = (short)in.readByte();
          // Marks the sequence as able to hit if any of its parts shows a frame with hit
          // rectangles; collidesWith filters on this flag.
          if ((partFrame >= 0) && (spriteData.frames[partFrame][6] == 1))
            hasHitFrame = true;
          // each part occupies as many steps of the sequence as its duration
          for (int k = 0; k < spriteData.parts[j][(part * 6 + 5)]; k++) {
            // Step s keeps its part index at s*2 and its frame index at s*2+1; a part of duration
            // 3 fills three consecutive steps.
            spriteData.sequenceFrames[j][(step * 2 + 0)] = part;
            spriteData.sequenceFrames[j][(step * 2 + 1)] = partFrame;
            step++;
          }
        }
        spriteData.sequences[(j * 6 + 5)] = (hasHitFrame ? (short)1 : 0);
      }

      short frameTotal = in.readShort();
      // First pass: only sizes each frame's tile list, counting just the layers whose key pair was
      // requested.
      spriteData.drawParts = new short[frameTotal][];
      for (int i = 0; i < frameTotal; i++)
      {
        short layerCount = in.readShort();
        int tileCount = 0;
        for (int k = 0; k < layerCount; k++)
        {
          byte layerKeyA = in.readByte();
          byte layerKeyB = in.readByte();
          int count = in.readUnsignedByte();
          int keyIndex = -1;
          // Takes the first index where keysA matches, then requires keysB at that same index.
          // With keysA {1,1} and keysB {2,3}, layer (1,3) stops at index 0, fails on 2, and is not
          // counted.
          for (int m = 0; m < keysA.length; m++)
          {
            if (keysA[m] == layerKeyA)
            {
              keyIndex = m;
              break;
            }
          }
          if ((keyIndex >= 0) && (keysB[keyIndex] == layerKeyB)) {
            tileCount += count;
          }
        }

        spriteData.drawParts[i] = new short[6 * tileCount];
      }

      // filled[f] counts tiles already written for frame f, so each key's resource appends after
      // the tiles of the previous keys.
      int[] filled = new int[frameTotal];
      for (int i = 0; i < keysA.length; i++)
      {
        // The name is the path followed by both key values in decimal, e.g. "hero" with keys 1 and
        // 2 gives "hero12".
        InputStream partStream = ResourceLoader.getInstance().openStream(3, path + "" + keysA[i] + "" + keysB[i]);
        if (partStream == null)
          return null;
        DataInputStream partIn = new DataInputStream(partStream);
        short entryCount = partIn.readShort();
        for (int k = 0; k < entryCount; k++)
        {
          short frameIndex = partIn.readShort();
          short tiles = partIn.readShort();
          // Tile layout: x offset in the low 12 bits of slot 0 and a transform code in bits 12 to
          // 14, then y offset, width, height, and source x and y in the image. A resource holding
          // more tiles than the first pass counted throws, and null is returned.
          for (int t = filled[frameIndex]; t < filled[frameIndex] + tiles; t++)
          {
            spriteData.drawParts[frameIndex][(t * 6 + 0)] = partIn.readShort();
            spriteData.drawParts[frameIndex][(t * 6 + 1)] = partIn.readShort();
            spriteData.drawParts[frameIndex][(t * 6 + 2)] = partIn.readShort();
            spriteData.drawParts[frameIndex][(t * 6 + 3)] = partIn.readShort();
            spriteData.drawParts[frameIndex][(t * 6 + 4)] = partIn.readShort();
            spriteData.drawParts[frameIndex][(t * 6 + 5)] = partIn.readShort();
          }
          filled[frameIndex] += tiles;
        }
        partStream.close();
      }
      mainStream.close();
      if (cache)
      {
        // Only cached on request, so uncached loads reread the resources on every call.
        ResourceCache.getInstance().put(path, spriteData);
      }
      return spriteData;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns whether a sequence with this id exists. Reselecting the current sequence keeps its
   * step, but loopCount is always cleared.
   */
  public final boolean selectFrame(int id)
  {
    this.loopCount = 0;
    for (short seq = 0; seq < this.data.sequences.length / 6; seq = (short)(seq + 1)) {
      if (this.data.sequences[(seq * 6 + 0)] == id) {
        if (this.frame != seq) {
          this.frame = seq;
          this.sequencePos = 0;
        }
        return true;
      }
    }
    // An unknown id falls back to sequence 0, step 0.
    this.sequencePos = (this.frame = 0);
    return false;
  }

  public final int getFrameId()
  {
    return this.data.sequences[(this.frame * 6 + 0)];
  }

  public final short getSequenceLength() {
    return (short)(this.data.sequenceFrames[this.frame].length / 2);
  }

  /**
   * Returns the frame index shown at the current step. Negative means an empty step, which paint,
   * getFrameWidth and the hit tests treat as nothing to draw or hit.
   */
  public final short getCurrentPart()
  {
    return this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 1)];
  }

  public final boolean isFlipX()
  {
    short part = this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 0)];
    // Bit 0 of the part's flip bits means horizontal, bit 1 (checked below) vertical.
    return (this.data.parts[this.frame][(part * 6 + 4)] & 0x1) == 1;
  }

  public final boolean isFlipY()
  {
    short part = this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 0)];
    return (this.data.parts[this.frame][(part * 6 + 4)] & 0x2) == 2;
  }
  public final int getFrameWidth() {
    short partFrame = getCurrentPart();
    // Empty steps report width 1.
    if (partFrame < 0) return 1;
    return this.data.frames[partFrame][0];
  }

  public final int getAnchor()
  {
    return getAnchorX();
  }

  public final void setSequencePos(int pos)
  {
    this.loopCount = 0;
    this.sequencePos = ((short)pos);
  }

  public final void nextPart()
  {
    // With length 4, moving from step 3 counts one loop and the modulo wraps to 0. A sequence with
    // no steps makes the modulo throw.
    if (this.sequencePos == getSequenceLength() - 1)
    {
      this.loopCount = ((short)(this.loopCount + 1));
    }
    this.sequencePos = ((short)((this.sequencePos + 1) % getSequenceLength()));
  }

  public final boolean isHitFrame()
  {
    short partFrame = getCurrentPart();
    if (partFrame >= 0)
    {
      // When a part lasts several steps, its repeat steps show the same frame as the step before
      // and report no hit. A part of duration 3 at steps 4 to 6 therefore hits only at step 4;
      // step 0 is always checked.
      if (this.sequencePos > 0)
      {
        int part = this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 0)];
        if ((this.data.parts[this.frame][(part * 6 + 5)] > 1) && (this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 1)] == this.data.sequenceFrames[this.frame][(2 * (this.sequencePos - 1) + 1)]))
        {
          return false;
        }
      }

      return this.data.frames[partFrame][6] == 1;
    }
    return false;
  }

  private final boolean rectOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
  {
    // Edges are inclusive, so boxes that only touch still overlap.
    return (bottom2 >= top1) && (top2 <= bottom1) && (right2 >= left1) && (left2 <= right1);
  }

  private final void updateHitBox()
  {
    // For an empty step, left and right become 0 while top and bottom keep their previous values.
    this.hitLeft = (this.hitRight = 0);
    short partFrame = getCurrentPart();
    if (partFrame < 0) return;
    short part = this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 0)];
    // A mirror flag of 1 reflects the box around x plus the part offset. With x 100, offset 0 and
    // box -10..20, the box spans 90..120 normally and 80..110 mirrored.
    if (this.data.parts[this.frame][(part * 6 + 1)] == 1)
    {
      this.hitLeft = ((short)(this.x + this.data.parts[this.frame][(part * 6 + 2)] - this.data.frames[partFrame][4]));

      this.hitRight = ((short)(this.x + this.data.parts[this.frame][(part * 6 + 2)] - this.data.frames[partFrame][2]));
    }
    else
    {
      this.hitLeft = ((short)(this.x + this.data.parts[this.frame][(part * 6 + 2)] + this.data.frames[partFrame][2]));

      this.hitRight = ((short)(this.x + this.data.parts[this.frame][(part * 6 + 2)] + this.data.frames[partFrame][4]));
    }
    // Vertical placement is never mirrored. Values are stored as shorts, so coordinates outside
    // the short range wrap.
    this.hitTop = ((short)(this.y - this.offsetY + this.data.parts[this.frame][(part * 6 + 3)] + this.data.frames[partFrame][3]));

    this.hitBottom = ((short)(this.y - this.offsetY + this.data.parts[this.frame][(part * 6 + 3)] + this.data.frames[partFrame][5]));
  }

  private final boolean checkPartHit(short seq, short part, int left2, int top2, int right2, int bottom2)
  {
    short partFrame = this.data.parts[seq][(part * 6 + 0)];
    if (partFrame < 0) return false;
    if (this.data.frames[partFrame][6] != 1) return false;
    // Hit rectangles are left, top, right, bottom at 8+4i, mirrored the same way as the box in
    // updateHitBox.
    for (int i = 0; i < this.data.frames[partFrame][7]; i++)
    {
      int left, right;
      if (this.data.parts[seq][(part * 6 + 1)] == 1)
      {
        left = this.x + this.data.parts[seq][(part * 6 + 2)] - this.data.frames[partFrame][(8 + 4 * i + 2)];

        right = this.x + this.data.parts[seq][(part * 6 + 2)] - this.data.frames[partFrame][(8 + 4 * i + 0)];
      }
      else
      {
        left = this.x + this.data.parts[seq][(part * 6 + 2)] + this.data.frames[partFrame][(8 + 4 * i + 0)];

        right = this.x + this.data.parts[seq][(part * 6 + 2)] + this.data.frames[partFrame][(8 + 4 * i + 2)];
      }
      int top = this.y - this.offsetY + this.data.parts[seq][(part * 6 + 3)] + this.data.frames[partFrame][(8 + 4 * i + 1)];

      int bottom = this.y - this.offsetY + this.data.parts[seq][(part * 6 + 3)] + this.data.frames[partFrame][(8 + 4 * i + 3)];

      if (rectOverlap(left, top, right, bottom, left2, top2, right2, bottom2))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Ignores this and tests every hit-capable part in the attacker's related sequences at its
   * current position, whatever step is playing.
   */
  public final boolean collidesWith(Sprite attacker, Sprite target)
  {
    if ((!attacker.visible) || (!target.visible))
      return false;
    target.updateHitBox();
    // Sequences are related when their ids share the last decimal digit, e.g. 12 and 22 both give
    // 2.
    int group = attacker.data.sequences[(attacker.frame * 6 + 0)] % 10;
    for (short seq = 0; seq < attacker.data.sequences.length / 6; seq++)
    {
      int seqGroup = attacker.data.sequences[(seq * 6 + 0)] % 10;
      if ((seqGroup == group) && (attacker.data.sequences[(seq * 6 + 5)] == 1))
      {
        for (short part = 0; part < attacker.data.parts[seq].length / 6; part++)
        {
          short partFrame = attacker.data.parts[seq][(part * 6 + 0)];
          if ((partFrame >= 0) && (attacker.data.frames[partFrame][6] == 1))
          {
            if (attacker.checkPartHit(seq, part, target.hitLeft, target.hitTop, target.hitRight, target.hitBottom))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Tests only the attacker's current step, and only when isHitFrame allows it.
   */
  public final boolean canHit(Sprite attacker, Sprite target)
  {
    if ((!attacker.visible) || (!target.visible))
      return false;
    if (!attacker.isHitFrame()) {
      return false;
    }
    target.updateHitBox();
    short part = attacker.data.sequenceFrames[attacker.frame][(attacker.sequencePos * 2 + 0)];
    return attacker.checkPartHit(attacker.frame, part, target.hitLeft, target.hitTop, target.hitRight, target.hitBottom);
  }

  public final int getAnchorX()
  {
    // The anchor is sequence slot 2 negated.
    return -this.data.sequences[(this.frame * 6 + 2)];
  }
  /**
   * offX and offY are the view origin subtracted from world coordinates. When clipY is set, only
   * some tiles are drawn: with above true, those whose bottom is at or above limitY; with above
   * false, those whose bottom is at or below it.
   */
  public final void paint(Graphics g, int offX, int offY, boolean clipY, boolean above, int limitY) {
    if (g == null) throw new NullPointerException();
    if (!this.visible) return;
    short partFrame = getCurrentPart();
    if (partFrame < 0) return;
    short frameWidth = this.data.frames[partFrame][0];
    short frameHeight = this.data.frames[partFrame][1];

    short part = this.data.sequenceFrames[this.frame][(this.sequencePos * 2 + 0)];
    // x is the horizontal centre and y - offsetY the bottom of the frame, both shifted by the
    // part's offsets.
    int drawX = this.x - frameWidth / 2 + this.data.parts[this.frame][(part * 6 + 2)];

    int drawY = this.y - this.offsetY - frameHeight + this.data.parts[this.frame][(part * 6 + 3)];

    int relX = drawX - offX;
    int relY = drawY - offY;
    int i;
    int partY;
    // Mirrored parts draw each tile at its reflected x with flipMap's partner transform.
    if (this.data.parts[this.frame][(part * 6 + 1)] == 1) {
      for (i = 0; i < this.data.drawParts[partFrame].length / 6; i++)
      {
        partY = relY + this.data.drawParts[partFrame][(i * 6 + 1)];
        int w, h;
        // For codes 4 and above, the code swaps the tile's stored width and height for its
        // on-screen size.
        if (((this.data.drawParts[partFrame][(i * 6 + 0)] >> 12 & 0x7) < 4)) {
          w = this.data.drawParts[partFrame][(i * 6 + 2)];
          h = this.data.drawParts[partFrame][(i * 6 + 3)];
        } else {
          w = this.data.drawParts[partFrame][(i * 6 + 3)];
          h = this.data.drawParts[partFrame][(i * 6 + 2)];
        }
        if ((!clipY) || ((above) ? partY + h <= limitY : partY + h >= limitY)) {
          try {
            // The tile's x is reflected across the frame. With frame width 32, tile x 4 and width
            // 8, it lands at relX + 19 instead of relX + 4.
            ImageLoader.drawRegion(g, this.image, this.data.drawParts[partFrame][(i * 6 + 4)], this.data.drawParts[partFrame][(i * 6 + 5)], this.data.drawParts[partFrame][(i * 6 + 2)], this.data.drawParts[partFrame][(i * 6 + 3)], flipMap[(this.data.drawParts[partFrame][(i * 6 + 0)] >> 12 & 0x7)], relX + (frameWidth - 1 - w - (this.data.drawParts[partFrame][(i * 6 + 0)] & 0xFFF)), partY, 0);
          }
          catch (Exception e) {
            System.out.println("dafdsfadsfadfsasfd=" + this.image);
            e.printStackTrace();
          }
        }
      }
    } else {
      for (i = 0; i < this.data.drawParts[partFrame].length / 6; i++) {
        partY = relY + this.data.drawParts[partFrame][(i * 6 + 1)];

        // Only the height is needed here because x comes straight from the tile's offset.
        int h = ((this.data.drawParts[partFrame][(i * 6 + 0)] >> 12 & 0x7) < 4) ? this.data.drawParts[partFrame][(i * 6 + 3)] : this.data.drawParts[partFrame][(i * 6 + 2)];
        if ((!clipY) || ((above) ? partY + h <= limitY : partY + h >= limitY)) {
          try {
            ImageLoader.drawRegion(g, this.image, this.data.drawParts[partFrame][(i * 6 + 4)], this.data.drawParts[partFrame][(i * 6 + 5)], this.data.drawParts[partFrame][(i * 6 + 2)], this.data.drawParts[partFrame][(i * 6 + 3)], this.data.drawParts[partFrame][(i * 6 + 0)] >> 12 & 0x7, relX + (this.data.drawParts[partFrame][(i * 6 + 0)] & 0xFFF), partY, 0);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Draws without clipping, with x and y as the view origin.
   */
  public final void paintAt(Graphics g, int x, int y) { paint(g, x, y, false, false, 0); }
}
