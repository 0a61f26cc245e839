/*
 * Deep-copies an object by serializing and deserializing it with Commons Lang, so the source and
 * all its non-transient fields must be Serializable.
 */
package com.lc.ibps.base.core.util;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * <pre>
 * 描述：对象深拷贝工具类（通过序列化）
 * </pre>
 */
public class BeanCopier {

	/**
	 * 深拷贝对象，调用者对拷贝的修改不影响原对象。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T source) {
		return (T) SerializationUtils.clone((Serializable) source);
	}
}
