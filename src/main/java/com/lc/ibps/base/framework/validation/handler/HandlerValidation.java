/*
 * Declares how a handler validation builds Spring ObjectErrors for concurrent conflicts on a
 * unique value, and how it names itself uniquely.
 */
package com.lc.ibps.base.framework.validation.handler;

import org.springframework.validation.ObjectError;

/**
 * <pre>
 * 描述：处理器验证接口
 * </pre>
 */
public interface HandlerValidation {

	ObjectError createUniqueHandlerConcurrentError(String uniqueValue);

	ObjectError createUniqueHandlerConcurrentError(String name, String action, String uniqueValue);

	/**
	 * 唯一名称。
	 */
	String getUniqueName();
}
