/*
 * Keeps the Spring ApplicationContext in a static field once Spring calls setApplicationContext on
 * this bean, so static helpers can read properties, publish events and reach beans from anywhere.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：Spring上下文工具类，持有ApplicationContext
 * </pre>
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Null until this bean is initialised; every static helper dereferences it.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 获取Spring上下文。
	 */
	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * 从上下文环境中读取属性，未配置时返回默认值。
	 */
	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	/**
	 * 发布事件。
	 */
	public static void publishEvent(Object event) {
		context.publishEvent(event);
	}
}
