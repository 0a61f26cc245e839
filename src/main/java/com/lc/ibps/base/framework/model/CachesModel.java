/*
 * Immutable holder for a batch cache write under one cache name; the elements map is kept by
 * reference, so later changes to it show through getElements.
 */
package com.lc.ibps.base.framework.model;

import java.util.Map;

/**
 * <pre>
 * 描述：批量缓存写入模型
 * </pre>
 */
public class CachesModel {

	private final String cacheName;

	private final Map<String, Object> elements;

	private final boolean cacheNullObject;

	public CachesModel(String cacheName, Map<String, Object> elements, boolean cacheNullObject) {
		this.cacheName = cacheName;
		this.elements = elements;
		this.cacheNullObject = cacheNullObject;
	}

	public String getCacheName() {
		return cacheName;
	}

	public Map<String, Object> getElements() {
		return elements;
	}

	public boolean isCacheNullObject() {
		return cacheNullObject;
	}
}
