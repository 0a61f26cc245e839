/*
 * Names three data-change kinds, create, update and remove, each with a lowercase string code.
 */
package com.lc.ibps.base.framework.data.logger.event;

/**
 * <pre>
 * 描述：数据变更命令
 * </pre>
 */
public enum DataCommand {

	CREATE("create"),
	UPDATE("update"),
	REMOVE("remove");

	private final String code;

	DataCommand(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
