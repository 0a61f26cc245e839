/*
 * Immutable holder for a single cache write: cache name, key, the data and a null-object flag, all
 * set once in the constructor. The data reference is kept as passed and may be null.
 */
package com.lc.ibps.base.framework.model;

/**
 * <pre>
 * 描述：单个缓存写入模型
 * </pre>
 */
public class CacheModel<P> {

	private final String cacheName;

	private final String cacheKey;

	private final P data;

	private final boolean cacheNullObject;

	public CacheModel(String cacheName, String cacheKey, P data, boolean cacheNullObject) {
		this.cacheName = cacheName;
		this.cacheKey = cacheKey;
		this.data = data;
		this.cacheNullObject = cacheNullObject;
	}

	public String getCacheName() {
		return cacheName;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public P getData() {
		return data;
	}

	public boolean isCacheNullObject() {
		return cacheNullObject;
	}
}
