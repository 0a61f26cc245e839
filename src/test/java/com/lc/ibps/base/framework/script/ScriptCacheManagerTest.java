/*
 * Checks that the script cache manager bean has no entry for an unused name, and that it returns
 * the parsed Groovy script stored under that name.
 */
package com.lc.ibps.base.framework.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.base.core.engine.script.IScriptCacheManager;
import com.lc.ibps.test.TestBase;

import groovy.lang.GroovyShell;

import org.junit.jupiter.api.Test;

class ScriptCacheManagerTest extends TestBase {

	@Test
	void compiledScriptIsSetAndGotBack() {
		IScriptCacheManager manager = CONTEXT.getBean(IScriptCacheManager.class);
		assertNull(manager.getCache("sum"));
		manager.setCache("sum", new GroovyShell().parse("1 + 2"));
		// The script returned from the cache still runs, and 1 + 2 gives 3.
		assertEquals(3, manager.getCache("sum").run());
	}
}
