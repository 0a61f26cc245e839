/*
 * Declares entity reads for user code to implement, from whole-table and paged lists to keyed and
 * filtered queries. The id-only methods may return entities with just the key filled, as BookDao
 * does.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：查询数据访问接口，由使用者实现
 * </pre>
 */
public interface IQueryDao<PK extends Serializable, P extends PO<PK>> {

	Integer countAll();

	List<P> findAll();

	/**
	 * 分页查询主键（只需填充主键的实体）。
	 */
	List<P> findIdsPaged(Map<String, Object> params, Page page);

	List<P> findPaged(Page page);

	List<P> findByIds(List<PK> ids);

	/**
	 * BookDao returns a copy, so editing the result leaves its store unchanged.
	 */
	P get(PK id);

	List<P> queryAll();

	List<P> queryByQueryFilter(QueryFilter queryFilter);

	List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter);

	/**
	 * 按条件查询主键（只需填充主键的实体）。
	 */
	List<P> queryIdsByQueryFilter(QueryFilter queryFilter);

	List<P> findByKey(String sqlKey, Object params);
}
