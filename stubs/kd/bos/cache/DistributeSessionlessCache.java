package kd.bos.cache;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 平台分布式缓存的替身（stand-in），存于内存。
 */
public class DistributeSessionlessCache {

    private final Map<String, List<String>> lists = new ConcurrentHashMap<>();

    /**
     * Timeout ignored; unlike platform caches, lists never expire.
     */
    public void addList(String key, String[] values, int timeout, TimeUnit unit) {
        lists.computeIfAbsent(key, name -> new CopyOnWriteArrayList<>()).addAll(Arrays.asList(values));
    }
}
