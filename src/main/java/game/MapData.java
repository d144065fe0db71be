/*
 * Holds public byte and short array fields and two counts on top of ResourceHandle, with only an
 * empty constructor.
 */
package game;

public final class MapData extends ResourceHandle {

    public byte[] keyA;
    public byte[] keyB;
    public short frameCount;
    public short[] sequences;
    public short[][] frames;
    public short[][] sequenceFrames;
    public short sequenceCount;
    public short[][] parts;
    public short[][] drawParts;

    public MapData() {
    }

}
