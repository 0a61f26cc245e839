/*
 * Stores and fetches compiled Groovy Script objects in the J2Cache region "ibps.script", keyed by
 * the caller's string. The bean is only registered when the Groovy Script class is on the
 * classpath.
 */
package com.lc.ibps.base.framework.script;

import com.lc.ibps.base.core.engine.script.IScriptCacheManager;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import groovy.lang.Script;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;

/**
 * groovy脚本缓存管理器实现类
 */
@Service
@ConditionalOnClass(Script.class)
public class ScriptCacheManager implements IScriptCacheManager {
	/**
	 * 获取脚本缓存。
	 */
	@Override
	public Script getCache(String key) {
		// Reads the same region and key that setCache writes.
		return (Script) J2CacheUtil.getChannel().get("ibps.script", key).getValue();
	}

	/**
	 * 设置脚本缓存。
	 */
	@Override
	public void setCache(String key, Script script) {
		J2CacheUtil.getChannel().set("ibps.script", key, script);
	}

}
