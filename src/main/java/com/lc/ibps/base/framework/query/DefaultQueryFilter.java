/*
 * Plain mutable QueryFilter: conditions go in a list, parameters in an insertion-ordered map, and
 * the page, original parameters and sort list are simple fields. Getters return the live
 * collections, so callers can edit them in place.
 */
package com.lc.ibps.base.framework.query;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.framework.page.PageResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：默认查询过滤器
 * </pre>
 */
public class DefaultQueryFilter implements QueryFilter {

	private Map<String, Object> params = new LinkedHashMap<>();

	/**
	 * Null until set, which BookDao treats as no paging.
	 */
	private Page page;

	/**
	 * Starts empty, and BookDao's allMatch over an empty list matches every row, so a fresh filter
	 * selects everything.
	 */
	private List<QueryField> fieldLogic = new ArrayList<>();

	private Map<String, Object> originParams;

	private List<String> fieldSortList;

	@Override
	public void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op) {
		fieldLogic.add(new QueryField(field, value, realValue, op));
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public void addParamsFilter(Map<String, Object> params) {
		// putAll overwrites values under keys that are already present.
		this.params.putAll(params);
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public void setPageLimitOne() {
		page = new PageResult(1, 1, 0);
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public List<QueryField> getFieldLogic() {
		return fieldLogic;
	}

	@Override
	public void setFieldLogic(List<QueryField> fieldLogic) {
		// Replaces the list reference; later addFilterWithRealValue calls append to the list
		// passed in.
		this.fieldLogic = fieldLogic;
	}

	@Override
	public Map<String, Object> getOriginParams() {
		return originParams;
	}

	@Override
	public void setOriginParams(Map<String, Object> originParams) {
		this.originParams = originParams;
	}

	@Override
	public List<String> getFieldSortList() {
		return fieldSortList;
	}

	@Override
	public void setFieldSortList(List<String> fieldSortList) {
		this.fieldSortList = fieldSortList;
	}
}
