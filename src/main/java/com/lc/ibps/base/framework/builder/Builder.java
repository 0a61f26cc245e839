/*
 * Creates one instance from a supplier and applies setter-style calls to it at once; build returns
 * that same instance, not a copy.
 */
package com.lc.ibps.base.framework.builder;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * <pre>
 * 描述：通用对象构建器
 * </pre>
 */
public class Builder<T> {

	private final T instance;

	private Builder(T instance) {
		this.instance = instance;
	}

	public static <T> Builder<T> of(Supplier<T> supplier) {
		return new Builder<>(supplier.get());
	}

	public <V> Builder<T> with(BiConsumer<T, V> consumer, V value) {
		consumer.accept(instance, value);
		return this;
	}

	public T build() {
		return instance;
	}
}
