/*
 * Tests the repository base class through BookRepository instances: cache-key and index naming,
 * single and batch cache writes, synchronous and async writes, evictions, the short-key region,
 * and per-class switches. The repository inherited from TestBase uses default settings. Anonymous
 * subclasses override the namespace, type, index, tenancy, short-key or engine hooks. Each test
 * changes PROPERTIES and TenantContext in place to flip switches, then checks the resulting cache
 * contents with cached().
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.test.TestBase;

import example.Book;
import example.BookRepository;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class IBaseTest extends TestBase {

	/** 带命名空间、类型及租户的仓库。 */
	private final BookRepository keyed = wire(new BookRepository() {
		// These overrides set the key parts to sys and book and the index to books, and turn
		// tenancy on, so keys and index names carry the tenant.
		@Override
		public String getNameSpace() {
			return "sys";
		}

		@Override
		public String getInternalType() {
			return "book";
		}

		@Override
		public String getInternalElasticsearchIndex() {
			return "books";
		}

		@Override
		public boolean isTenantEnabled() {
			return true;
		}
	});

	@Test
	void cacheKeysJoinTenantNamespaceTypeAndKey() {
		// A key is built as tenant.namespace.type.key; with no tenant set yet this gives
		// -999.sys.book.42.
		assertEquals("-999.sys.book.42", keyed.getPKString("42"));
		TenantContext.setCurrentTenantId("t1");
		assertEquals("t1.sys.book.42", keyed.getPKString("42"));
		// With a null tenant argument the key uses -999 rather than the current t1; with t9 as the
		// argument it uses t9.
		assertEquals("-999.sys.book.42", keyed.getPKString("42", true, null));
		assertEquals("t9.sys.book.42", keyed.getPKString("42", true, "t9"));
		// Null and blank keys both map under the empty.key segment; only that prefix is asserted.
		assertTrue(keyed.getPKString(null).startsWith("t1.empty.key."));
		assertTrue(keyed.getPKString(" ").startsWith("t1.empty.key."));
		// 未开启租户时总是默认租户，空的命名空间与类型连同点号一起省去。
		assertEquals("-999.42", repository.getPKString("42"));
	}

	@Test
	void elasticsearchIndexTakesTenantSuffix() {
		// With no tenant set the index stays books, with no -999 suffix.
		assertEquals("books", keyed.getElasticsearchIndex());
		TenantContext.setCurrentTenantId("t1");
		// A current tenant appends _tenantId, so books becomes books_t1.
		assertEquals("books_t1", keyed.getElasticsearchIndex());
		// Either ignore flag drops the suffix, even while t1 is still the current tenant.
		TenantContext.setIgnoreOne(true);
		assertEquals("books", keyed.getElasticsearchIndex());
		TenantContext.setIgnoreOne(false);
		TenantContext.setIgnoreAll(true);
		assertEquals("books", keyed.getElasticsearchIndex());
		// The default repository has the index ibps and no tenancy, so it never gets a suffix.
		assertEquals("ibps", repository.getElasticsearchIndex());
	}

	@Test
	void cacheWritesOneAndMany() {
		Book a = new Book("A");
		repository.caching("a", a);
		// cachings writes each Pair's left side as the key and its right side as the value.
		repository.cachings(List.of(Pair.of("b", new Book("B")), Pair.of("c", new Book("C"))));
		assertEquals("A", ((Book) cached("a")).getTitle());
		assertEquals("C", ((Book) cached("c")).getTitle());
		// 缓存关闭时不写。
		PROPERTIES.put("j2cache.enabled", "false");
		repository.caching("d", a);
		PROPERTIES.put("j2cache.enabled", "true");
		// Switching caching back on before reading makes this null show that d was never written
		// while caching was off.
		assertNull(cached("d"));
	}

	@Test
	void asyncCacheWritesLandOnTheEngineThread() throws Exception {
		// Turns the disruptor engine on for this test.
		PROPERTIES.put("com.lc.disruptor.enabled", "true");
		CountDownLatch release = new CountDownLatch(1);
		// This event blocks the engine thread for up to 5 seconds, until release is counted down,
		// so any cache writes queued behind it cannot run yet.
		DisruptorModel<String> blocker = new DisruptorModel<>();
		blocker.setExecution(i -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return null;
		});
		repository.getDisruptorEngine().publishEvent(blocker);
		// From here on, this repository's caching calls are handed to the engine instead of being
		// written directly, as the null checks below show.
		repository.setAsyncCache();
		try {
			repository.caching("a", new Book("A"));
			repository.cachings(List.of(Pair.of("b", new Book("B"))));
			// 引擎线程被占用时尚未写入。
			assertNull(cached("a"));
			assertNull(cached("b"));
			release.countDown();
			// Polls up to 100 times at 20 ms intervals, about 2 seconds in all, waiting for b, the
			// later of the two queued writes.
			for (int i = 0; i < 100 && cached("b") == null; i++) {
				Thread.sleep(20);
			}
			assertEquals("A", ((Book) cached("a")).getTitle());
			assertEquals("B", ((Book) cached("b")).getTitle());

			// 没有引擎时立即同步写入。
			BookRepository noEngine = wire(new BookRepository() {
				@Override
				public DisruptorEngine getDisruptorEngine() {
					return null;
				}
			});
			// Even with async mode set, a repository whose engine is null writes at once.
			noEngine.setAsyncCache();
			noEngine.caching("c", new Book("C"));
			assertEquals("C", ((Book) cached("c")).getTitle());
		} finally {
			// Clears async mode and releases the blocker even when an assertion fails, so the
			// engine thread is not left blocked for later tests.
			repository.removeAsyncCache();
			release.countDown();
		}
	}

	@Test
	void evictionsByKeyListArrayAndPrefix() {
		// Fills the cache with six books, two of which share the prefix pre.
		for (String id : List.of("a", "b", "c", "d", "pre1", "pre2")) {
			repository.caching(id, new Book(id));
		}
		String key = repository.getPKString("a");
		// isDeleting takes the full cache key from getPKString rather than the raw id, and it is
		// false before any eviction.
		assertFalse(repository.isDeleting(key));
		repository.evict("a");
		assertNull(cached("a"));
		// Evicting both removes the entry and marks its key as being deleted.
		assertTrue(repository.isDeleting(key));
		// evict also accepts a list and varargs; here b, c and d all go.
		repository.evict(List.of("b"));
		repository.evict("c", "d");
		assertNull(cached("b"));
		assertNull(cached("d"));
		assertTrue(repository.isDeleting(repository.getPKString("d")));
		repository.caching("other", new Book("other"));
		// Removes pre1 and pre2 but leaves other, which does not start with pre.
		repository.evictByKeyPrefix("pre");
		assertNull(cached("pre1"));
		assertNull(cached("pre2"));
		assertEquals("other", ((Book) cached("other")).getTitle());
	}

	@Test
	void shortKeyRegionIsClearedOnEviction() {
		// Turns on short caching and clearing, and names the short region book.short, whose
		// entries are cleared on eviction.
		BookRepository shortKeyed = wire(new BookRepository() {
			@Override
			public boolean isShortCachable() {
				return true;
			}

			@Override
			public boolean isShortClearable() {
				return true;
			}

			@Override
			public boolean isShortCacheOpenningDefault() {
				return true;
			}

			@Override
			public String getShortCacheName() {
				return "book.short";
			}
		});
		// Puts a marker value under the key Book in the short region.
		cache.set("book.short", "Book", "x");
		repository.evict("a");
		// The default repository leaves the short region untouched on evict.
		assertEquals("x", cache.get("book.short", "Book").getValue());
		shortKeyed.evict("a");
		// The short-keyed repository clears the marker even though the evicted id, a, differs from
		// Book.
		assertNull(cache.get("book.short", "Book").getValue());
	}

	@Test
	void perClassPropertiesOverDefaults() {
		String name = BookRepository.class.getName();
		// Defaults: per-class caching is on, while list caching and null-object caching are off.
		assertTrue(repository.isCacheOpenning());
		assertFalse(repository.isCacheListOpenning());
		assertFalse(repository.isCacheNullObject());
		// Per-class keys have the form cache.<repository class name>.<setting>.
		PROPERTIES.put("cache." + name + ".list.enabled", "true");
		PROPERTIES.put("cache." + name + ".null-object", "true");
		PROPERTIES.put("cache." + name + ".short.enabled", "true");
		assertTrue(repository.isCacheListOpenning());
		assertTrue(repository.isCacheNullObject());
		// 短键还需要 isShortCachable。
		assertFalse(repository.isShortCacheOpenning());
		// The per-class enabled key turns this repository's caching off even while the global
		// switch is on.
		PROPERTIES.put("cache." + name + ".enabled", "false");
		assertFalse(repository.isCacheOpenning());
		// 全局缓存关闭时一律关闭。
		PROPERTIES.put("j2cache.enabled", "false");
		assertFalse(repository.isCacheListOpenning());
		assertFalse(repository.isCacheNullObject());

		// Elasticsearch switches are set per method, as elasticsearch.<class>.<method>.enabled.
		PROPERTIES.put("elasticsearch." + name + ".get.enabled", "true");
		PROPERTIES.put("elasticsearch." + name + ".list.enabled", "true");
		// A per-method switch has no effect while the global elasticsearch.enabled is off.
		assertFalse(repository.isElasticsearchOpenning("get"));
		PROPERTIES.put("elasticsearch.enabled", "true");
		assertTrue(repository.isElasticsearchOpenning("get"));
		// query has no per-method entry, so it stays off.
		assertFalse(repository.isElasticsearchOpenning("query"));
		// The no-argument form returns true here, with get and list switched on.
		assertTrue(repository.isElasticsearchOpenning());
	}
}
