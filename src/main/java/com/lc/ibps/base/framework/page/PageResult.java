/*
 * An immutable, serializable Page that also reports a total row count.
 * DefaultQueryFilter.setPageLimitOne builds PageResult(1, 1, 0), which BookDao turns into at most
 * the first matching row.
 */
package com.lc.ibps.base.framework.page;

import com.lc.ibps.api.base.page.Page;

import java.io.Serializable;

/**
 * <pre>
 * 描述：分页结果：页码、每页条数及总条数
 * </pre>
 */
public class PageResult implements Page, Serializable {

	private static final long serialVersionUID = 1L;

	private final int pageNo;

	private final int pageSize;

	private final int totalCount;

	public PageResult(int pageNo, int pageSize, int totalCount) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
