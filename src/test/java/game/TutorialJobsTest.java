/*
 * Plays the tutorial through key presses and, after each batch, waits for the story step and tip
 * index the game should have reached, so a stalled tutorial fails with the step and tip named in
 * the wait message. It enters the tutorial through StoryJobsTest and reads that class's game
 * field, which its state method sets from the current panel.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** J18 the tutorial played to its end from a new game: wear the four starter items, bind four skills, see one. */
public class TutorialJobsTest extends GameDriver
{
  static final int FIRE = '5', DOWN = '8';

  static void at(final int step, final int idx)
  {
    waitUntil("step " + step + " tip " + idx, new Check() { public boolean ok() {
      return StoryJobsTest.game.storyStep == step && StoryJobsTest.game.storyIdx == idx; } });
  }

  @Test
  public void j18TheTutorialIsFinished()
  {
    StoryJobsTest.toTutorial();
    at(0, 0);
    keys(FIRE, 4);
    at(1, 4);
    key(DOWN);
    at(0, 5);
    keys(FIRE, 3);
    at(2, 8);
    keys(FIRE, 5);
    at(0, 9);
    keys(FIRE, 2);
    at(3, 11);
    key(LEFT_SOFT);
    key('2');
    assertTrue(top() instanceof ItemMenuScreen);
    // Twelve FIRE presses in the item menu wear the starter items; the four gear slots checked
    // below show the result.
    keys(FIRE, 12);
    at(0, 12);
    PetScreen hero = GameScreen.player;
    assertNotNull(hero.headGear);
    assertNotNull(hero.bodyGear);
    assertNotNull(hero.weapon);
    assertNotNull(hero.footGear);
    keys(RIGHT_SOFT, 2);
    keys(FIRE, 2);
    at(4, 14);
    key(LEFT_SOFT);
    key('4');
    assertTrue(top() instanceof SkillBindScreen);
    keys(FIRE, 2);
    // For slots 2 to 4 ('1' + i gives the keys '2', '3' and '4'): down to the next skill, FIRE,
    // the slot's number key, FIRE.
    for (int i = 1; i < 4; i++)
    {
      key(DOWN);
      key(FIRE);
      key('1' + i);
      key(FIRE);
    }
    at(0, 15);
    keys(RIGHT_SOFT, 2);
    key(FIRE);
    at(5, 16);
    key('1');
    at(0, 17);
    keys(FIRE, 2);
    StoryJobsTest.state(1);
    assertEquals("1", hero.skillOne.itemId);
    assertEquals("2", hero.skillTwo.itemId);
    assertNull(hero.skillThree);
    assertNotNull(hero.headGear);
  }
}
