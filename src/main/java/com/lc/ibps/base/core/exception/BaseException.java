/*
 * An unchecked exception that carries a numeric status code beside its message, such as the codes
 * in StateEnum.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：基础异常，带状态码
 * </pre>
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
