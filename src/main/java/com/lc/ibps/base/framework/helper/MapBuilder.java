/*
 * Fills an insertion-ordered map through chained a calls, where a repeated key overwrites the
 * earlier value, and p returns the live map, not a copy.
 */
package com.lc.ibps.base.framework.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：Map构建器
 * </pre>
 */
public class MapBuilder {

	private final Map<String, Object> map = new LinkedHashMap<>();

	/**
	 * 添加键值。
	 */
	public MapBuilder a(String key, Object value) {
		map.put(key, value);
		return this;
	}

	/**
	 * 返回构建的Map。
	 */
	public Map<String, Object> p() {
		return map;
	}
}
