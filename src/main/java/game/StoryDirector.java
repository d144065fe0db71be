package game;

public final class StoryDirector
{
  public int   stage;
  public boolean finished;

  public int   round;
  public int[] lastDirs = new int[4];

  public Actor effect1;
  public Actor effect2;
  public Actor effect3;
  public Actor effect4;

  public StoryDirector(MapObject owner, int stage)
  {
    this.stage = stage;
  }

  public final void update()
  {
    switch (stage)
    {
      case 1:
        updateEnemyAi();
        break;
      case 2:
        if (effect1 == null && effect2 == null && effect4 == null)
        {
          effect1 = new Actor();
          effect1.setAttribute("afile", "fight1");
          effect1.setAttribute("aid", "0");
          effect1.init();
          effect1.setAttribute("x", "350");
          effect1.setAttribute("y", "240");
          GameScreen.instance.tileMap.addObject(2, effect1);
        }
        if (effect1 != null)
        {
          if (effect1.animator.getCurrentPart() == 2)
          {
            int x = 260 - PanelBase.screenWidth / 2;
            int y = 123 - PanelBase.screenHeight / 2;
            GameScreen.camera.moveCamera(x, y, 1);
            effect1.setX(260);
            effect1.setY(123);
          }
          else if (effect1.animator.getCurrentPart() == 5)
          {
            int x = 212 - PanelBase.screenWidth / 2;
            int y = 179 - PanelBase.screenHeight / 2;
            GameScreen.camera.moveCamera(x, y, 1);
            effect1.setX(212);
            effect1.setY(179);
          }
        }
        if (effect1 != null && effect1.visible && effect1.animator.loopCount == 1)
        {
          effect1.setVisible(false);
          effect1.selectable = true;
          effect1 = null;

          ParamMap msg = new ParamMap();
          msg.type = 8;
          MessageBus.post(msg);
          finished = true;
        }
        break;
      case 3:
        if (effect2 == null && effect4 == null)
        {
          effect2 = new Actor();
          effect2.setAttribute("afile", "jiutianshenlei");
          effect2.setAttribute("aid", "0");
          effect2.init();
          effect2.setAttribute("x", "320");
          effect2.setAttribute("y", "200");
          GameScreen.instance.tileMap.addObject(5, effect2);

          effect3 = new Actor();
          effect3.setAttribute("afile", "tianfashenfeng");
          effect3.setAttribute("aid", "0");
          effect3.init();
          effect3.setAttribute("x", "200");
          effect3.setAttribute("y", "160");
          GameScreen.instance.tileMap.addObject(5, effect3);
        }
        if (effect2 != null)
        {
          if (effect2.animator.getCurrentPart() % 2 == 0)
          {
            GameScreen.instance.overlayColor = 0x00CCCCCC;
          }
          else
          {
            GameScreen.instance.overlayColor = 0;
          }
        }

        if (effect2 != null && effect2.animator.loopCount > 1)
        {
          GameScreen.instance.overlayColor = 0;
          effect2.setVisible(false);
          effect2.selectable = true;
          effect2 = null;

          effect3.setVisible(false);
          effect3.selectable = true;
          effect3 = null;

          GameScreen.instance.tileMap.markObject(4);
          GameScreen.instance.tileMap.markObject(5);

          effect4 = new Actor();
          effect4.setAttribute("afile", "fight2");
          effect4.setAttribute("aid", "0");
          effect4.init();
          effect4.setAttribute("x", "200");
          effect4.setAttribute("y", "240");
          GameScreen.instance.tileMap.addObject(5, effect4);
        }
        if (effect4 != null && effect4.animator.loopCount > 10)
        {
          GameScreen.instance.overlayColor = -1;
          GameScreen.instance.dimActive = true;
          effect4.setVisible(false);
          effect4.selectable = true;
          effect4 = null;

          ParamMap msg = new ParamMap();
          msg.type = 8;
          MessageBus.post(msg);
          finished = true;
        }
        break;
      default:
        break;
    }
  }

  public final void updateEnemyAi()
  {
    if (round == 0)
    {
      for (int i = 4; i <= 7; i++)
      {
        Stage mob = (Stage)GameScreen.instance.tileMap.findObjectById(i);
        UiWidget hero = GameScreen.instance.tileMap.findObjectById(2);
        if (hero == null)
        {
          finished = true;
          return;
        }
        mob.active = false;

        int heroX = hero.getX();
        int heroY = hero.getY();
        int mobX = mob.getX();
        int mobY = mob.getY();

        // turn each mob towards the hero
        int dir = -1;
        if (Math.abs(mobX - heroX) > Math.abs(mobY - heroY))
        {
          if (heroX > mobX)
          {
            dir = 3;
          }
          else
          {
            dir = 2;
          }
        }
        else
        {
          if (heroY < mobY)
          {
            dir = 0;
          }
          else
          {
            dir = 1;
          }
        }
        lastDirs[i - 4] = dir;
        mob.animator.selectFrame(Stage.FRAME_IDS[0][dir]);
      }
    }

    int i;

    for (i = 4; i <= 7; i++)
    {
      Stage mob = (Stage)GameScreen.instance.tileMap.findObjectById(i);
      int dir = lastDirs[i - 4];
      if (mob.animator.getFrameId() == Stage.FRAME_IDS[0][dir])
      {
        if (GuiUtil.randomChance(15))
        {
          mob.animator.selectFrame(Stage.FRAME_IDS[4][dir]);
        }
        else
        {
          mob.stepAnimation();
        }
      }
      else if (mob.animator.getFrameId() == Stage.FRAME_IDS[4][dir])
      {
        if (mob.getCurrentFrame() == mob.getFrameCount() - 1)
        {
          mob.animator.selectFrame(Stage.FRAME_IDS[0][dir]);
          continue;
        }
        else
        {
          mob.stepAnimation();
        }
      }
    }

    if (++round > 10)
    {
      ParamMap msg = new ParamMap();
      msg.type = 8;
      MessageBus.post(msg);
      finished = true;
      for (i = 4; i <= 7; i++)
      {
        Stage mob = (Stage)GameScreen.instance.tileMap.findObjectById(i);
        int dir = lastDirs[i - 4];
        mob.active = true;
        mob.animator.selectFrame(Stage.FRAME_IDS[0][dir]);
      }
    }
  }
}
