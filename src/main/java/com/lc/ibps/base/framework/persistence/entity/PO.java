/*
 * Every entity is Serializable, which BeanCopier's serialization copies depend on.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：持久化实体接口
 * </pre>
 */
public interface PO<PK extends Serializable> extends Serializable {

	PK getId();

	/**
	 * 更新前的原始数据（数据变更日志用）。
	 */
	PO<PK> getOldData();

	void setOldData(PO<PK> oldData);
}
