/*
 * Runs published models asynchronously on one handler thread behind a Disruptor ring buffer.
 * Producers put a model reference into the next slot; the handler restores the model's logging
 * context, applies its function to its input, logs any runtime failure and clears the context. The
 * engine starts in its constructor and shuts down when Spring destroys the bean.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：Disruptor异步执行引擎：发布的模型在引擎线程上执行，随Spring上下文停止
 * </pre>
 */
@Component
public class DisruptorEngine implements DisposableBean {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	private final Disruptor<Event> disruptor;

	public DisruptorEngine() {
		// 1024 slots, a power of two as the Disruptor requires; any number of threads may publish
		// concurrently.
		disruptor = new Disruptor<>(Event::new, 1024, (ThreadFactory) r -> new Thread(r, "disruptor-engine"), ProducerType.MULTI, new BlockingWaitStrategy());
		disruptor.handleEventsWith(this::onEvent);
		disruptor.start();
	}

	/**
	 * 是否通过引擎异步发布，配置项 com.lc.disruptor.enabled，默认关闭。
	 */
	public static boolean isDisruptorInvoke() {
		return AppUtil.getProperty("com.lc.disruptor.enabled", Boolean.class, false);
	}

	/**
	 * 发布模型到环形队列。
	 */
	public <T> void publishEvent(DisruptorModel<T> model) {
		disruptor.publishEvent((event, sequence, m) -> event.model = m, model);
	}

	@SuppressWarnings("unchecked")
	private void onEvent(Event event, long sequence, boolean endOfBatch) {
		DisruptorModel<Object> model = (DisruptorModel<Object>) event.model;
		// Clearing the slot keeps a finished model from staying reachable until the slot is
		// reused.
		event.model = null;
		MDC.setContextMap(model.getContext());
		try {
			model.getExecution().apply(model.getExecutionInput());
		} catch (RuntimeException e) {
			// An error is logged so that the engine thread goes on with the next event.
			logger.error("Disruptor execution failed.", e);
		} finally {
			MDC.clear();
		}
	}

	@Override
	public void destroy() {
		disruptor.shutdown();
	}

	private static class Event {
		private DisruptorModel<?> model;
	}
}
