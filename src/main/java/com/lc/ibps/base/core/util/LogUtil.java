/*
 * Returns a copy of the SLF4J MDC map, or a new empty map when the thread has none, so callers
 * never get null.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * <pre>
 * 描述：日志工具类
 * </pre>
 */
public class LogUtil {

	/**
	 * 获取日志MDC的拷贝。
	 */
	public static Map<String, String> getMDC() {
		Map<String, String> mdc = MDC.getCopyOfContextMap();
		return mdc == null ? new HashMap<>() : mdc;
	}
}
