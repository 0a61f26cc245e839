/*
 * Declares the contract for named, shared maps from key to last-operation timestamp:
 * implementations create the maps, keep a registry of map names, and renew or remove entries by
 * their age.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Collection;
import java.util.Map;

/**
 * <pre>
 * 描述：并发集合管理器：按名称共享的[hash]数据及其按时间的清理
 * </pre>
 */
public interface IConcurrentCollectionManager {

	String getName();

	/**
	 * 获取名称对应的共享Map（键 -> 最后操作时间戳）。
	 */
	Map<String, Long> getMap(String name);

	/**
	 * 创建名称对应的Map，由实现类提供。
	 */
	Map<String, Long> createMap(String name);

	void renewAndRemoveMap();

	void renewIfTimestampLessEqual45Seconds(String name);

	void removeIfTimestampGreatEqual1Minutes(String name);

	Collection<String> getMapNames();

	void removeMapName(String name);
}
