/*
 * Plays map m1 of a new game through the keys: walking, running and dashing, fighting, the chest,
 * skills, loot on the west map, a bought book, and the white tiger mount. play() brings the shared
 * hero to a standing state with full hp. find() and besideMonster() place the hero next to map
 * objects so a single key press reaches them. The assertions read the hero's actionState,
 * position, money and slots while the game ticks on its own thread, so most checks poll with
 * waitUntil or sees. The loot test walks back to map 1 so later tests still start on m1.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs J12-J15 on map m1 of a new game, through the keys: walk/run/dash, fight and chest, skills, the mount. */
public class PlayJobsTest extends GameDriver
{
  /**
   * Key codes for the digits the game reads as right, down and fire.
   */
  static final int RIGHT = '6', DOWN = '8', FIRE = '5';

  /** In play, nothing open, the hero standing with full hp (a new game at first). */
  static PetScreen play()
  {
    MenuJobsTest.play();
    PetScreen hero = GameScreen.player;
    // Waits for standing before resetting hp, so the next test does not start in the middle of an
    // action.
    waitUntil("the hero standing", () -> hero.actionState == 0);
    hero.resetHp();
    return hero;
  }

  /** The first object of a map layer of the given class (and chest group), or null. */
  static UiWidget find(int layer, Class type, String group)
  {
    // Scans a copy of the layer and skips removed objects; group is matched only when given.
    Object[] all = GameScreen.instance.tileMap.getLayerList(layer).toArray();
    for (int i = 0; i < all.length; i++)
      if (type.isInstance(all[i]) && !((UiWidget) all[i]).removed
          && (group == null || group.equals(((UiWidget) all[i]).groupName)))
        return (UiWidget) all[i];
    return null;
  }

  /** A living monster, with the hero put just above it, facing it. */
  static Stage besideMonster(PetScreen hero)
  {
    // Layer 3 holds the monsters; the hero is set 24 px above the first living one with direction
    // 1.
    Stage m = (Stage) find(3, Stage.class, null);
    hero.setX(m.getX());
    hero.setY(m.getY() - 24);
    hero.setDirection(1);
    return m;
  }

  /** Presses FIRE until the monster is dead. */
  static void fireUntilDead(Stage m)
  {
    // Each poll presses fire while the monster lives, so the check drives the fight itself;
    // waitUntil's 20 s limit bounds it.
    waitUntil("the monster's death", () -> {
      if (!m.removed)
        key(FIRE);
      return m.removed;
    });
  }

