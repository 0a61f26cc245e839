package com.lc.ibps.base.framework.persistence.entity;

/**
 * <pre>
 * 描述：树形实体接口
 * </pre>
 */
public interface TreeType<T> {

	/**
	 * Object-typed, so Long 1 never equals String "1" when matching parentId.
	 */
	Object getId();

	Object getParentId();

	/**
	 * 层级，从1开始。
	 */
	Integer getDepth();

	/**
	 * 添加子节点。
	 */
	void addSub(T sub);
}
