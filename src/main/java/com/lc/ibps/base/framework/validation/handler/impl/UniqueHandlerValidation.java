/*
 * Builds Spring ObjectError values that report a conflict on a unique value for a processor name
 * and action. The factory methods and private constructors reject a blank name, action or id
 * before storing it. The public no-argument constructor leaves every field null for serializers.
 * The error's object name is name + "." + action. Its message fills a StateEnum text format with
 * the unique value and the i18n lookups of name and action, and the error keeps a reference back
 * to this validation.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidation;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidationObjectError;

import org.springframework.validation.ObjectError;

/**
 * 唯一标识处理器验证接口默认实现类
 *
 */
public class UniqueHandlerValidation implements HandlerValidation {
	private String id;
	private String name;
	private String action;

	public static UniqueHandlerValidation createUniqueHandlerValidation(final String name, final String action) {
		return new UniqueHandlerValidation(name, action);
	}

	public static UniqueHandlerValidation createUniqueHandlerValidation(final String id, final String name, final String action) {
		return new UniqueHandlerValidation(id, name, action);
	}

	/**
	 * for json, Ajax, Bean 序列化
	 */
	public UniqueHandlerValidation() {

	}

	private UniqueHandlerValidation(final String name, final String action){
		Assert.notBlank(name, StateEnum.ERROR_PROCESSOR_NAME_NULL.getText(), StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode());
		Assert.notBlank(action, StateEnum.ERROR_PROCESSOR_ACTION_NULL.getText(), StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode());
		this.setName(name);
		this.setAction(action);
	}
	private UniqueHandlerValidation(final String id, final String name, final String action){
		// Delegates first, so name and action are checked before id.
		this(name, action);
		Assert.notBlank(id, StateEnum.ERROR_PROCESSOR_ID_NULL.getText(), StateEnum.ERROR_PROCESSOR_ID_NULL.getCode());
		this.setId(id);
	}

	@Override
	public ObjectError createUniqueHandlerConcurrentError(final String uniqueValue) {
		Assert.notBlank(uniqueValue, StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getText(), StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getCode());
		final String format = StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText();
		// The format receives, in order, the unique value, the translated name and the translated
		// action.
		final String errorMessage = String.format(format, uniqueValue, I18nUtil.getMessage(name), I18nUtil.getMessage(action));
		final UniqueHandlerObjectError uniqueHandlerObjectError = new UniqueHandlerObjectError(getUniqueName(), errorMessage);
		// Sets the nested class's private field directly; outside code reads it only through
		// getValidation.
		uniqueHandlerObjectError.validation = this;
		return uniqueHandlerObjectError;
	}

	@Override
	public ObjectError createUniqueHandlerConcurrentError(final String name, final String action, final String uniqueValue) {
		Assert.notBlank(name, StateEnum.ERROR_PROCESSOR_NAME_NULL.getText(), StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode());
		Assert.notBlank(action, StateEnum.ERROR_PROCESSOR_ACTION_NULL.getText(), StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode());
		// Overwrites this instance's name and action, so later one-argument calls and
		// getUniqueName use the new values.
		this.setName(name);
		this.setAction(action);
		return this.createUniqueHandlerConcurrentError(uniqueValue);
	}

	@Override
	public String getUniqueName(){
		// Example: name "user" and action "save" give "user.save".
		return StringUtil.build(getName(), ".", getAction());
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}


	public String getAction() {
		return action;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	/**
	 * Holds the validation that produced it, so the name, action and id can be read back from the
	 * error.
	 */
	public static class UniqueHandlerObjectError  extends ObjectError implements IHandlerValidationObjectError<UniqueHandlerValidation>{
		private static final long serialVersionUID = 4423255856494644964L;

		private UniqueHandlerValidation validation;

		public UniqueHandlerObjectError(final String objectName, final String defaultMessage) {
			super(objectName, defaultMessage);
		}

		@Override
		public UniqueHandlerValidation getValidation() {
			return validation;
		}
	}
}
