package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Crc32UtilTest
{
  // PngImage.loadShifted rewrites a PLTE chunk and must give it the CRC a PNG decoder checks.
  @Test
  public void pngChunkCrc()
  {
    byte[] iend = { 'x', 'I', 'E', 'N', 'D' };
    // Offset 1 and length 4 skip the leading 'x', so only the chunk type "IEND" is summed.
    // 0xAE426082 is the CRC every PNG IEND chunk carries.
    assertEquals(0xAE426082, Crc32Util.compute(iend, 1, 4));
  }
}
