package com.lc.ibps.api.base.query;

/**
 * <pre>
 * 描述：查询条件操作符
 * </pre>
 */
public enum QueryOP {
	/**
	 * The only operator, and BookDao compares every condition for equality anyway.
	 */
	EQUAL
}
