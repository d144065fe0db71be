/*
 * Checks the rules under the item screens inside the game started by MenuJobsTest.play, calling
 * GuiUtil's table loaders, EquipBonus, ItemMenuScreen's equip methods and SkillBindScreen directly
 * rather than through keys. Results are read from the shared hero, GameScreen.player, which is
 * kept for the whole JVM. The equipment test therefore puts back everything it equips, and ids()
 * reduces loadFilterData's result to a printable list of row ids.
 */
package game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the item screens: the table loader, equipment on the hero's stats, skills on the number keys. */
public class ItemRulesTest extends GameDriver
{
  @BeforeClass
  public static void start()
  {
    // Reaches play once for the whole class.
    MenuJobsTest.play();
  }

  /** The ids of the rows loadFilterData picks from the equipment table (ids 1, 2, 25, 26, 49, 73). */
  static String ids(String[][] filters)
  {
    // The loop starts at 1, so element 0 is not taken as a row; column 0 of each row is its id.
    Vector rows = GuiUtil.loadFilterData(Config.equipTable, filters, 1);
    Vector ids = new Vector();
    for (int i = 1; i < rows.size(); i++)
      ids.addElement(((String[]) rows.elementAt(i))[0]);
    return ids.toString();
  }

  static String[] filter(String field, String op, String value, boolean or)
  {
    // Filter layout: field at 0, operator at 2, value at 3, and "1" at 5 joins this filter with
    // OR.
    return new String[] { field, "", op, value, "", or ? "1" : "" };
  }

  @Test
  public void tablesFindAndFilterRows()
  {
    // Element 1 of the result holds the row, and column 1 of the row is the name.
    Vector last = GuiUtil.loadRecords(Config.equipTable, "73");
    assertEquals("草鞋", ((String[]) last.elementAt(1))[1]);
    assertEquals(0, GuiUtil.loadRecords(Config.equipTable, "74").size());
    // Of ids 1, 2, 25, 26, 49 and 73, only 73 is above 50.
    assertEquals("[73]", ids(new String[][] { filter("id", ">", "50", false) }));
    assertEquals("[]", ids(new String[][] { filter("id", ">", "73", false) }));
    assertEquals("[26, 49, 73]", ids(new String[][] { filter("id", ">=", "26", false) }));
    assertEquals("[1, 2]", ids(new String[][] { filter("id", "<", "25", false) }));
    assertEquals("[1, 2]", ids(new String[][] { filter("type", "=", "3", false) }));
    // Without the OR flag both filters must hold: type 3 gives [1, 2], and takeWay with bit 2 set
    // leaves [2].
    assertEquals("[2]", ids(new String[][] { filter("type", "=", "3", false), filter("takeWay", "&", "2", false) }));
    // The OR flag on the second filter adds row 73 to row 1.
    assertEquals("[1, 73]", ids(new String[][] { filter("id", "=", "1", false), filter("id", "=", "73", true) }));
  }

  @Test
  public void aRangeThatMatchesNoRowStillFilters()
  {
    // The range alone matches nothing, and adding a second filter must not widen that to all rows.
    assertEquals("[]", ids(new String[][] { filter("id", ">", "73", false), filter("type", "=", "3", false) }));
    assertEquals("[]", ids(new String[][] { filter("id", ">=", "1", false), filter("type", ">", "4", false) }));
  }

  @Test
  public void anEmptyNumberInAnEquipmentRowIsZero()
  {
    EquipBonus e = new EquipBonus();
    // Empty numeric attributes become 0 instead of failing to parse.
    e.setAttribute("addHp", "");
    e.setAttribute("addSp", "");
    assertEquals(0, e.addHp + e.addSp);
  }

  static EquipBonus piece(String name)
  {
    MoveTarget slot = MenuJobsTest.slot(name);
    return slot == null ? null : (EquipBonus) slot.item;
  }

  static int bonus(EquipBonus e)
  {
    // Type 3 pieces count addAp on top of attr; every other type counts addDp.
    return e.attr + (e.type == 3 ? e.addAp : e.addDp);
  }

  @Test
  public void equipmentAddsToTheHeroStats()
  {
    PetScreen hero = GameScreen.player;
    ItemMenuScreen screen = new ItemMenuScreen(null, 3);
    int ap = hero.ap, dp = hero.dp, pieces = hero.items.size();
    EquipBonus sword = piece("木剑"), cap = piece("布帽"), coat = piece("布衣"), shoes = piece("草鞋");
    // && stops at the first piece that fails to equip, so the assertion needs all four to succeed.
    assertTrue(screen.equipItem(sword) && screen.equipItem(cap) && screen.equipItem(coat) && screen.equipItem(shoes));
    screen.refreshItems();
    // Each equipped piece leaves the bag.
    assertEquals(pieces - 4, hero.items.size());
    assertSame(sword, hero.weapon);
    assertEquals(ap + bonus(sword), hero.ap);
    assertEquals(dp + bonus(cap) + bonus(coat) + bonus(shoes), hero.dp);

    hero.addItemFromTable(1, "26", 1);
    EquipBonus helmet = piece("铁盔");
    // Equipping a second head piece sends the cap back to the bag and swaps the cap's bonus for
    // the helmet's in dp.
    assertTrue(screen.equipItem(helmet));
    screen.refreshItems();
    assertSame(helmet, hero.headGear);
    assertNotNull(piece("布帽"));
    assertEquals(dp + bonus(helmet) + bonus(coat) + bonus(shoes), hero.dp);

    screen.removeFromSlot(hero.headGear);
    screen.removeFromSlot(hero.bodyGear);
    screen.removeFromSlot(hero.weapon);
    screen.removeFromSlot(hero.footGear);
    screen.refreshItems();
    assertEquals(ap, hero.ap);
    assertEquals(dp, hero.dp);
    // Everything is back in the bag, plus the added helmet.
    assertEquals(pieces + 1, hero.items.size());
  }

  @Test
  public void aSkillOnKeyOneIsCastByKeyOne()
  {
    PetScreen hero = GameScreen.player;
    SkillData wind = (SkillData) GuiUtil.loadItem(9, "1"), thunder = (SkillData) GuiUtil.loadItem(9, "2");
    // Slot number 3 lands in skillTwo, and binding a skill already in a slot moves it, so skillOne
    // ends up empty.
    assertTrue(SkillBindScreen.bindSkill(1, wind));
    assertTrue(SkillBindScreen.bindSkill(3, wind));
    assertNull(hero.skillOne);
    assertSame(wind, hero.skillTwo);
    // A different skill on slot 1 leaves skillTwo untouched.
    assertTrue(SkillBindScreen.bindSkill(1, thunder));
    assertSame(thunder, hero.skillOne);
    assertSame(wind, hero.skillTwo);

    inPlay();
    // Full sp means the cast cannot fail for lack of mana.
    hero.sp = hero.spTotal;
    key('1');
    assertEquals(hero.spTotal - thunder.loseMagic, hero.sp);
    assertTrue(thunder.lastCastTime > 0);
    key('1'); // cooling down
    // The cooldown blocks the second press, so sp is charged only once.
    assertEquals(hero.spTotal - thunder.loseMagic, hero.sp);
  }
}
