/*
 * Resolves a message code through the Spring context for the thread's current locale, giving back
 * the code itself when no message exists.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * <pre>
 * 描述：国际化工具类
 * </pre>
 */
public class I18nUtil {

	/**
	 * 获取当前语言下的消息，没有时返回编码本身。
	 */
	public static String getMessage(String code) {
		return AppUtil.getApplicationContext().getMessage(code, null, code, LocaleContextHolder.getLocale());
	}
}
