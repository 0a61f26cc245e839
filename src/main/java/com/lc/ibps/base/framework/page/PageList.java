/*
 * An ArrayList that also carries a PageResult fixed at construction; the no-argument constructor
 * leaves it null and no setter exists.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;

/**
 * <pre>
 * 描述：带分页结果的列表
 * </pre>
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList() {
	}

	public PageList(PageResult pageResult) {
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
