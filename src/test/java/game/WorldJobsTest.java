/*
 * Plays the world map, both shops, death, map exits and pausing through key presses from a fresh
 * game on map 1, then checks money, bag counts, the hero's position and the current map.
 * ShopRulesTest reuses fresh. onMap gives a Check that passes only when the map with that id is
 * current, in play state 1 and loaded, so a walk or wait ends on a settled map rather than one
 * still loading.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The world map, the two shops, death, exits and pausing (jobs J27-J32), each played from a new game on m1. */
public class WorldJobsTest extends GameDriver
{
  static final int FIRE = '5', RIGHT = -4;

  /** A new game, its tutorial (state 7, from m1's script) skipped: the hero stands on m1 at (160,400). */
  static GameScreen fresh()
  {
    // newGame leaves the hero on map 1; the assert stops a test at once if it did not.
    GameScreen game = newGame();
    assertEquals(1, game.currentMapId);
    return game;
  }

  static Check onMap(final int id)
  {
    return new Check() { public boolean ok() {
      return GameScreen.instance.currentMapId == id && GameScreen.instance.state == 1 && GameScreen.instance.tileMap.loaded; } };
  }

  @Test
  public void worldMapSellsTeleportOnceThenTravels()
  {
    fresh();
    final PetScreen hero = GameScreen.player;
    // 30000 gold with 10000 left after the purchase means the teleport costs 20000; the trip
    // itself costs nothing, since 10000 is still there afterwards.
    hero.reserved = 30000;
    key(LEFT_SOFT);
    opened(ItemList.class);
    key('0');
    TeleportScreen map = (TeleportScreen) opened(TeleportScreen.class);
    key(FIRE);
    assertEquals("瞬间移动", ((MessageDialog) opened(MessageDialog.class)).title);
    key(LEFT_SOFT);
    waitUntil("the purchase", new Check() { public boolean ok() { return hero.flagJ; } });
    assertEquals(10000, hero.reserved);
    key(FIRE); // the notice
    // Two presses of key 8 select entry 2, which lands the hero on map 10 at (273, 858).
    keys('8', 2);
    assertEquals(2, map.selectedIndex);
    key(FIRE);
    waitUntil("map 10", onMap(10));
    assertNull(top());
    assertEquals(273, hero.getX());
    assertEquals(858, hero.getY());
    assertEquals(10000, hero.reserved);
  }

  @Test
  public void portableShopSellsForGold()
  {
    fresh();
    PetScreen hero = GameScreen.player;
    int potions = ShopRulesTest.count("小还丹");
    key(RIGHT_SOFT);
    ShopScreen shop = (ShopScreen) opened(ShopScreen.class);
    // Shop type 0 is the portable shop opened by the right soft key; the pedlar's shop has type 1.
    assertEquals(0, shop.shopType);
    // Row 2 is the 10-gold potion; buying one spends all 10 gold of a new game and adds one to the
    // bag, and the shop stays on top.
    keys('8', 2);
    key(FIRE); // 总价, 数量, 确定, 返回
    opened(ItemList.class);
    key('3');
    key(FIRE);
    assertEquals(0, hero.reserved);
    assertEquals(potions + 1, ShopRulesTest.count("小还丹"));
    assertSame(shop, top());
  }

  @Test
  public void pedlarOpensThePropShop()
  {
    fresh();
    final PetScreen hero = GameScreen.player;
    // Down to y 475 and then left to x 90 puts the hero beside the pedlar, whom FIRE then talks
    // to.
    walk('8', new Check() { public boolean ok() { return hero.getY() >= 475; } });
    walk('4', new Check() { public boolean ok() { return hero.getX() <= 90; } });
    key(FIRE);
    waitUntil("the pedlar's word", new Check() { public boolean ok() { return GameScreen.instance.state == 4; } });
    key(FIRE);
    ShopScreen shop = (ShopScreen) opened(ShopScreen.class);
    assertEquals(1, shop.shopType);
    // Ten steps down select item 27; buying it raises reviveCount to 1 and leaves 9 of the new
    // game's 10 gold.
    keys('8', 10);
    assertEquals("27", shop.selectedItem.itemId);
    key(FIRE);
    assertEquals("购买道具", ((MessageDialog) opened(MessageDialog.class)).title);
    key(LEFT_SOFT);
    waitUntil("the charm", new Check() { public boolean ok() { return hero.reviveCount == 1; } });
    assertEquals(9, hero.reserved);
  }

  @Test
  public void deathOffersARevivalForGold()
  {
    fresh();
    PetScreen hero = GameScreen.player;
    hero.reserved = 1000;
    hero.hp = 0;
    hero.die();
    MessageDialog offer = (MessageDialog) opened(MessageDialog.class);
    assertEquals("复活提示", offer.title);
    // The first left soft key turns the revive offer into the charm purchase; the second pays all
    // 1000 gold and brings the hero back at full hp in action state 0.
    key(LEFT_SOFT);
    assertEquals("购买复活符", offer.title);
    key(LEFT_SOFT);
    assertNull(top());
    assertEquals(0, hero.reserved);
    assertEquals(hero.hpTotal, hero.hp);
    assertEquals(0, hero.actionState);
    assertFalse(MessageDialog.buying);
  }

  @Test
  public void exitZonesChangeMapBothWays()
  {
    fresh();
    final PetScreen hero = GameScreen.player;
    // Walking right crosses the exit to map 2, arriving at x 110; walking left returns to map 1 at
    // (540, 420).
    walk('6', onMap(2));
    assertEquals(110, hero.getX());
    walk('4', onMap(1));
    assertEquals(540, hero.getX());
    assertEquals(420, hero.getY());
  }

  @Test
  public void hidingPausesAndEitherSoftKeyResumes()
  {
    GameScreen game = fresh();
    final PetScreen hero = GameScreen.player;
    // Hiding and then showing the canvas makes the game open a pause notice and stop the hero.
    canvas().hideNotify();
    canvas().showNotify();
    MessageDialog notice = (MessageDialog) opened(MessageDialog.class);
    assertTrue(notice.content.indexOf("暂停") >= 0);
    assertFalse(hero.active);
    key('6'); // goes to the notice, not to the hero
    assertEquals(160, hero.getX());
    // The right soft key closes the notice, the hero is active again and the canvas message
    // reports the return, after which walking works in play state 1.
    key(RIGHT_SOFT);
    assertNull(top());
    assertTrue(hero.active);
    assertEquals("暂停返回！", GameCanvas.message);
    walk('6', new Check() { public boolean ok() { return hero.getX() > 200; } });
    assertEquals(1, game.state);
  }
}
