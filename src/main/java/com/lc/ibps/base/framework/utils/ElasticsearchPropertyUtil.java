/*
 * Reads the global Elasticsearch switch from the application properties, yielding false when
 * elasticsearch.enabled is absent.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：Elasticsearch配置工具类
 * </pre>
 */
public class ElasticsearchPropertyUtil {

	/**
	 * 全局Elasticsearch开关，配置项 elasticsearch.enabled，默认关闭。
	 */
	public static boolean isElasticsearchEnabled() {
		return AppUtil.getProperty("elasticsearch.enabled", Boolean.class, false);
	}
}
