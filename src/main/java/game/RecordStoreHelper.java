package game;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper implements RecordComparator
{
  public static RecordStoreHelper instance;
  private static RecordStore store;

  public RecordStoreHelper()
  {
    instance = this;
  }

  public static final void open()
  {
    try
    {
      if (store == null)
      {
        store = RecordStore.openRecordStore("yjie", true);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static final void close()
  {
    try
    {
      if (store != null)
      {
        store.closeRecordStore();
      }
    }
    catch (Exception ex) {
    }
    store = null;
  }

  public static final boolean update(String key, byte[] content)
  {
    try
    {
      RecordEnumeration enu = store.enumerateRecords(null, instance, false);

      byte[] abyteKey = key.getBytes();
      while (enu.hasNextElement())
      {
        int recId = enu.nextRecordId();

        byte[] abyte = store.getRecord(recId);
        if (abyte.length < 15)
        {
          continue;
        }
        boolean flag = true;

        for (int j = 0; j < 15; j++)
        {
          if (abyteKey.length <= j)
          {
            if (abyte[j] != 0)
            {
              flag = false;
              break;
            }
          }
          else if (abyteKey[j] != abyte[j])
          {
            flag = false;
            break;
          }

        }

        if (!flag)
        {
          continue;
        }
        byte[] totalByte = new byte[15 + content.length];

        System.arraycopy(abyteKey, 0, totalByte, 0, abyteKey.length > 15 ? 15 : abyteKey.length);

        System.arraycopy(content, 0, totalByte, 15, content.length);

        store.setRecord(recId, totalByte, 0, totalByte.length);
        enu.destroy();
        return true;
      }
      enu.destroy();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.out.println("setRecord error");
    }

    return false;
  }

  /** 存档 */
  public static final boolean save(String key, byte[] content)
  {
    try
    {
      RecordEnumeration re = store.enumerateRecords(null, instance, false);

      byte[] abyteKey = key.getBytes();
      while (re.hasNextElement())
      {
        int val = re.nextRecordId();

        byte[] abyte = store.getRecord(val);
        if (abyte.length < 15)
        {
          continue;
        }
        boolean flag = true;

        for (int j = 0; j < 15; j++)
        {
          if (abyteKey.length <= j)
          {
            if (abyte[j] != 0)
            {
              flag = false;
              break;
            }
          }
          else if (abyteKey[j] != abyte[j])
          {
            flag = false;
            break;
          }

        }

        if (!flag)
        {
          continue;
        }
        byte[] totalByte = new byte[15 + content.length];
        System.arraycopy(abyteKey, 0, totalByte, 0, abyteKey.length > 15 ? 15 : abyteKey.length);

        System.arraycopy(content, 0, totalByte, 15, content.length);

        store.setRecord(val, totalByte, 0, totalByte.length);
        re.destroy();
        return true;
      }
      re.destroy();
      byte[] totalByte = new byte[15 + content.length];

      System.arraycopy(abyteKey, 0, totalByte, 0, abyteKey.length > 15 ? 15 : abyteKey.length);

      System.arraycopy(content, 0, totalByte, 15, content.length);

      store.addRecord(totalByte, 0, totalByte.length);
      return true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return false;
  }

  /**
   * 查档 
   */

  public static final byte[] load(String key)
  {
    try
    {
      RecordEnumeration enu = store.enumerateRecords(null, instance, false);

      byte[] abyteKey = key.getBytes();
      while (enu.hasNextElement())
      {
        int recId = enu.nextRecordId();
        byte[] abyte = store.getRecord(recId);
        if (abyte.length < 15)
        {
          continue;
        }
        boolean flag = true;

        for (int j = 0; j < 15; j++)
        {
          if (abyteKey.length <= j)
          {
            if (abyte[j] == 0)
            {
              continue;
            }

            System.out.println(new StringBuffer()
              .append("abyte1[i]=").append(abyte[j]).toString());

            flag = false;
            break;
          }
          if (abyteKey[j] != abyte[j])
          {
            flag = false;
            break;
          }

        }

        if (!flag)
        {
          continue;
        }

        byte[] abyte1 = new byte[abyte.length - 15];

        System.arraycopy(abyte, 15, abyte1, 0, abyte.length - 15);

        enu.destroy();
        return abyte1;
      }
      enu.destroy();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return null;
  }

  public final int compare(byte[] a, byte[] b)
  {
    String s1 = StringSplitter.fromBytes(a);
    String s2 = StringSplitter.fromBytes(b);
    String s3 = s1.substring(0, s1.indexOf("#"));
    String s4 = s2.substring(0, s2.indexOf("#"));
    if (Integer.parseInt(s3) > Integer.parseInt(s4))
      return 1;
    if (Integer.parseInt(s3) == Integer.parseInt(s4))
      return 0;
    return -1;
  }
}
