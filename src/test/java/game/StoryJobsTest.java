package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** J16 talking to NPCs, J17 the scripted story, J18 the tutorial: played through key presses from a new game. */
public class StoryJobsTest extends GameDriver
{
  /**
   * Digit key codes, used both to move on the map and to move through menus.
   */
  static final int UP = '2', RIGHT = '6', LEFT = '4', FIRE = '5';

  /**
   * Reassigned by state() to the current panel each time it polls.
   */
  static GameScreen game;

  /** From the main menu: a new game with the default name, until the tutorial (m1's onShow) is up. */
  static void toTutorial()
  {
    MainMenu menu = toMainMenu();
    while (menu.selectedIndex != 0)
      key(LEFT);
    key(FIRE);
    waitUntil("the name dialog", new Check() { public boolean ok() { return top() instanceof TextFieldGroup; } });
    // LEFT_SOFT accepts the default name.
    key(LEFT_SOFT);
    // State 7 is the tutorial; storyHero being set shows its first frame was drawn.
    state(7);
    waitUntil("the tutorial's first frame", new Check() { public boolean ok() { return game.storyHero != null; } });
  }

  /** A new game with the tutorial skipped, the hero at (160, 400) on m1. */
  static void play()
  {
    toTutorial();
    // RIGHT_SOFT skips the tutorial.
    key(RIGHT_SOFT);
    state(1);
  }

  static void state(final int s)
  {
    waitUntil("state " + s, new Check() { public boolean ok() {
      game = (GameScreen) panel();
      // Keys are sent only after both the state has been reached and the map has loaded.
      return game.state == s && game.tileMap.loaded; } });
  }

  static NpcObject npc(int id)
  {
    return (NpcObject) game.tileMap.findObjectById(id);
  }

  @Test
  public void j16TheVillageHeadGivesATaskInATipBubble()
  {
    play();
    // Up to y 300, then right until the hero touches object 2, the village head.
    walk(UP, new Check() { public boolean ok() { return GameScreen.player.getY() <= 300; } });
    walk(RIGHT, new Check() { public boolean ok() { return npc(2).isPlayerColliding(); } });
    key(FIRE);
    state(4);
    // State 4 is the tip bubble, and tipTarget is the NPC that is speaking.
    assertSame(npc(2), game.tipTarget);
    key(FIRE);
    state(1);
    assertEquals("除妖", game.taskData.taskName);
    assertEquals("t1", game.taskData.script);
    assertEquals("the quest arrow towards the west map", 2, game.targetMapId);
  }

  /** npc2_f on m1, then m3story_c and m3's timer on m3: every presentation command, up to the end screen. */
  @Test
  public void j17TheOldMansTaleRunsToTheEndScreen()
  {
    play();
    walk(LEFT, new Check() { public boolean ok() { return npc(8).isPlayerColliding(); } });
    key(FIRE);
    state(4);
    key(FIRE);
    state(5);
    assertTrue(top() instanceof MessageDialog);
    key(RIGHT_SOFT);
    waitUntil("the text box", new Check() { public boolean ok() { return game.state == 5 && top() == null; } });
    key(FIRE);
    waitUntil("the cutscene", new Check() { public boolean ok() { return game.letterboxActive; } });
    pause(500);
    key(FIRE); // ends the verse; the old man walks off, the screen fades, m3 loads
    waitUntil("the CG banner on m3", new Check() { public boolean ok() { return game.state == 3 && game.currentMapId == 3; } });
    waitUntil("the first cartoon and a tip", new Check() { public boolean ok() { return game.state == 4; } });
    assertNotNull(game.tileMap.findObjectById(4));
    key(FIRE);
    state(6);
    assertNull(game.tileMap.findObjectById(4));
    // The story variable reads 2 once the scripted object 4 is gone.
    assertEquals("2", game.taskData.getProperty("story"));
    key(FIRE);
    waitUntil("the main menu", new Check() { public boolean ok() { return panel() instanceof MainMenu; } });
  }

  @Test
  public void j18TheTutorialIsPlayedAndSkipped()
  {
    toTutorial();
    waitUntil("the first tip", new Check() { public boolean ok() { return game.storyStep == 0; } });
    keys(FIRE, 4);
    waitUntil("step 1", new Check() { public boolean ok() { return game.storyStep == 1; } });
    key(UP);
    // storyIdx counts tips across steps: four FIREs from 0 reach 4, and the move reaches 5.
    waitUntil("step 0 with the NPC", new Check() { public boolean ok() { return game.storyStep == 0 && game.storyIdx == 5; } });
    keys(FIRE, 3);
    waitUntil("step 2", new Check() { public boolean ok() { return game.storyStep == 2; } });
    key(RIGHT_SOFT);
    state(1);
    // When the tutorial is skipped at step 2, only skills 1 and 2 are learnt and bound.
    assertEquals("[1, 2]", GameScreen.player.learnedSkills.toString());
    assertEquals("1", GameScreen.player.skillOne.itemId);
    assertEquals("2", GameScreen.player.skillTwo.itemId);
    assertNull(GameScreen.player.skillThree);
  }
}
