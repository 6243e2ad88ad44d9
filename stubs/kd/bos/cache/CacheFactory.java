package kd.bos.cache;

/**
 * 平台缓存工厂的替身（stand-in）。
 */
public class CacheFactory {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return CACHE;
    }
}
