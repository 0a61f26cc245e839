/*
 * A mutable record of one data change: who made it and from which request, an identifier and its
 * value, a time and two objects. Every setter stores its argument as given, without checks or
 * copies.
 */
package com.lc.ibps.base.framework.data.logger.event;

import java.util.Date;

/**
 * <pre>
 * 描述：数据变更日志模型
 * </pre>
 */
public class DataLogModel {

	private String command;

	/**
	 * userId, userFullName, orgId, positionId, ip, uri and token match the seven getters of
	 * CurrentContext.
	 */
	private String userId;

	private String userFullName;

	private String orgId;

	private String positionId;

	/**
	 * Matches ITenantContext.getCurrentTenantId rather than a CurrentContext getter.
	 */
	private String tenantId;

	private String ip;

	private String uri;

	private String token;

	private String spiClassName;

	private String unique;

	private Object uniqueValue;

	/**
	 * The Date is stored by reference, so changing it after setting also changes this model.
	 */
	private Date createTime;

	/**
	 * A plain boolean, false until set.
	 */
	private boolean compareSub;

	/**
	 * Typed Object, so any value fits, including null.
	 */
	private Object oldObject;

	private Object newObject;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSpiClassName() {
		return spiClassName;
	}

	public void setSpiClassName(String spiClassName) {
		this.spiClassName = spiClassName;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public Object getUniqueValue() {
		return uniqueValue;
	}

	public void setUniqueValue(Object uniqueValue) {
		this.uniqueValue = uniqueValue;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isCompareSub() {
		return compareSub;
	}

	public void setCompareSub(boolean compareSub) {
		this.compareSub = compareSub;
	}

	public Object getOldObject() {
		return oldObject;
	}

	public void setOldObject(Object oldObject) {
		this.oldObject = oldObject;
	}

	public Object getNewObject() {
		return newObject;
	}

	public void setNewObject(Object newObject) {
		this.newObject = newObject;
	}
}
