/*
 * Declares entity writes for user code to implement; the sqlKey methods pick a named statement,
 * which BookDao supports only as "removeByIds" for deleteByKey.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：写数据访问接口，由使用者实现
 * </pre>
 */
public interface IDao<PK extends Serializable, P extends PO<PK>> {

	void create(P p);

	void createMybatisBatch(List<P> ps);

	void update(P p);

	void updateMybatisBatch(List<P> ps);

	void updateBatchByKey(String sqlKey, List<P> ps);

	void updateByKey(String sqlKey, Object params);

	void deleteByKey(String sqlKey, Object params);

	void delete(PK id);
}
