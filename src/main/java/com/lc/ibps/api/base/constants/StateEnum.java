/*
 * Pairs each error with a numeric code from 6000001 to 6000008 and a Chinese message; the last
 * message holds three %s placeholders in the String.format style.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 描述：状态码枚举
 * </pre>
 */
public enum StateEnum {

	ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION(6000001, "数据为空，不能调用该方法！"),
	ERROR_QUERYDAO_NULL(6000002, "查询DAO为空！"),
	ERROR_DAO_NULL(6000003, "DAO为空！"),
	ERROR_PROCESSOR_NAME_NULL(6000004, "处理器名称为空！"),
	ERROR_PROCESSOR_ACTION_NULL(6000005, "处理器动作为空！"),
	ERROR_PROCESSOR_ID_NULL(6000006, "处理器ID为空！"),
	ERROR_UNIQUE_IDENTIFIER_NULL(6000007, "唯一标识为空！"),
	ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS(6000008, "数据【%s】正在执行【%s】的【%s】操作，请稍后再试！");

	private final int code;

	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
