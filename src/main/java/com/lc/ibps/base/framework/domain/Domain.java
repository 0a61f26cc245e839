/*
 * Declares the write operations a domain offers for an entity type, plus switches for data-change
 * logging. The two default methods read per-class properties through AppUtil, so they need the
 * Spring context, and return false without any lookup when isDataLogEnabled is false.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：领域接口：实体的写操作
 * </pre>
 */
public interface Domain<PK extends Serializable, P extends PO<PK>> {

	void save(P p);

	void saveBatch(List<P> ps);

	void create(P p);

	void createBatch(List<P> ps);

	void update(P p);

	void updateBatch(List<P> ps);

	void updateBatchByKey(String sqlKey, List<P> ps);

	void update(String sqlKey, PK id, Object params);

	void delete(PK id);

	@SuppressWarnings("unchecked")
	void deleteByIds(PK... ids);

	void removeByIdList(List<PK> ids);

	@SuppressWarnings("unchecked")
	void removeByIdArray(PK... ids);

	/**
	 * 数据变更日志是否启用。
	 */
	boolean isDataLogEnabled();

	boolean isUpdateLogOpenningDefault();

	boolean isUpdateSubLogOpenningDefault();

	/**
	 * 数据变更日志是否开启：启用数据变更日志时读取配置项 com.lc.data.log.{类名}.enabled，
	 * 未配置时采用 {@link #isUpdateLogOpenningDefault()}
	 */
	default boolean isUpdateLogOpenning() {
		if (!isDataLogEnabled()) {
			return false;
		}
		// For a class example.BookDomain the key is com.lc.data.log.example.BookDomain.enabled;
		// getClass gives the runtime class.
		String propertyKey = StringUtil.build("com.lc.data.log", ".", getClass().getName(), ".enabled");
		return AppUtil.getProperty(propertyKey, Boolean.class, isUpdateLogOpenningDefault());
	}

	/**
	 * 子表数据变更日志是否开启：启用数据变更日志时读取配置项 com.lc.data.log.sub.{类名}.enabled，
	 * 未配置时采用 {@link #isUpdateSubLogOpenningDefault()}
	 */
	default boolean isUpdateSubLogOpenning() {
		if (!isDataLogEnabled()) {
			return false;
		}
		// Same lookup with .sub in the prefix, e.g.
		// com.lc.data.log.sub.example.BookDomain.enabled.
		String propertyKey = StringUtil.build("com.lc.data.log.sub", ".", getClass().getName(), ".enabled");
		return AppUtil.getProperty(propertyKey, Boolean.class, isUpdateSubLogOpenningDefault());
	}
}
