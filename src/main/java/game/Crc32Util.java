package game;

public final class Crc32Util
{
  private static int[] crcTable;

  private static final void buildTable()
  {
    crcTable = new int[256];
    for (int i = 0; i < 256; i++)
    {
      int j = i;
      for (int k = 0; k < 8; k++)
      {
        if ((j & 0x1) == 1)
          j = 0xEDB88320 ^ j >>> 1;
        else {
          j >>>= 1;
        }
      }
      crcTable[i] = j;
    }
  }

  private static final int update(byte[] data, int offset, int length)
  {
    int crc = -1;
    if (crcTable == null) {
      buildTable();
    }
    for (int j = offset; j < length + offset; j++)
    {
      crc = crcTable[((crc ^ data[j]) & 0xFF)] ^ crc >>> 8;
    }

    return crc;
  }

  public static final int compute(byte[] data, int offset, int length)
  {
    return update(data, offset, length) ^ 0xFFFFFFFF;
  }
}
