/*
 * Keeps named maps of key-to-timestamp entries in one static map shared by all subclasses, along
 * with a copy-on-write set of the names that have been requested. getMap builds a map through
 * createMap the first time a name is asked for, does so under a lock on the shared map, and then
 * records the name. renewAndRemoveMap walks the recorded names. For each name it first refreshes
 * entries stamped within the last 45 seconds, then drops entries 60 seconds old or older.
 * removeMapName forgets both the name and its map.
 */
package com.lc.ibps.base.framework.validation;

import cn.hutool.core.date.SystemClock;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供[hash]形式的数据清理
 *
 */
public abstract class AbstractConcurrentCollectionManager implements IConcurrentCollectionManager {
	/**
	 * 日志。
	 */
	private static final Logger logger = LoggerFactory.getLogger(AbstractConcurrentCollectionManager.class);

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 缓存
	 */
	private final static Map<String, Map<String, Long>> concurrentMap = Maps.newConcurrentMap();

	/**
	 * {@link #getMap(String)}缓存map name
	 */
	private static volatile Set<String> mapNames = Collections.emptySet();

	/**
	 * 构造函数
	 */
	public AbstractConcurrentCollectionManager(final String name) {
		super();
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * 获取HashMap多线程通信的共享变量
	 * @param name 名称
	 * @return 获取Map
	 */
	@Override
	public Map<String, Long> getMap(final String name) {
		// 获取已经存在的map
		Map<String,Long> map  = concurrentMap.get(name);
		// Fast path without a lock; the Guava concurrent map allows this unlocked read.
		if (map != null) {
			return map;
		}
		// 创建并缓存
		synchronized (concurrentMap) {
			// Reads again inside the lock so two threads that both missed the fast path don't each
			// create a map. A null from createMap is not stored, so the next call tries again.
			map  = concurrentMap.get(name);
			if (map == null) {
				map = createMap(name);
				if (map != null) {
					concurrentMap.put(name, map);
				}
			}
		}
		// Runs on the fast path too, so a name dropped by removeMapName is recorded again as soon
		// as its map is requested.
		updateMapNames(name);
		return map;
	}

	/**
	 * 更新{@link #getMap(String)}的 {@linkplain #mapNames}
	 * @param name 名称
	 */
	private void updateMapNames(final String name) {
		synchronized (concurrentMap) {
			if (!mapNames.contains(name)) {
				if(logger.isDebugEnabled()){
					logger.debug("updateMapNames Concurrent name={}, mapNames.size={}", name, mapNames.size());
				}
				// Builds a new set and swaps the volatile reference, so readers iterating the old
				// set are not disturbed. Insertion order is kept.
				final Set<String> setNames = new LinkedHashSet<>(mapNames.size() + 1);
				setNames.addAll(mapNames);
				setNames.add(name);
				mapNames = Collections.unmodifiableSet(setNames);
			}
		}
	}

	/**
	 * 重命上次map操作时间
	 */
	@Override
	public void renewAndRemoveMap() {
		// Iterates the set current when the loop starts; names added or removed meanwhile only
		// count on the next run.
		for(final String name : mapNames){
			renewIfTimestampLessEqual45Seconds(name);
			removeIfTimestampGreatEqual1Minutes(name);
		}
	}

	/**
	 * 重命上次map操作时间
	 * 多线程
	 */
	@Override
	public void renewIfTimestampLessEqual45Seconds(final String name) {
		modifiedMaps(name, false);
	}

	/**
	 * Remove map if timestamp great and equal 1 minutes.
	 *
	 * @param name name
	 */
	@Override
	public void removeIfTimestampGreatEqual1Minutes(final String name) {
		modifiedMaps(name, true);
	}

	/**
	 * Modified maps.
	 *
	 * @param name     name
	 * @param removable removable
	 */
	private void modifiedMaps(final String name, final boolean removable) {
		// getMap recreates a map that was removed and records its name again.
		final Map<String, Long> map = getMap(name);
		final Set<String> keys = map.keySet();
		// An empty map is dropped from the shared map; a later getMap for this name rebuilds it
		// through createMap.
		if (keys.isEmpty()) {
			concurrentMap.remove(name);
		}
		long currentTimeMillis = SystemClock.now();
		for (final String key : keys) {
			final Long timestamp = map.get(key);
			// A key removed by another thread after the key set was read yields null and is
			// skipped.
			if (Objects.isNull(timestamp)) {
				continue;
			}
			if (removable) {
				// Example: an entry stamped at 10000 ms is removed once the clock reads 70000 or
				// later.
				if (currentTimeMillis - timestamp >= 60000) {
					final Long previous = map.remove(key);
					if(logger.isDebugEnabled()){
						logger.debug("Remove data if timestamp great and equal 1 minutes currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, previous);
					}
				}
			} else if (currentTimeMillis - timestamp <= 45000) {
				// Example: a stamp of 10000 with the clock at 50000 gives 40000 <= 45000, so the
				// stamp becomes 50000. replace leaves the map unchanged if the key vanished
				// meanwhile.
				final Long previous = map.replace(key, currentTimeMillis);
				if(logger.isDebugEnabled()){
					logger.debug("Renew data if timestamp less and equal 45 seconds currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, previous);
				}
			}
		}
	}

	@Override
	public Collection<String> getMapNames() {
		return mapNames;
	}

	@Override
	public void removeMapName(final String name) {
		// Holds the same lock that map creation and name recording use, so removing the name and
		// removing the map are not interleaved with them.
		synchronized (concurrentMap) {
			// 复制
			final Set<String> setNames = new LinkedHashSet<>(mapNames.size());
			setNames.addAll(mapNames);
			setNames.remove(name);
			if(logger.isDebugEnabled()){
				logger.debug("removeMapName Concurrent name={}, mapNames.size={}", name, mapNames.size());
				logger.debug("removeMapName Concurrent name={}, setNames.size={}", name, setNames.size());
			}
			mapNames = Collections.unmodifiableSet(setNames);
			// 移除
			concurrentMap.remove(name);
		}
	}

	/**
	 * Returns the single static map shared by every subclass instance.
	 */
	protected Map<String,Map<String,Long>> getConcurrentMap(){
		return concurrentMap;
	}
}
