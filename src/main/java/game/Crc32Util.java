/*
 * Computes the standard reflected CRC-32 of a byte range. The 256-entry table is built on first
 * use, update runs each byte through it starting from all ones, and compute applies the final
 * inversion.
 */
package game;

public final class Crc32Util
{
  private static int[] crcTable;

  private static final void buildTable()
  {
    crcTable = new int[256];
    for (int i = 0; i < 256; i++)
    {
      int c = i;
      for (int k = 0; k < 8; k++)
      {
        if ((c & 0x1) == 1)
          c = 0xEDB88320 ^ c >>> 1;
        else {
          c >>>= 1;
        }
      }
      crcTable[i] = c;
    }
  }

  private static final int update(byte[] data, int offset, int length)
  {
    int crc = -1;
    if (crcTable == null) {
      buildTable();
    }
    for (int i = offset; i < length + offset; i++)
    {
      // Masking after the XOR keeps a negative byte, which sign-extends, from producing a negative
      // table index.
      crc = crcTable[((crc ^ data[i]) & 0xFF)] ^ crc >>> 8;
    }

    return crc;
  }

  public static final int compute(byte[] data, int offset, int length)
  {
    return update(data, offset, length) ^ 0xFFFFFFFF;
  }
}
