/*
 * Throws BaseException with the given code and message when a string is null, empty or whitespace
 * only.
 */
package com.lc.ibps.base.core.exception;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：断言工具类
 * </pre>
 */
public class Assert {

	/**
	 * 值为空白时抛出{@link BaseException}。
	 */
	public static void notBlank(String value, String message, int code) {
		if (StringUtil.isBlank(value)) {
			throw new BaseException(code, message);
		}
	}
}
