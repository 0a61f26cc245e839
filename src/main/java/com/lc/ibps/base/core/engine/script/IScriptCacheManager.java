package com.lc.ibps.base.core.engine.script;

import groovy.lang.Script;

/**
 * <pre>
 * 描述：脚本缓存管理器接口
 * </pre>
 */
public interface IScriptCacheManager {

	/**
	 * 获取脚本缓存。
	 */
	Script getCache(String key);

	/**
	 * 设置脚本缓存。
	 */
	void setCache(String key, Script script);
}
