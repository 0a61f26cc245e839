/*
 * Small string helpers: build concatenates any values, and isBlank treats null, empty and
 * whitespace-only strings as blank.
 */
package com.lc.ibps.base.core.util.string;

/**
 * <pre>
 * 描述：字符串工具类
 * </pre>
 */
public class StringUtil {

	/**
	 * 拼接字符串。
	 */
	public static String build(Object... objects) {
		StringBuilder builder = new StringBuilder();
		for (Object object : objects) {
			// append(Object) writes null as "null", so build("a", null) gives "anull".
			builder.append(object);
		}
		return builder.toString();
	}

	/**
	 * 是否为空白字符串。
	 */
	public static boolean isBlank(String str) {
		return str == null || str.isBlank();
	}

	/**
	 * 是否不为空白字符串。
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
