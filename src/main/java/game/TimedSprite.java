package game;

public final class TimedSprite extends Actor
{
  public int  type;
  public int  duration;

  public long startTime = 0;
  public int  times     = 1;
  public long counter   = 0;

  public int  maxFrames;
  public int  accum;
  public int  step;
  public int  frameCount;

  public final void onShow()
  {
    switch (type)
    {
      case 1:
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
        counter = animator.loopCount;
        if (counter >= times)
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
        accum += step;
        setFootHeight(getFootHeight() + accum);
        break;
      default:
        break;
    }
  }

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
    target.counter = counter;
    target.maxFrames = maxFrames;
    target.accum = accum;
    target.step = step;
    target.frameCount = frameCount;

    super.copyTo(target);
  }
}
