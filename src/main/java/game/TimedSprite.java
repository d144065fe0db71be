/*
 * Actor whose onFinish, called by paint after each drawn frame while active, decides when it
 * expires. Type 0 ends after a number of loops, type 1 after a time span, and type 2 after a frame
 * count while its foot height accelerates. On expiry it hides, marks itself removed and posts a
 * type-16 message carrying its id.
 */
package game;

public final class TimedSprite extends Actor
{
  public int  type;
  public int  duration;

  public long startTime = 0;
  public int  times     = 1;
  public long loopsDone = 0;

  public int  maxFrames;
  public int  riseSpeed;
  public int  riseAccel;
  public int  frameCount;

  public final void onShow()
  {
    switch (type)
    {
      case 1:
        // Type 1 needs onShow before its first frame; with startTime still 0 the elapsed time
        // would exceed duration at once.
        if (startTime == 0)
        {
          startTime = System.currentTimeMillis();
        }
        break;
    }
  }

  public final void notifyFinished()
  {
    ParamMap msg = new ParamMap();
    msg.type = 16;
    msg.setParam("id", (id + ""));
    MessageBus.post(msg);
  }

  public final void onFinish()
  {
    switch (type)
    {
      case 0:
        stepAnimation();
        // Ends once the animator's loop count reaches times, so the default of 1 plays one loop.
        loopsDone = animator.loopCount;
        if (loopsDone >= times)
        {
          setVisible(false);
          removed = true;

          notifyFinished();
        }
        break;
      case 1:
        if (System.currentTimeMillis() - startTime >= duration)
        {
          setVisible(false);
          removed = true;

          notifyFinished();
          return;
        }
        stepAnimation();
        break;
      case 2:
        ++frameCount;
        if (frameCount >= maxFrames)
        {
          setVisible(false);
          removed = true;

          notifyFinished();
          return;
        }
        // Type 2 does not step the animation; each frame the speed grows by riseAccel and is added
        // to the foot height, so with speed 0 and acceleration 2 the height rises by 2, 6, 12.
        riseSpeed += riseAccel;
        setFootHeight(getFootHeight() + riseSpeed);
        break;
      default:
        break;
    }
  }

  /**
   * This overloads rather than overrides Actor.copyTo, so a call through an Actor-typed reference
   * copies only the Actor fields.
   */
  public final void copyTo(TimedSprite target)
  {
    if (target == null)
    {
      return;
    }
    target.type = type;
    target.duration = duration;
    target.startTime = startTime;
    target.times = times;
    target.loopsDone = loopsDone;
    target.maxFrames = maxFrames;
    target.riseSpeed = riseSpeed;
    target.riseAccel = riseAccel;
    target.frameCount = frameCount;

    super.copyTo(target);
  }
}
