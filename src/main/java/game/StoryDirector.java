/*
 * Runs one scripted scene per stage, advancing a little on each call to update. Stage 1 turns
 * objects 4 to 7 toward object 2 and animates them for a fixed number of calls. Stage 2 plays one
 * effect and moves the camera at two of its parts. Stage 3 plays two effects with a flashing
 * overlay, then a second effect. Each stage ends by posting a type-8 message through MessageBus
 * and setting finished. Whether each Actor field is null marks how far the stage has got.
 */
package game;

public final class StoryDirector
{
  public int   stage;
  public boolean finished;

  public int   round;
  /**
   * One direction per object 4 to 7, indexed by object id minus 4.
   */
  public int[] lastDirs = new int[4];

  public Actor firstFight;
  public Actor thunder;
  public Actor divineWind;
  public Actor secondFight;

  /**
   * Only stage is kept; owner is not stored.
   */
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
        // The effect is created only while all three fields are null; afile and aid are set before
        // init because init reads them.
        if (firstFight == null && thunder == null && secondFight == null)
        {
          firstFight = new Actor();
          firstFight.setAttribute("afile", "fight1");
          firstFight.setAttribute("aid", "0");
          firstFight.init();
          firstFight.setAttribute("x", "350");
          firstFight.setAttribute("y", "240");
          GameScreen.instance.tileMap.addObject(2, firstFight);
        }
        if (firstFight != null)
        {
          if (firstFight.animator.getCurrentPart() == 2)
          {
            // Centres the camera on the point: with a screen width of 240, x is 260 - 120 = 140.
            // The same move repeats on every call while the animation stays on that part.
            int x = 260 - PanelBase.screenWidth / 2;
            int y = 123 - PanelBase.screenHeight / 2;
            GameScreen.camera.moveCamera(x, y, 1);
            firstFight.setX(260);
            firstFight.setY(123);
          }
          else if (firstFight.animator.getCurrentPart() == 5)
          {
            int x = 212 - PanelBase.screenWidth / 2;
            int y = 179 - PanelBase.screenHeight / 2;
            GameScreen.camera.moveCamera(x, y, 1);
            firstFight.setX(212);
            firstFight.setY(179);
          }
        }
        // One full loop of the animation ends the stage.
        if (firstFight != null && firstFight.visible && firstFight.animator.loopCount == 1)
        {
          firstFight.setVisible(false);
          firstFight.removed = true;
          firstFight = null;

          ParamMap msg = new ParamMap();
          msg.type = 8;
          MessageBus.post(msg);
          finished = true;
        }
        break;
      case 3:
        if (thunder == null && secondFight == null)
        {
          thunder = new Actor();
          thunder.setAttribute("afile", "jiutianshenlei");
          thunder.setAttribute("aid", "0");
          thunder.init();
          thunder.setAttribute("x", "320");
          thunder.setAttribute("y", "200");
          GameScreen.instance.tileMap.addObject(5, thunder);

          divineWind = new Actor();
          divineWind.setAttribute("afile", "tianfashenfeng");
          divineWind.setAttribute("aid", "0");
          divineWind.init();
          divineWind.setAttribute("x", "200");
          divineWind.setAttribute("y", "160");
          GameScreen.instance.tileMap.addObject(5, divineWind);
        }
        if (thunder != null)
        {
          // Even parts set the light overlay and odd parts clear it, so the overlay flashes as the
          // effect plays.
          if (thunder.animator.getCurrentPart() % 2 == 0)
          {
            GameScreen.instance.overlayColor = 0x00CCCCCC;
          }
          else
          {
            GameScreen.instance.overlayColor = 0;
          }
        }

        // After two full loops both effects are removed together; divineWind is not null-checked
        // because it is always created and cleared along with thunder.
        if (thunder != null && thunder.animator.loopCount > 1)
        {
          GameScreen.instance.overlayColor = 0;
          thunder.setVisible(false);
          thunder.removed = true;
          thunder = null;

          divineWind.setVisible(false);
          divineWind.removed = true;
          divineWind = null;

          GameScreen.instance.tileMap.markObject(4);
          GameScreen.instance.tileMap.markObject(5);

          secondFight = new Actor();
          secondFight.setAttribute("afile", "fight2");
          secondFight.setAttribute("aid", "0");
          secondFight.init();
          secondFight.setAttribute("x", "200");
          secondFight.setAttribute("y", "240");
          GameScreen.instance.tileMap.addObject(5, secondFight);
        }
        // The second effect ends the scene after more than ten loops and turns on the letterbox.
        if (secondFight != null && secondFight.animator.loopCount > 10)
        {
          GameScreen.instance.overlayColor = -1;
          GameScreen.instance.letterboxActive = true;
          secondFight.setVisible(false);
          secondFight.removed = true;
          secondFight = null;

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

  /**
   * On the first call each mob is turned to face the hero. On every call each mob either starts
   * its row-4 sequence or steps, and when ++round passes 10, on the eleventh call, the stage ends
   * and the mobs return to normal.
   */
  public final void updateEnemyAi()
  {
    if (round == 0)
    {
      for (int i = 4; i <= 7; i++)
      {
        Stage mob = (Stage)GameScreen.instance.tileMap.findObjectById(i);
        UiWidget hero = GameScreen.instance.tileMap.findObjectById(2);
        // If object 2 does not exist, the stage ends at once without posting the message.
        if (hero == null)
        {
          finished = true;
          return;
        }
        // Mobs stay inactive while this routine drives their frames and are made active again when
        // it finishes.
        mob.active = false;

        int heroX = hero.getX();
        int heroY = hero.getY();
        int mobX = mob.getX();
        int mobY = mob.getY();

        // turn each mob towards the hero
        int dir = -1;
        // The axis with the larger gap wins and ties go vertical. A mob at (100,100) with the hero
        // at (150,120) has gaps of 50 and 20, so it faces right (3); otherwise it faces up (0),
        // down (1) or left (2).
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
      // On its row-0 frame a mob may switch to the row-4 sequence when GuiUtil.randomChance(15)
      // succeeds; otherwise it steps.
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
        // The row-4 sequence plays to its last frame and then returns to row 0.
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
