package com.lc.ibps.api.base.page;

/**
 * <pre>
 * 描述：分页信息
 * </pre>
 */
public interface Page {

	/**
	 * 页码，从1开始。
	 */
	int getPageNo();

	/**
	 * 每页条数。
	 */
	int getPageSize();
}
