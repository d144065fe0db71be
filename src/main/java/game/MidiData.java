/*
 * Resource handle holding raw MIDI bytes, with the MIME type preset to audio/midi.
 */
package game;

public final class MidiData extends ResourceHandle
{
  public String mimeType = "audio/midi";
  public byte[] data;
}
