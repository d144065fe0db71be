package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** What buying and selling do to money and the bag, and the money checks that refuse the poor. */
public class ShopRulesTest extends GameDriver
{
  /**
   * RIGHT is key code -4 here, not '6'.
   */
  static final int FIRE = '5', RIGHT = -4;

  /** How many of the named item the bag holds. */
  static int count(String name)
  {
    // Counts the first slot with that name; 0 when the bag holds none.
    for (int i = 0; i < GameScreen.player.items.size(); i++)
    {
      MoveTarget slot = (MoveTarget) GameScreen.player.items.elementAt(i);
      if (slot.item.name.equals(name))
        return slot.count;
    }
    return 0;
  }

  /** From the portable shop (风舞九天, 九天神雷 100 gold, 小还丹 10 gold, ...): a row, this many, confirmed. */
  static void buy(int row, int quantity)
  {
    key(RIGHT_SOFT);
    WorldJobsTest.opened(ShopScreen.class);
    keys('8', row);
    key(FIRE); // 总价, 数量, 确定, 返回
    WorldJobsTest.opened(ItemList.class);
    // The quantity starts at 1 and each RIGHT adds one, so quantity - 1 presses.
    keys(RIGHT, quantity - 1);
    key('3');
    key(FIRE);
  }

  @Test
  public void buyingAndSellingMoveMoneyAndBagCounts()
  {
    WorldJobsTest.fresh();
    PetScreen hero = GameScreen.player;
    hero.reserved = 1000;
    int potions = count("小还丹");
    buy(2, 3);
    // Row 2 is 小还丹 at 10 gold: 3 x 10 = 30, and 1000 - 30 = 970.
    assertEquals(970, hero.reserved);
    assertEquals(potions + 3, count("小还丹"));
    keys(RIGHT_SOFT, 2); // the message, the shop
    assertNull(top());
    key(LEFT_SOFT);
    WorldJobsTest.opened(ItemList.class);
    key('2');
    WorldJobsTest.opened(ItemMenuScreen.class);
    key(FIRE); // 使用, 出售, 返回 for the newest row
    WorldJobsTest.opened(ItemList.class);
    key('2');
    key(FIRE); // 出售: 总价, 数量, 确定, 返回
    key(RIGHT);
    key('3');
    key(FIRE);
    // Two sold, since potions + 3 became potions + 1, for 10 gold: 5 each, half the buying price.
    assertEquals(980, hero.reserved);
    assertEquals(potions + 1, count("小还丹"));
  }

  @Test
  public void tooLittleGoldIsRefused()
  {
    WorldJobsTest.fresh();
    final PetScreen hero = GameScreen.player;
    // A fresh game holds 10 gold, under the 100 that 九天神雷 costs.
    assertEquals(10, hero.reserved);
    buy(1, 1); // 九天神雷
    assertEquals("提示信息", ((MessageDialog) WorldJobsTest.opened(MessageDialog.class)).title);
    assertEquals(10, hero.reserved);
    assertEquals(0, count("九天神雷"));
    keys(RIGHT_SOFT, 2);

    key(LEFT_SOFT);
    WorldJobsTest.opened(ItemList.class);
    key('0');
    WorldJobsTest.opened(TeleportScreen.class);
    key(FIRE);
    WorldJobsTest.opened(MessageDialog.class);
    key(LEFT_SOFT);
    WorldJobsTest.opened(TeleportScreen.class);
    // The teleport stays unbought and the gold is untouched.
    assertFalse(hero.flagJ);
    assertEquals(10, hero.reserved);
    keys(RIGHT_SOFT, 2);

    hero.die();
    WorldJobsTest.opened(MessageDialog.class);
    keys(LEFT_SOFT, 2); // revive, and pay 1000
    assertNull(top());
    // Only 10 gold is held against the 1000 a revival costs, so nothing is paid and the buying
    // flag is cleared.
    assertEquals(10, hero.reserved);
    assertEquals(4, hero.actionState);
    assertFalse(MessageDialog.buying);
    assertEquals("复活提示", ((MessageDialog) WorldJobsTest.opened(MessageDialog.class)).title);
  }
}
