/*
 * Registers a Spring service whose createDefaultFilter gives each caller a fresh
 * DefaultQueryFilter on every call.
 */
package com.lc.ibps.base.framework.query;

import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：默认查询过滤器创建服务
 * </pre>
 */
@Service
public class DefaultQueryFilterCreateService implements IQueryFilterCreateService {

	@Override
	public QueryFilter createDefaultFilter() {
		return new DefaultQueryFilter();
	}
}
