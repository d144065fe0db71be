/*
 * Equipment bonus data layered on ItemData. setAttribute fills the stat fields from text
 * attributes, save and load write them after the base record in a fixed order, applyTo adds them
 * onto the player held in GameScreen.player, and getStatsText builds the display text.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class EquipBonus extends ItemData
{
  public int  suitId;
  public int  groupId;
  public int  attr;

  public int  stolenHp;
  public int  quality; //品质
  public int  addHp;
  public int  addSp;
  public int  hpSpeed;
  public int  spSpeed;
  public int  hpMaxAdd;
  public int  spMaxAdd;
  public int  ignoreDp;
  public int  dodgeRate;
  public int  hitRate;
  public int  ignoreAp;
  public int  addAp;
  public int  addDp;

  /**
   * Written first after the base-class data; no attribute sets it.
   */
  public long instanceId;

  public final void setAttribute(String name, String value)
  {
    // The base class receives every attribute, including the ones handled below, so names shared
    // with ItemData update both.
    super.setAttribute(name, value);
    if ("suitId".equals(name))
    {
      suitId = GuiUtil.parseIntOr(value, 0);
    }
    else if ("groupId".equals(name))
    {
      groupId = GuiUtil.parseIntOr(value, 0);
    }
    else if ("attr".equals(name))
    {
      attr = GuiUtil.parseIntOr(value, 0);
    }
    else if ("stolenHp".equals(name))
    {
      stolenHp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("quality".equals(name))
    {
      quality = GuiUtil.parseIntOr(value, 0);
    }
    else if ("addHp".equals(name))
    {
      addHp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("addSp".equals(name))
    {
      addSp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("hpSpeed".equals(name))
    {
      hpSpeed = GuiUtil.parseIntOr(value, 0);
    }
    else if ("spSpeed".equals(name))
    {
      spSpeed = GuiUtil.parseIntOr(value, 0);
    }
    else if ("hpMaxAdd".equals(name))
    {
      hpMaxAdd = GuiUtil.parseIntOr(value, 0);
    }
    else if ("spMaxAdd".equals(name))
    {
      spMaxAdd = GuiUtil.parseIntOr(value, 0);
    }
    else if ("ignoreDp".equals(name))
    {
      ignoreDp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("dodgeRate".equals(name))
    {
      dodgeRate = GuiUtil.parseIntOr(value, 0);
    }
    else if ("hitRate".equals(name))
    {
      hitRate = GuiUtil.parseIntOr(value, 0);
    }
    else if ("igonreAp".equals(name))
    {
      // This field is read from the key spelled "igonreAp"; data must use that exact key.
      ignoreAp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("addAp".equals(name))
    {
      addAp = GuiUtil.parseIntOr(value, 0);
    }
    else if ("addDp".equals(name))
    {
      addDp = GuiUtil.parseIntOr(value, 0);
    }
  }

  /**
   * Record after the base data: one long (instanceId), then 16 ints, 72 bytes in all. groupId is
   * not written. load must read the same order.
   */
  public final void save(DataOutputStream out)
  {
    super.save(out);
    try
    {
      out.writeLong(instanceId);

      out.writeInt(stolenHp);
      out.writeInt(addHp);
      out.writeInt(addSp);
      out.writeInt(hpSpeed);
      out.writeInt(spSpeed);
      out.writeInt(suitId);
      out.writeInt(quality);
      out.writeInt(hpMaxAdd);
      out.writeInt(spMaxAdd);
      out.writeInt(ignoreDp);
      out.writeInt(dodgeRate);
      out.writeInt(hitRate);
      out.writeInt(ignoreAp);
      out.writeInt(attr);
      out.writeInt(addAp);
      out.writeInt(addDp);
    }
    catch (Exception e)
    {
      // Errors are printed and swallowed, so the caller cannot tell that a record was only partly
      // written.
      e.printStackTrace();
    }
  }

  /**
   * Mirrors save field for field. If the stream ends early, the fields read so far are updated and
   * the later ones keep their previous values.
   */
  public final void load(DataInputStream in)
  {
    super.load(in);
    try
    {
      instanceId = in.readLong();

      stolenHp = in.readInt();
      addHp = in.readInt();
      addSp = in.readInt();
      hpSpeed = in.readInt();
      spSpeed = in.readInt();
      suitId = in.readInt();
      quality = in.readInt();
      hpMaxAdd = in.readInt();
      spMaxAdd = in.readInt();
      ignoreDp = in.readInt();
      dodgeRate = in.readInt();
      hitRate = in.readInt();
      ignoreAp = in.readInt();
      attr = in.readInt();
      addAp = in.readInt();
      addDp = in.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The parameter is ignored; every bonus goes to GameScreen.player and is added again on each
   * call, since nothing here records that it was applied.
   */
  public final void applyTo(MapObject unused)
  {
    MapObject player = GameScreen.player;
    if (stolenHp != 0)
    {
      player.drainAmount += stolenHp;
    }

    // The inherited type decides where the base attribute goes: 3 adds it to attack, any other
    // value adds it to defence.
    if (attr != 0)
    {
      if (type == 3)
      {
        player.ap += attr;
      }
      else
      {
        player.dp += attr;
      }
    }

    // The hp cap is checked before hpMaxAdd raises hpTotal further down. For example, with hp 90,
    // hpTotal 100, addHp 20 and hpMaxAdd 50, hp becomes 100 and then hpTotal becomes 150.
    if (addHp != 0)
    {
      player.hp += addHp;
      if (player.hp > player.hpTotal)
      {
        player.hp = player.hpTotal;
      }
    }

    if (addSp != 0)
    {
      player.sp += addSp;
      if (player.sp > player.spTotal)
      {
        player.sp = player.spTotal;
      }
    }

    if (hpSpeed != 0)
    {
      player.hpRegen += hpSpeed;
    }

    if (spSpeed != 0)
    {
      player.spRegen += spSpeed;
    }

    if (hpMaxAdd != 0)
    {
      player.hpTotal += hpMaxAdd;
    }

    if (spMaxAdd != 0)
    {
      player.spTotal += spMaxAdd;
    }

    if (ignoreDp != 0)
    {
      player.ignoreDefense += ignoreDp;
    }

    if (dodgeRate != 0)
    {
      player.dodge += dodgeRate;
    }

    if (hitRate != 0)
    {
      player.hit += hitRate;
    }

    if (ignoreAp != 0)
    {
      player.ignoreAttack += ignoreAp;
    }

    if (addAp != 0)
    {
      player.ap += addAp;
    }

    if (addDp != 0)
    {
      player.dp += addDp;
    }
  }

  /**
   * Each shown stat starts with the same "|ds:br" separator. Rate stats end in "%" and
   * regeneration stats end in "/5s".
   */
  public final String getStatsText()
  {
    StringBuffer text = new StringBuffer();
    text.append("|ds:br品质:");
    // Quality 0 gives the ordinary label and 1 to 4 give the named tiers; any other value leaves
    // only the prefix.
    if (quality != 0)
    {
      switch (quality)
      {
        case 1: //铃星
          text.append("铃星");
          break;
        case 2: //地劫
          text.append("地劫");
          break;
        case 3: //天刑
          text.append("天刑");
          break;
        case 4: //神器
          text.append("神器");
          break;
        default:
          break;
      }
    }
    else
    {
      //普通
      text.append("普通");
    }

    // The base attribute appears only when positive, while the other stats appear whenever they
    // are non-zero.
    if (attr > 0)
    {
      if (type == 3)
      {
        text.append("|ds:br攻击力+").append(attr);
      }
      else
      {
        text.append("|ds:br防御力+").append(attr);
      }
    }

    if (addAp != 0)
    {
      text.append("|ds:br附加攻击力:").append(addAp);
    }

    if (addDp != 0)
    {
      text.append("|ds:br附加防御力:").append(addDp);
    }

    if (stolenHp != 0)
    {
      text.append("|ds:br偷取生命+").append(stolenHp);
    }

    if (addHp != 0)
    {
      text.append("|ds:br生命值+").append(addHp);
    }

    if (addSp != 0)
    {
      text.append("|ds:br魔法值+").append(addSp);
    }

    if (hpSpeed != 0)
    {
      text.append("|ds:br生命恢复速度+").append(hpSpeed).append("/5s");
    }

    if (spSpeed != 0)
    {
      text.append("|ds:br魔法值+").append(spSpeed).append("/5s");
    }

    if (hpMaxAdd != 0)
    {
      text.append("|ds:br生命上限+").append(hpMaxAdd);
    }

    if (spMaxAdd != 0)
    {
      text.append("|ds:br魔法上限+").append(spMaxAdd);
    }

    if (ignoreDp != 0)
    {
      text.append("|ds:br无视防御率+").append(ignoreDp).append("%");
    }

    if (dodgeRate != 0)
    {
      text.append("|ds:br闪避率+").append(dodgeRate).append("%");
    }

    if (hitRate != 0)
    {
      text.append("|ds:br暴击率+").append(hitRate).append("%");
    }

    if (ignoreAp != 0)
    {
      text.append("|ds:br忽略攻击力+").append(ignoreAp).append("%");
    }

    return text.toString();
  }
}
