/*
 * Generates ids with Hutool's snowflake generator and returns each as a decimal string.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

import com.lc.ibps.api.base.id.IdGenerator;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：默认ID生成器（雪花算法）
 * </pre>
 */
@Component
public class DefaultIdGenerator implements IdGenerator {

	@Override
	public String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