  /** Polls the hero's action state closely (a dash lasts a few ticks). */
  static boolean sees(int state, long millis)
  {
    // Polls every 2 ms, because waitUntil's 50 ms step could miss a state that lasts only a few
    // ticks.
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      if (GameScreen.player.actionState == state)
        return true;
      pause(2);
    }
    return false;
  }

  @Test
  public void directionKeysWalkAndTheCameraFollows()
  {
    PetScreen hero = play();
    hero.setX(160);
    hero.setY(400);
    press(RIGHT);
    // State 1 with a 5 px step since lastX is a walk.
    waitUntil("walking right 5 px a tick", () -> hero.actionState == 1 && hero.getX() - hero.lastX == 5);
    pause(500);
    release(RIGHT);
    waitUntil("standing", () -> hero.actionState == 0);
    int x = hero.getX();
    // Half a second of walking carries the hero at least 40 px from 160.
    assertTrue(x >= 200);
    pause(200);
    // No drift after the release.
    assertEquals(x, hero.getX());
    // The camera centres the hero: camera x equals hero x minus half the screen width.
    waitUntil("the camera following", () -> GameScreen.camera.x == hero.getX() - PanelBase.screenWidth / 2);
    // a tap on the map left of the hero turns him that way
    tap(x - GameScreen.camera.x - 100, hero.getY() - GameScreen.camera.y - 60);
    assertEquals(2, hero.direction);
  }

  @Test
  public void doubleTapRunsAndFireDashes()
  {
    PetScreen hero = play();
    hero.setX(160);
    hero.setY(400);
    // A full key press followed by another press is the double tap that starts a run (state 2, 10
    // px a tick).
    key(RIGHT);
    press(RIGHT);
    waitUntil("running 10 px a tick", () -> hero.actionState == 2 && hero.getX() - hero.lastX == 10);
    press(FIRE);
    // Fire while running shows state 5 at least once within a second.
    assertTrue("dash", sees(5, 1000));
    release(FIRE);
    release(RIGHT);
    waitUntil("standing", () -> hero.actionState == 0);
  }

  @Test
  public void fireKillsAMonsterForExpGoldAndALevel()
  {
    PetScreen hero = play();
    Stage m = besideMonster(hero);
    m.coins = 25;
    // One exp short of the threshold, so this kill levels the hero.
    hero.expReward = hero.totalLevelExp - 1;
    int exp = hero.expReward + m.expReward, gold = hero.reserved, level = hero.level;
    key(FIRE);
    waitUntil("a hit", () -> m.hp < m.hpTotal || m.removed);
    assertTrue("kill combo counted", hero.hitCount >= 1);
    fireUntilDead(m);
    // The dead monster is left in state 4.
    assertEquals(4, m.actionState);
    // The level-up keeps the exp sum rather than resetting it.
    assertEquals(exp, hero.expReward);
    assertEquals(gold + 25, hero.reserved);
    assertEquals(level + 1, hero.level);
    assertTrue(hero.totalLevelExp > exp);
  }

  @Test
  public void fireOpensTheChestOnce()
  {
    PetScreen hero = play();
    // Layer 2 holds the chests; the hero stands 10 px below box1 with direction 0.
    TreasureBox box = (TreasureBox) find(2, TreasureBox.class, "box1");
    hero.setX(box.getX());
    hero.setY(box.getY() + 10);
    hero.setDirection(0);
    int gold = hero.reserved, potions = ShopRulesTest.count("小还丹");
    key(FIRE);
    // The chest gives 50 gold and two potions and shows frame 1.
    waitUntil("the chest's gold", () -> hero.reserved == gold + 50);
    assertTrue(box.isOpen);
    assertEquals(1, box.animator.getFrameId());
    assertEquals(potions + 2, ShopRulesTest.count("小还丹"));
    // A second fire on the open chest gives nothing more.
    key(FIRE);
    pause(300);
    assertEquals(gold + 50, hero.reserved);
  }

  @Test
  public void keyOneCastsTheFirstSlotsSkill()
  {
    PetScreen hero = play();
    hero.skillOne = (SkillData) GuiUtil.loadItem(9, "1");
    Stage m = besideMonster(hero);
    int sp = hero.sp;
    key('1');
    assertEquals(sp - hero.skillOne.loseMagic, hero.sp);
    waitUntil("the skill's hit", () -> m.hp < m.hpTotal || m.removed);
    waitUntil("the cast's end", () -> hero.actionState == 0);
    // The skill is still cooling down, so sp is not charged again.
    key('1');
    assertEquals("cooling down", sp - hero.skillOne.loseMagic, hero.sp);
  }

  @Test
  public void aKillOnTheWestMapDropsLootThatIsPickedUp()
  {
    PetScreen hero = play();
    java.util.Random chance = GuiUtil.random;
    // The stub returns 0 from every nextInt and stays in place only while walking to map 2.
    GuiUtil.random = new java.util.Random() { public int nextInt() { return 0; } }; // every drop comes, the first rows
    hero.setX(560);
    hero.setY(420);
    walk(RIGHT, WorldJobsTest.onMap(2));
    GuiUtil.random = chance;
    assertEquals("桃源村-西", GameScreen.instance.tileMap.title);
    Stage m = besideMonster(hero);
    int gold = hero.reserved, potions = ShopRulesTest.count("小还丹");
    fireUntilDead(m);
    // With the stub gone, the kill gives 5 gold and one potion, and puts a sword in the bag.
    assertEquals("the lowest coins of level 1", gold + 5, hero.reserved);
    assertEquals(potions + 1, ShopRulesTest.count("小还丹"));
    assertNotNull(MenuJobsTest.slot("木剑"));
    assertTrue(GameScreen.instance.systemMessage.toString().indexOf("拾取小还丹") >= 0);
    // Walks back west to map 1, so later tests start on m1.
    hero.setX(70);
    hero.setY(420);
    walk('4', WorldJobsTest.onMap(1));
  }

  @Test
  public void aBookFromThePedlarIsLearnedAndCast()
  {
    PetScreen hero = play();
    UiWidget pedlar = GameScreen.instance.tileMap.findObjectById(12);
    // The hero stands 30 px right of object 12, facing it with direction 2.
    hero.setX(pedlar.getX() + 30);
    hero.setY(pedlar.getY());
    hero.setDirection(2);
    hero.reserved = 250;
    key(FIRE);
    waitUntil("the pedlar's word", () -> GameScreen.instance.state == 4);
    key(FIRE);
    opened(ShopScreen.class);
    key(FIRE); // 天罚神风, the first row
    opened(MessageDialog.class);
    key(LEFT_SOFT);
    // The first row costs 200 of the 250.
    assertEquals(50, hero.reserved);
    // Closes the leftover screens before opening the backpack.
    MenuJobsTest.play();
    MenuJobsTest.menu('2', ItemMenuScreen.class);
    key(FIRE);
    key(FIRE); // 学习 the book, newest first
    assertTrue(hero.learnedSkills.contains("12"));
    opened(MessageDialog.class);
    key(LEFT_SOFT);
    opened(ItemList.class);
    key('3');
    key(FIRE); // 7键
    MenuJobsTest.play();
    int sp = hero.sp;
    // '7' casts the skill in slot three, charging its loseMagic.
    key('7');
    assertEquals(sp - hero.skillThree.loseMagic, hero.sp);
    assertEquals("12", hero.skillThree.itemId);
  }

  @Test
  public void hashRidesTheWhiteTigerOnceItIsOpen()
  {
    PetScreen hero = play();
    GameScreen game = GameScreen.instance;
    shifted('#');
    // Before the tiger is unlocked, '#' raises a prompt in state 5 whose left soft key opens the
    // treasures.
    waitUntil("the prompt", () -> game.state == 5 && top() instanceof MessageDialog);
    key(LEFT_SOFT);
    waitUntil("the treasures", () -> top() instanceof TreasurePanel);
    key(DOWN);
    // One down and fire unlock treasure 1.
    key(FIRE);
    assertTrue(hero.isUnlocked(1));
    key(RIGHT_SOFT);
    waitUntil("play", () -> top() == null && game.state == 1);
    hero.setX(160);
    hero.setY(400);
    shifted('#');
    waitUntil("riding", () -> hero.actionState == 11);
    // While riding, the animator plays data other than the hero's own clip.
    assertNotSame(hero.clip, hero.animator.data);
    press(RIGHT);
    // Riding and walking is state 12, 10 px a tick, with frame 14 shown.
    waitUntil("riding right 10 px a tick, the tiger's walk shown", () -> hero.actionState == 12
        && hero.getX() - hero.lastX == 10 && hero.animator.getFrameId() == 14);
    release(RIGHT);
    waitUntil("the tiger standing", () -> hero.actionState == 11);
    shifted('#');
    waitUntil("on foot", () -> hero.actionState == 0);
    // Dismounting puts the hero's own clip back.
    assertSame(hero.clip, hero.animator.data);
  }
}
