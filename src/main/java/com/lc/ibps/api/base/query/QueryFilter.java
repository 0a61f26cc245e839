/*
 * Describes a query as QueryField conditions, free parameters, an optional page and a sort list;
 * DefaultQueryFilter keeps each part as a plain field.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：查询过滤器：查询条件、参数、分页及排序
 * </pre>
 */
public interface QueryFilter {

	/**
	 * 添加查询条件。
	 */
	void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op);

	/**
	 * 添加查询参数。
	 */
	void addParamsFilter(String key, Object value);

	/**
	 * 添加查询参数。
	 */
	void addParamsFilter(Map<String, Object> params);

	/**
	 * 查询参数。
	 */
	Map<String, Object> getParams();

	/**
	 * 分页且只取一条（第一页）。
	 */
	void setPageLimitOne();

	/**
	 * May be null, which BookDao treats as no paging.
	 */
	Page getPage();

	void setPage(Page page);

	/**
	 * 查询条件。
	 */
	List<QueryField> getFieldLogic();

	/**
	 * Replaces the whole condition list rather than appending to it.
	 */
	void setFieldLogic(List<QueryField> fieldLogic);

	Map<String, Object> getOriginParams();

	void setOriginParams(Map<String, Object> originParams);

	List<String> getFieldSortList();

	void setFieldSortList(List<String> fieldSortList);

	/**
	 * 查询条件：字段、值、实际值及操作符。
	 */
	record QueryField(String field, Object value, Object realValue, QueryOP op) {
	}
}
