package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules actors rest on: the sprite file, the behaviour lists, damage, death, experience and levels. */
public class ActorRulesTest extends GameDriver
{
  /**
   * Returns the action ids in the order the behaviour list holds them.
   */
  static int[] states(MapObject o)
  {
    int[] ids = new int[o.actions.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = ((ActorBehavior) o.actions.elementAt(i)).actionId;
    return ids;
  }

  @Test
  public void spriteFileGivesSequencesFramesBoxesAndHitRects()
  {
    MapData d = Sprite.loadSprite("yao", false);
    // 4 standing, 4 attacking (one hit rect each), 4 hurt frames and one lying: w, h, body box, hit rects
    assertEquals(13, d.frameCount);
    assertArrayEquals(new short[] { 28, 32, -12, -32, 12, 0, 0, 0 }, d.frames[0]);
    assertArrayEquals(new short[] { 28, 32, -12, -32, 12, 0, 1, 1, -24, -70, 24, -16 }, d.frames[4]);
    // stand 501-504, walk 511-514, hurt 521-524, death 531-534, attack 541-544 (flagged: it has hit frames)
    assertEquals(20, d.sequenceCount);
    Sprite s = new Sprite(d, null);
    Sprite target = new Sprite(d, null);
    assertTrue(s.selectFrame(541));
    // Sequences are stored six values per entry. The sixth is the hit flag checked here.
    assertEquals(1, d.sequences[s.frame * 6 + 5]);
    assertEquals(32, s.getAnchorX());
    assertEquals(4, s.getSequenceLength());
    boolean[] hits = new boolean[4];
    for (int i = 0; i < 4; i++)
    {
      s.setSequencePos(i);
      hits[i] = s.isHitFrame();
    }
    // steps show frames 0, 4, 4, 0: only the first step of the attack frame hits
    assertArrayEquals(new boolean[] { false, true, false, false }, hits);
    s.x = 100;
    s.y = 100;
    target.x = 100;
    target.y = 60;
    // Step 1 shows frame 4, whose hit rect spans y -70 to -16 around the attacker. A target 40 px
    // above is inside it, and one 100 px below is not.
    s.setSequencePos(1);
    assertTrue(s.canHit(s, target));
    target.y = 200;
    assertFalse(s.canHit(s, target));
    // standing facing up: some attack of that facing (id % 10) would reach a target above
    target.y = 60;
    s.selectFrame(501);
    // Standing frames have no hit rects, so canHit fails while collidesWith still reports a reach.
    assertFalse(s.canHit(s, target));
    assertTrue(s.collidesWith(s, target));
    // An unknown id is rejected and the current frame (501) is kept.
    assertFalse(s.selectFrame(999));
    assertEquals(501, s.getFrameId());
  }

  /** Writes a sprite file into the test class path: the bytes, then the shorts. */
  static void acf(String name, int[] bytes, int... shorts) throws Exception
  {
    java.io.DataOutputStream o = new java.io.DataOutputStream(new java.io.FileOutputStream(
        new java.io.File(ActorRulesTest.class.getResource("/res").toURI().getPath(), name + ".acf")));
    for (int b : bytes)
      o.writeByte(b);
    for (int v : shorts)
      o.writeShort(v);
    o.close();
  }

  @Test
  public void eachPartFileAddsItsTilesToAFrame() throws Exception
  {
    // one 8x8 frame, no sequences; the frame draws one tile of part 00 and one of part 10
    acf("twoparts", new int[] { 0x7e, 0x72, 0, 0, 1, 0, 8, 0, 8, 0, 0, 0, 0, 0, 8, 0, 8, 0, 0, 0, 1, 0, 2, 0, 0, 1, 1, 0, 1 });
    acf("twoparts00", new int[0], 1, 0, 1, 1, 2, 3, 4, 5, 6);
    acf("twoparts10", new int[0], 1, 0, 1, 7, 8, 9, 10, 11, 12);
    MapData d = Sprite.loadSpriteKeyed("twoparts", false, new byte[] { 0, 1 }, new byte[] { 0, 0 });
    // Frame 0's draw list is the two part files' last six shorts joined in part order.
    assertArrayEquals(new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, d.drawParts[0]);
  }

  @Test
  public void aCachedHandleIsReleasedOnceAndACopyKeepsItsResourceAndFrame()
  {
    ResourceHandle h = new ResourceHandle();
    h.key = "handle";
    ResourceCache.getInstance().put("handle", h);
    // take removes the entry, so a later get finds nothing.
    ResourceCache.getInstance().take("handle");
    assertNull(ResourceCache.getInstance().get("handle"));
    boot();
    Actor a = new Actor();
    a.setAttribute("afile", "yao");
    a.setAttribute("aid", "511");
    a.init();
    Actor copy = new Actor();
    // A copy keeps the resource id and the current frame id.
    a.copyTo(copy);
    assertEquals("yao00_", copy.getAttribute("ResID"));
    assertEquals(511, copy.animator.getFrameId());
  }

  @Test
  public void initAnimationsBuildsTheBehaviourLists()
  {
    PetScreen hero = PlayJobsTest.play();
    // Ids appear in the order the behaviours were added.
    assertArrayEquals(new int[] { 0, 1, 2, 12, 11, 4, 6, 7, 5 }, states(hero));
    assertEquals(10, ((PlayerMover) hero.getAction(2)).moveSpeed);
    Stage m = (Stage) PlayJobsTest.find(3, Stage.class, null);
    assertEquals(0, m.logicId);
    assertArrayEquals(new int[] { 0, 1, 9, 4, 6, 5, 8, 13 }, states(m));
    assertTrue(m.getAction(0) instanceof ChaseBehavior2);
    // The chase range is stored as the squared distance.
    assertEquals(m.distance * m.distance, ((ChaseBehavior2) m.getAction(0)).range);
    assertTrue(m.getAction(1) instanceof AttackBehavior2);
    assertTrue(m.getAction(5) instanceof Blocker);
    // getAction looks up by action id, not by position. The monster has no id 3, so the result is
    // null.
    assertNull(m.getAction(3));
  }

  /** In play, the world held still by the in-game menu (closed again with RIGHT_SOFT): the first monster. */
  static Stage stillMonster()
  {
    PlayJobsTest.play();
    key(LEFT_SOFT);
    waitUntil("the menu (the world stands still)", () -> top() != null);
    return (Stage) PlayJobsTest.find(3, Stage.class, null);
  }

  @Test
  public void damageDeathExperienceAndLevels()
  {
    Stage m = stillMonster();
    PetScreen hero = GameScreen.player;
    // Zeroing hit and dodge makes every blow land, so the damage ranges below hold.
    hero.hit = hero.dodge = 0;
    m.dodge = 0;
    // a blow: ap - dp, plus up to 50
    m.hpTotal = m.hp = 1000;
    // Damage never falls below 1, even when dp exceeds ap.
    int d = Math.max(1, hero.ap - m.dp);
    m.takeDamage(hero);
    assertTrue(1000 - m.hp >= d && 1000 - m.hp <= d + 50);
    int hp = m.hp;
    m.takeDamage((MapObject) PlayJobsTest.find(3, NpcObject.class, null));
    assertEquals("an NPC does no harm", hp, m.hp);
    // death: the monster's exp and money to the hero, state 4, taken off the map; the dead take no blows
    m.hp = 1;
    m.coins = 7;
    int exp = hero.expReward, gold = hero.reserved;
    m.takeDamage(hero);
    assertEquals(4, m.actionState);
    assertTrue(m.removed && !m.visible);
    assertEquals(exp + m.expReward, hero.expReward);
    assertEquals(gold + 7, hero.reserved);
    hp = m.hp;
    m.takeDamage(hero);
    assertEquals(hp, m.hp);
    // experience: the bonus rate adds its share; reaching the level's total raises the level and fills hp
    hero.expReward = 0;
    hero.bonusRate = 50;
    hero.addExp(10);
    // A 50 % bonus turns 10 experience into 15.
    assertEquals(15, hero.expReward);
    hero.bonusRate = 0;
    int level = hero.level, total = hero.totalLevelExp;
    // This stops one short of the level total, since 15 is already gained. The next single point
    // reaches it.
    hero.addExp(total - 15 - 1);
    assertEquals(level, hero.level);
    hero.hp = 1;
    hero.addExp(1);
    assertEquals(level + 1, hero.level);
    assertEquals(hero.hpTotal, hero.hp);
    assertTrue(hero.totalLevelExp > total);
    hero.hit = hero.dodge = 0;
    // the hero hit: ap - dp plus up to 5, and the charge grows by 5
    hero.chargeValue = 0;
    d = Math.max(1, m.ap - hero.dp);
    hero.takeDamage(m);
    assertTrue(hero.hpTotal - hero.hp >= d && hero.hpTotal - hero.hp <= d + 5);
    assertEquals(5, hero.chargeValue);
    // below 30 % a potion is drunk, and the blow still lands
    hero.addItemFromTable(5, "101", 1);
    int items = hero.items.size();
    EquipItem potion = (EquipItem) ((MoveTarget) hero.items.lastElement()).item;
    // One point above 30 %: for a total of 1000 hp that is 301. The potion is applied before the
    // blow, so the expected hp is min(total, 301 + bonus) minus the damage.
    hero.hp = hero.hpTotal * 30 / 100 + 1;
    hero.takeDamage(m);
    hp = Math.min(hero.hpTotal, hero.hpTotal * 30 / 100 + 1 + potion.hpBonus);
    assertTrue(hp - hero.hp >= d && hp - hero.hp <= d + 5);
    assertEquals(items - 1, hero.items.size());
    // treasure 0 saves him once (30 % hp), the next deadly blow kills him; revive
    hero.hp = 1;
    hero.takeDamage(m);
    // The first deadly blow is turned into 30 % hp, and the second one kills.
    assertEquals(hero.hpTotal * 30 / 100, hero.hp);
    hero.hp = 1;
    hero.takeDamage(m);
    assertEquals(4, hero.actionState);
    hero.revive();
    assertEquals(0, hero.actionState);
    assertEquals(hero.hpTotal, hero.hp);
    key(RIGHT_SOFT);
  }

  @Test
  public void aSkillHitBelowThirtyPercentLandsAfterThePotion()
  {
    Stage m = stillMonster();
    PetScreen hero = GameScreen.player;
    hero.dodge = hero.ignoreAttack = m.hit = 0;
    SkillData skill = new SkillData();
    skill.hurtFinal = hero.dp + 10;
    hero.addItemFromTable(5, "101", 1);
    EquipItem potion = (EquipItem) ((MoveTarget) hero.items.lastElement()).item;
    hero.hp = hero.hpTotal * 30 / 100;
    hero.takeSkillDamage(m, skill);
    // At exactly 30 % the potion comes first, then the skill takes hurtFinal - dp = 10.
    assertEquals(Math.min(hero.hpTotal, hero.hpTotal * 30 / 100 + potion.hpBonus) - 10, hero.hp);
    key(RIGHT_SOFT);
  }

  @Test
  public void aChargeAgainstAWallHitsTheMonstersInReachAndMonstersTakeTheHeroForAFoe()
  {
    Stage m = stillMonster();
    PetScreen hero = GameScreen.player;
    assertTrue(m.isHostileTo(hero));
    // the hero against the west wall, striking down (step 1 of 52 hits) at a monster just below him
    hero.setX(36);
    hero.setY(400);
    hero.direction = 1;
    // A positive checkBlocked confirms the hero stands against the wall before the charge.
    assertTrue(hero.checkBlocked() > 0);
    hero.animator.selectFrame(52);
    hero.animator.setSequencePos(1);
    m.setX(36);
    // The monster stands 24 px below the hero, within reach of the downward strike.
    m.setY(424);
    m.hpTotal = m.hp = 1000;
    m.dodge = 0;
    CollideBehavior charge = new CollideBehavior(hero);
    charge.skill = new SkillData();
    charge.run();
    assertTrue(m.hp < 1000);
    key(RIGHT_SOFT);
  }
}
