/*
 * Base entity holding the primary key and an optional snapshot of older data; both fields are
 * non-transient, so a serialization copy such as BeanCopier's carries the snapshot along.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：持久化实体抽象类
 * </pre>
 */
public abstract class AbstractPo<PK extends Serializable> implements PO<PK> {

	private static final long serialVersionUID = 1L;

	private PK id;

	private PO<PK> oldData;

	@Override
	public PK getId() {
		return id;
	}

	public void setId(PK id) {
		this.id = id;
	}

	@Override
	public PO<PK> getOldData() {
		return oldData;
	}

	@Override
	public void setOldData(PO<PK> oldData) {
		this.oldData = oldData;
	}
}
