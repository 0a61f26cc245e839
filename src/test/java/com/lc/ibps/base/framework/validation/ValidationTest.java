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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ValidationTest extends TestBase {

	private static int code(Executable executable) {
		return assertThrows(BaseException.class, executable).getCode();
	}

	@Test
	void uniqueHandlerValidationRefusesBlanksAndBuildsTheError() {
		assertEquals(StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation(" ", "save")));
		assertEquals(StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("user", null)));
		assertEquals(StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("", "user", "")));
		assertEquals(StateEnum.ERROR_PROCESSOR_ID_NULL.getCode(), code(() -> UniqueHandlerValidation.createUniqueHandlerValidation("", "user", "save")));

		UniqueHandlerValidation validation = UniqueHandlerValidation.createUniqueHandlerValidation("user", "save");
		assertEquals(StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getCode(), code(() -> validation.createUniqueHandlerConcurrentError(" ")));
		UniqueHandlerObjectError error = (UniqueHandlerObjectError) validation.createUniqueHandlerConcurrentError("v1");
		assertEquals("user.save", error.getObjectName());
		assertEquals(String.format(StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText(), "v1", "user", "save"), error.getDefaultMessage());
		assertSame(validation, error.getValidation());
		assertEquals("order.pay", validation.createUniqueHandlerConcurrentError("order", "pay", "v2").getObjectName());
		assertEquals("order.pay", validation.getUniqueName());
	}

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
		long now = SystemClock.now();
		orders.put("fresh", now - 30000);
		orders.put("middle", now - 50000);
		orders.put("old", now - 61000);
		assertSame(orders, new Manager().getMap("orders"));
		assertTrue(manager.getMap("orders").containsKey("fresh"));
		assertTrue(manager.getMapNames().contains("orders"));

		manager.renewIfTimestampLessEqual45Seconds("orders");
		assertTrue(orders.get("fresh") >= now);
		assertEquals(now - 50000, orders.get("middle"));
		manager.removeIfTimestampGreatEqual1Minutes("orders");
		assertEquals(Map.of("fresh", orders.get("fresh"), "middle", now - 50000), orders);

		manager.removeMapName("orders");
		assertFalse(manager.getMapNames().contains("orders"));
		assertNotSame(orders, manager.getMap("orders"));
	}
}
