/*
 * Treats null, blank strings, empty collections, maps and arrays as empty; every other value, such
 * as 0 or false, counts as non-empty.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <pre>
 * 描述：对象判空工具类
 * </pre>
 */
public class BeanUtils {

	/**
	 * 是否为空：null、空白字符串、空集合、空Map及空数组均为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return StringUtil.isBlank((String) o);
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Reflection covers primitive arrays such as int[] as well as object arrays.
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	/**
	 * 是否不为空。
	 */
	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
