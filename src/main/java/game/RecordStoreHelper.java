/*
 * Stores keyed byte records in one MIDP RecordStore held in a static field. Until open() has run,
 * update, save and load fail inside their try blocks and return false or null. Each record is a
 * 15-byte key header followed by the content, where the header holds the key's bytes, truncated or
 * zero-padded to 15. update rewrites a matching record, save rewrites or appends, and load returns
 * the bytes after the header. Enumerations pass this class's compare, which orders records by the
 * number before the first '#'.
 */
package game;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper implements RecordComparator
{
  /**
   * Set by the constructor and passed as the comparator to each enumeration. While it is null, the
   * MIDP record order is unspecified.
   */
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
        // The true flag creates the store if it does not exist, and a store that is already open
        // is kept.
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
    // Cleared even when closing fails, so the next open() opens the store again.
    store = null;
  }

  /**
   * Only replaces an existing record. When no key matches, it writes nothing and returns false.
   */
  public static final boolean update(String key, byte[] content)
  {
    try
    {
      RecordEnumeration records = store.enumerateRecords(null, instance, false);

      byte[] keyBytes = key.getBytes();
      while (records.hasNextElement())
      {
        int recordId = records.nextRecordId();

        byte[] record = store.getRecord(recordId);
        // Records shorter than the 15-byte header cannot hold a key and are skipped.
        if (record.length < 15)
        {
          continue;
        }
        boolean matches = true;

        // Key bytes must match in place and each header byte past the key must be zero. So "save1"
        // matches a header of those 5 bytes plus 10 zeros, but not "save10"; keys over 15 bytes
        // are compared only on their first 15.
        for (int j = 0; j < 15; j++)
        {
          if (keyBytes.length <= j)
          {
            if (record[j] != 0)
            {
              matches = false;
              break;
            }
          }
          else if (keyBytes[j] != record[j])
          {
            matches = false;
            break;
          }

        }

        if (!matches)
        {
          continue;
        }
        byte[] newRecord = new byte[15 + content.length];

        // The header is zero beyond the key, and keys longer than 15 bytes are cut to 15.
        System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);

        System.arraycopy(content, 0, newRecord, 15, content.length);

        store.setRecord(recordId, newRecord, 0, newRecord.length);
        // The enumeration is destroyed before returning to release it.
        records.destroy();
        return true;
      }
      records.destroy();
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
      RecordEnumeration records = store.enumerateRecords(null, instance, false);

      byte[] keyBytes = key.getBytes();
      while (records.hasNextElement())
      {
        int recordId = records.nextRecordId();

        byte[] record = store.getRecord(recordId);
        if (record.length < 15)
        {
          continue;
        }
        boolean matches = true;

        for (int j = 0; j < 15; j++)
        {
          if (keyBytes.length <= j)
          {
            if (record[j] != 0)
            {
              matches = false;
              break;
            }
          }
          else if (keyBytes[j] != record[j])
          {
            matches = false;
            break;
          }

        }

        if (!matches)
        {
          continue;
        }
        byte[] newRecord = new byte[15 + content.length];
        System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);

        System.arraycopy(content, 0, newRecord, 15, content.length);

        store.setRecord(recordId, newRecord, 0, newRecord.length);
        records.destroy();
        return true;
      }
      records.destroy();
      byte[] newRecord = new byte[15 + content.length];

      System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);

      System.arraycopy(content, 0, newRecord, 15, content.length);

      // The new record is appended at a store-assigned id; later lookups find it through the key
      // header.
      store.addRecord(newRecord, 0, newRecord.length);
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
      RecordEnumeration records = store.enumerateRecords(null, instance, false);

      byte[] keyBytes = key.getBytes();
      while (records.hasNextElement())
      {
        int recordId = records.nextRecordId();
        byte[] record = store.getRecord(recordId);
        if (record.length < 15)
        {
          continue;
        }
        boolean matches = true;

        for (int j = 0; j < 15; j++)
        {
          if (keyBytes.length <= j)
          {
            if (record[j] == 0)
            {
              continue;
            }

            // Prints the first non-zero padding byte that makes a record miss.
            System.out.println(new StringBuffer()
              .append("abyte1[i]=").append(record[j]).toString());

            matches = false;
            break;
          }
          if (keyBytes[j] != record[j])
          {
            matches = false;
            break;
          }

        }

        if (!matches)
        {
          continue;
        }

        byte[] content = new byte[record.length - 15];

        System.arraycopy(record, 15, content, 0, record.length - 15);

        records.destroy();
        return content;
      }
      records.destroy();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Compares numerically by the text before the first '#', so "12#..." sorts after "3#..." even
   * though it is lexically smaller. Equal numbers compare as 0.
   */
  public final int compare(byte[] a, byte[] b)
  {
    String textA = StringSplitter.fromBytes(a);
    String textB = StringSplitter.fromBytes(b);
    String idA = textA.substring(0, textA.indexOf("#"));
    String idB = textB.substring(0, textB.indexOf("#"));
    if (Integer.parseInt(idA) > Integer.parseInt(idB))
      return 1;
    if (Integer.parseInt(idA) == Integer.parseInt(idB))
      return 0;
    return -1;
  }
}
