/*
 * Holds the global cache switch and a single J2Cache channel built from the bundled
 * ibps-j2cache.properties. The channel is created on the first getChannel call and reused
 * afterwards. The method is synchronized, so concurrent first calls build the channel only once.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

/**
 * <pre>
 * 描述：J2Cache工具类：全局缓存开关及缓存通道
 * </pre>
 */
public class J2CacheUtil {

	/**
	 * 随主代码发布的J2Cache配置（j2cache jar自带的j2cache.properties为Redis配置，故不使用该名称）。
	 */
	private static final String CONFIG = "/ibps-j2cache.properties";

	/**
	 * Created lazily by getChannel and guarded by the class lock.
	 */
	private static CacheChannel channel;

	/**
	 * 全局缓存开关，配置项 j2cache.enabled，默认关闭。
	 */
	public static boolean isCaching() {
		return AppUtil.getProperty("j2cache.enabled", Boolean.class, false);
	}

	/**
	 * 获取缓存通道（唯一）。
	 */
	public static synchronized CacheChannel getChannel() {
		if (channel == null) {
			try {
				channel = J2CacheBuilder.init(J2CacheConfig.initFromConfig(CONFIG)).getChannel();
			} catch (IOException e) {
				// A failed config load surfaces as an unchecked exception and leaves channel null,
				// so the next call tries again.
				throw new UncheckedIOException(e);
			}
		}
		return channel;
	}
}
