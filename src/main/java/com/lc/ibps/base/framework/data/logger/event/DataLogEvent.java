/*
 * A Spring application event with a DataLogModel as its source, which getModel casts back.
 */
package com.lc.ibps.base.framework.data.logger.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * 描述：数据变更日志事件
 * </pre>
 */
public class DataLogEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public DataLogEvent(DataLogModel model) {
		super(model);
	}

	public DataLogModel getModel() {
		return (DataLogModel) getSource();
	}
}
