/*
 * Supplies the current user's ids, name, IP, request URI and access token as strings, one getter
 * each.
 */
package com.lc.ibps.api.base.context;

/**
 * <pre>
 * 描述：当前登录用户上下文，由应用的登录层实现
 * </pre>
 */
public interface CurrentContext {

	String getCurrentUserId();

	String getCurrentUserFullName();

	String getCurrentOrgId();

	String getCurrentPositionId();

	String getCurrentUserIp();

	String getCurrentUri();

	String getCurrentAccessToken();
}
