package com.lc.ibps.base.framework;

/**
 * <pre>
 * 描述：租户上下文接口
 * </pre>
 */
public interface ITenantContext {

	/**
	 * 当前租户ID。
	 */
	String getCurrentTenantId();
}
