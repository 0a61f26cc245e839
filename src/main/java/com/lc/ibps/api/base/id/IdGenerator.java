package com.lc.ibps.api.base.id;

/**
 * <pre>
 * 描述：ID生成器
 * </pre>
 */
public interface IdGenerator {

	/**
	 * 生成ID。
	 */
	String getId();
}
