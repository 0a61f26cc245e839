package com.lc.ibps.api.base.query;

/**
 * <pre>
 * 描述：查询过滤器创建服务
 * </pre>
 */
public interface IQueryFilterCreateService {

	/**
	 * 创建默认查询过滤器。
	 */
	QueryFilter createDefaultFilter();
}
