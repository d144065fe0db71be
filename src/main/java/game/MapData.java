package game;

public final class MapData extends ResourceHandle {

    public byte[] tileData;
    public byte[] attrData;
    public short tileCount;
    public short[] spawnX;
    public short[][] layer1;
    public short[][] layer2;
    public short version;
    public short[][] collision;
    public short[][] events;

    public MapData() {
    }

}
