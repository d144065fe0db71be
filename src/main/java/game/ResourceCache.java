/*
 * Keeps one shared table of ResourceHandle objects keyed by non-empty strings, with counting done
 * through the handles. put and get call retain on the handle. take calls release and evicts the
 * entry once refCount is zero or below, while remove evicts without touching the count. Null and
 * empty keys are ignored by every method.
 */
package game;

import java.util.Hashtable;

/**
 * 资源缓存
 */

public final class ResourceCache {

    private static ResourceCache instance;

    private Hashtable cache;

    private ResourceCache() {
        cache = new Hashtable();
    }

    /** 获取单例 */
    public final static ResourceCache getInstance() {
        // Created lazily on the first call, without locking.
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    /** 缓存资源 */
    public final void put(String key, ResourceHandle value) {
        if (key == null || "".equals(key)) {
            return;
        }
        value.retain();
        cache.put(key, value);
    }

    /** 获取资源 */
    public final ResourceHandle get(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        try {
            ResourceHandle res = (ResourceHandle) cache.get(key);
            if (res != null) {
                res.retain();
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 取出资源 */
    public final Object take(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        try {
            ResourceHandle res = (ResourceHandle) cache.get(key);
            if (res == null) {
                return null;
            }
            // The handle is still returned after eviction, so the caller keeps its reference.
            res.release();
            if (res.refCount <= 0) {
                cache.remove(key);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 删除资源 */
    public final Object remove(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        return cache.remove(key);
    }
}
