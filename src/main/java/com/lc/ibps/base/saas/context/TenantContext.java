/*
 * Holds per-thread tenant state: the current tenant id plus two flags that skip tenant filtering.
 * TransmittableThreadLocal can carry these values into tasks passed to pooled threads. An unset
 * tenant id reads as the default tenant, and unset flags read as false.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.Objects;

/**
 * <pre>
 * 描述：租户上下文（按线程）
 * </pre>
 */
public class TenantContext {

	/**
	 * 默认租户ID。
	 */
	public static final String DEFAULT_TENANT_ID = "-999";

	/**
	 * Null until set; getCurrentTenantId substitutes DEFAULT_TENANT_ID when it finds null.
	 */
	private static final ThreadLocal<String> CURRENT_TENANT_ID = new TransmittableThreadLocal<>();

	private static final ThreadLocal<Boolean> IGNORE_ALL = new TransmittableThreadLocal<>();

	private static final ThreadLocal<Boolean> IGNORE_ONE = new TransmittableThreadLocal<>();

	/**
	 * 当前租户ID，未设置时为默认租户"-999"。
	 */
	public static String getCurrentTenantId() {
		// A tenant id explicitly set to null also falls back to -999.
		return Objects.requireNonNullElse(CURRENT_TENANT_ID.get(), DEFAULT_TENANT_ID);
	}

	public static void setCurrentTenantId(String tenantId) {
		CURRENT_TENANT_ID.set(tenantId);
	}

	/**
	 * 是否忽略全部租户过滤。
	 */
	public static boolean isIgnoreAll() {
		// Boolean.TRUE.equals maps both unset and false to false.
		return Boolean.TRUE.equals(IGNORE_ALL.get());
	}

	public static void setIgnoreAll(boolean ignoreAll) {
		IGNORE_ALL.set(ignoreAll);
	}

	/**
	 * 是否忽略一次租户过滤。
	 */
	public static boolean isIgnoreOne() {
		return Boolean.TRUE.equals(IGNORE_ONE.get());
	}

	public static void setIgnoreOne(boolean ignoreOne) {
		IGNORE_ONE.set(ignoreOne);
	}
}
