/*
 * Bundles a function, its input and the MDC entries to restore while DisruptorEngine applies the
 * function on its own thread.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * <pre>
 * 描述：Disruptor事件模型：日志上下文、执行函数及其输入
 * </pre>
 */
public class DisruptorModel<T> {

	/**
	 * Set as the engine thread's whole MDC map before the function runs.
	 */
	private Map<String, String> context;

	/**
	 * Returns Void, so implementations return null; the engine discards the result.
	 */
	private Function<T, Void> execution;

	private T executionInput;

	private boolean copyNullAllowed;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, Void> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	/**
	 * 拷贝时是否允许空值。
	 */
	public boolean isCopyNullAllowed() {
		return copyNullAllowed;
	}

	public void setCopyNullAllowed(boolean copyNullAllowed) {
		this.copyNullAllowed = copyNullAllowed;
	}
}
