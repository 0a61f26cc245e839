/*
 * Tests two validation helpers: the checks and error building of UniqueHandlerValidation, and the
 * named timestamp maps of AbstractConcurrentCollectionManager. The first test checks that each
 * blank or null argument is refused with a BaseException whose code matches a StateEnum entry. It
 * then follows how a built error carries the name, action, message and owning validation. The
 * other two tests use a Manager subclass whose createMap returns a ConcurrentHashMap. They check
 * that a second manager sees the same map for a name, that entries are renewed or dropped by age,
 * and that names survive many threads creating and cleaning maps at once.
 */
package com.lc.ibps.base.framework.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation.UniqueHandlerObjectError;
import com.lc.ibps.test.TestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ValidationTest extends TestBase {

	/**
	 * Fails the test unless the call throws BaseException, and returns that exception's code so it
	 * can be compared with a StateEnum code.
	 */
	private static int code(Executable executable) {
		return assertThrows(BaseException.class, executable).getCode();
	}

	@Test
	void uniqueHandlerValidationRefusesBlanksAndBuildsTheError() {
		assertEquals(StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation(" ", "save")));
		assertEquals(StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("user", null)));
		// The three-argument form checks the action before the leading argument, so the action
		// error wins here although both are empty.
		assertEquals(StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("", "user", "")));
		// With a valid action, the empty first argument gives the id error, which shows the first
		// parameter is the id.
		assertEquals(StateEnum.ERROR_PROCESSOR_ID_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("", "user", "save")));

		UniqueHandlerValidation validation = UniqueHandlerValidation.createUniqueHandlerValidation("user", "save");
		// A whitespace-only identifier counts as blank and is refused.
		assertEquals(StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getCode(), code(() -> validation.createUniqueHandlerConcurrentError(" ")));
		UniqueHandlerObjectError error = (UniqueHandlerObjectError) validation.createUniqueHandlerConcurrentError("v1");
		assertEquals("user.save", error.getObjectName());
		// The message is the StateEnum text filled with value, name and action, in that order.
		assertEquals(String.format(StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText(), "v1", "user", "save"), error.getDefaultMessage());
		assertSame(validation, error.getValidation());
		// The three-argument call also changes the validation: afterwards its unique name is
		// order.pay, as the next line checks.
		assertEquals("order.pay", validation.createUniqueHandlerConcurrentError("order", "pay", "v2").getObjectName());
		assertEquals("order.pay", validation.getUniqueName());
	}

	/**
	 * The name is fixed to test; createMap gives a new empty map, which is why a name removed
	 * later gets a different map.
	 */
	private static class Manager extends AbstractConcurrentCollectionManager {
		Manager() {
			super("test");
		}

		@Override
		public Map<String, Long> createMap(String name) {
			return new ConcurrentHashMap<>();
		}
	}

	@Test
	void concurrentCollectionsAreSharedRenewedAndRemovedByAge() {
		Manager manager = new Manager();
		Map<String, Long> orders = manager.getMap("orders");
		// Entries are 30, 50 and 61 seconds old, which places them on both sides of the 45-second
		// and one-minute limits.
		long now = SystemClock.now();
		orders.put("fresh", now - 30000);
		orders.put("middle", now - 50000);
		orders.put("old", now - 61000);
		assertSame(orders, new Manager().getMap("orders"));
		assertTrue(manager.getMap("orders").containsKey("fresh"));
		assertTrue(manager.getMapNames().contains("orders"));

		// Only entries at most 45 seconds old are renewed: fresh (30 s) gets a timestamp at or
		// after now, while middle (50 s) keeps its old value.
		manager.renewIfTimestampLessEqual45Seconds("orders");
		assertTrue(orders.get("fresh") >= now);
		assertEquals(now - 50000, orders.get("middle"));
		// Entries a minute or older go, so only old (61 s) is dropped; middle at 50 s stays.
		manager.removeIfTimestampGreatEqual1Minutes("orders");
		assertEquals(Map.of("fresh", orders.get("fresh"), "middle", now - 50000), orders);

		manager.removeMapName("orders");
		assertFalse(manager.getMapNames().contains("orders"));
		// After the name is removed, getMap builds and registers a fresh map instead of returning
		// the old one.
		assertNotSame(orders, manager.getMap("orders"));
	}

	@Test
	void concurrentCollectionsKeepEveryNameAndMapAcrossThreads() throws Exception {
		Manager manager = new Manager();
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<?>> futures = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			String thread = "t" + t + ".";
			futures.add(pool.submit(() -> {
				for (int i = 0; i < 1000; i++) {
					// 其他线程新建Map的同时清理空Map
					for (int j = 0; j < 20; j++) {
						manager.removeIfTimestampGreatEqual1Minutes("empty." + thread + j);
					}
					// Each thread uses its own prefix, so the 4000 kept names are distinct and
					// none may be lost to the cleanup running in other threads.
					manager.getMap("kept." + thread + i).put("k", 1L);
				}
			}));
		}
		for (Future<?> future : futures) {
			// get rethrows any exception thrown in a worker, so a failure inside a thread fails
			// the test.
			future.get();
		}
		pool.shutdown();
		// Checks all 4 × 1000 names are still registered and that each map still holds k = 1.
		for (int t = 0; t < 4; t++) {
			for (int i = 0; i < 1000; i++) {
				String name = "kept.t" + t + "." + i;
				assertTrue(manager.getMapNames().contains(name), name);
				assertEquals(1L, manager.getMap(name).get("k"), name);
			}
		}
	}
}
