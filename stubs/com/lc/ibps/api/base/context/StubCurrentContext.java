/*
 * Keeps the seven values passed at construction and returns each one unchanged from its getter, so
 * they never follow the request or the user.
 */
package com.lc.ibps.api.base.context;

/**
 * <pre>
 * 替身（stand-in）：代替应用登录层实现的 {@link CurrentContext}。
 * 应用中由登录层报告当前登录用户；此处为普通类，各值由创建者给出。
 * </pre>
 */
public class StubCurrentContext implements CurrentContext {

	private final String userId;

	private final String userFullName;

	private final String orgId;

	private final String positionId;

	private final String userIp;

	private final String uri;

	private final String accessToken;

	public StubCurrentContext(String userId, String userFullName, String orgId, String positionId, String userIp, String uri, String accessToken) {
		this.userId = userId;
		this.userFullName = userFullName;
		this.orgId = orgId;
		this.positionId = positionId;
		this.userIp = userIp;
		this.uri = uri;
		this.accessToken = accessToken;
	}

	@Override
	public String getCurrentUserId() {
		return userId;
	}

	@Override
	public String getCurrentUserFullName() {
		return userFullName;
	}

	@Override
	public String getCurrentOrgId() {
		return orgId;
	}

	@Override
	public String getCurrentPositionId() {
		return positionId;
	}

	@Override
	public String getCurrentUserIp() {
		return userIp;
	}

	@Override
	public String getCurrentUri() {
		return uri;
	}

	@Override
	public String getCurrentAccessToken() {
		return accessToken;
	}
}
