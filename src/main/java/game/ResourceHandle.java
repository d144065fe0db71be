/*
 * Counts holders of a cached resource; release() removes its key from ResourceCache once the count
 * reaches zero or below.
 */
package game;

public class ResourceHandle extends FlagSet {

    public String key;

    public int refCount;

    public final void retain() {
        ++this.refCount;
    }

    public final void release() {
        --this.refCount;
        if (this.refCount <= 0) {
            ResourceCache.getInstance().remove(this.key);
        }
    }
}
