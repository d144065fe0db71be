/*
 * Skill definition layered on ItemData. setAttribute parses known names and passes unknown ones to
 * the base class. save and load write and read a fixed-order record after the base data.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SkillData extends ItemData
{
  public int    userLv; //使用等级
  public int    loseMagic; //消耗的魔法值
  public String resId; //资源文件
  public int    keyFrame; //攻击关键点图片
  public int    hurtFinal; //最终攻击力
  public int    hurtRate; //伤害比例
  public int    coolTime; //冷却时间

  public int    showType; //表现形式
  public int    limitType; //限制条件
  public int    cartoonId; //过场动画id
  public String aFile; //攻击动画文件
  public int    actionId; //攻击动画id
  public int    speed; //攻击动画速度

  public int    takeWay; //攻击方式
  public int    reserved; //预留属性
  /**
   * Not part of the saved record, so it exists only in memory.
   */
  public long   lastCastTime; //上次施放时间

  public final void setAttribute(String name, String value)
  {
    // Integer.parseInt throws NumberFormatException on non-numeric text, so for these fields a bad
    // value aborts the call instead of falling back to a default.
    if ("userLv".equals(name))
    {
      userLv = Integer.parseInt(value);
    }
    else if ("showType".equals(name))
    {
      showType = Integer.parseInt(value);
    }
    else if ("limitType".equals(name))
    {
      limitType = Integer.parseInt(value);
    }
    else if ("ResID".equals(name))
    {
      resId = value;
    }
    else if ("afile".equals(name))
    {
      aFile = value;
    }
    else if ("loseMagic".equals(name))
    {
      loseMagic = Integer.parseInt(value);
    }
    else if ("coolTime".equals(name))
    {
      coolTime = Integer.parseInt(value);
    }
    else if ("keyFrame".equals(name))
    {
      keyFrame = Integer.parseInt(value);
    }
    else if ("hurtRate".equals(name))
    {
      hurtRate = Integer.parseInt(value);
    }
    else if ("hurtFinal".equals(name))
    {
      hurtFinal = Integer.parseInt(value);
    }
    else if ("actionId".equals(name))
    {
      // Unlike the other numeric fields, these two use GuiUtil.parseIntOr with 0 as the fallback
      // argument.
      actionId = GuiUtil.parseIntOr(value, 0);
    }
    else if ("speed".equals(name))
    {
      speed = GuiUtil.parseIntOr(value, 0);
    }
    else if ("cartoonId".equals(name))
    {
      cartoonId = Integer.parseInt(value);
    }
    else if ("takeWay".equals(name))
    {
      takeWay = Integer.parseInt(value);
    }
    else
    {
      super.setAttribute(name, value);
    }
  }

  /**
   * Record: ten ints, the two strings in modified UTF-8, then actionId, speed and reserved. load
   * reads them in the same order.
   */
  public final void save(DataOutputStream out)
  {
    try
    {
      super.save(out);
      out.writeInt(userLv);
      out.writeInt(loseMagic);
      out.writeInt(keyFrame);
      out.writeInt(hurtRate);
      out.writeInt(hurtFinal);
      out.writeInt(coolTime);
      out.writeInt(cartoonId);
      out.writeInt(takeWay);
      out.writeInt(showType);
      out.writeInt(limitType);
      // DataOutputStream.writeUTF throws on null, so null strings are replaced with "" here, which
      // also changes the fields themselves.
      if (resId == null)
      {
        resId = "";
      }
      out.writeUTF(resId);
      if (aFile == null)
      {
        aFile = "";
      }
      out.writeUTF(aFile);
      out.writeInt(actionId);
      out.writeInt(speed);
      out.writeInt(reserved);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void load(DataInputStream in)
  {
    try
    {
      super.load(in);
      userLv = in.readInt();
      loseMagic = in.readInt();
      keyFrame = in.readInt();
      hurtRate = in.readInt();
      hurtFinal = in.readInt();
      coolTime = in.readInt();
      cartoonId = in.readInt();
      takeWay = in.readInt();
      showType = in.readInt();
      limitType = in.readInt();
      resId = in.readUTF();
      aFile = in.readUTF();
      actionId = in.readInt();
      speed = in.readInt();
      reserved = in.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
