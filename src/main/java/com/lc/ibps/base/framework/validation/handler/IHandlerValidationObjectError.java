/*
 * Lets a validation error hand back the validation object that produced it.
 */
package com.lc.ibps.base.framework.validation.handler;

/**
 * <pre>
 * 描述：处理器验证错误，可取回产生它的验证对象
 * </pre>
 */
public interface IHandlerValidationObjectError<T> {

	T getValidation();
}
