/*
 * Tests the domain base class through BookDomain and the dao from TestBase. It covers save
 * choosing between create and update, batch writes, cache eviction on updates and deletes,
 * deletion batching, errors when a DAO is missing, and data-log events. It also checks that keys
 * written inside a transaction bypass the cache until the transaction completes. Assertions
 * inspect dao.calls to see which statements ran and with what arguments.
 */
package com.lc.ibps.base.framework.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.test.TestBase;

import example.Book;
import example.BookDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionSynchronizationUtils;

class AbstractDomainTest extends TestBase {

	/**
	 * Ids of all stored books, in the order the dao returns them.
	 */
	private List<String> ids() {
		return dao.findAll().stream().map(Book::getId).toList();
	}

	/** 读入缓存的一本书。 */
	private Book cachedBook(String id, String title) {
		// The first get loads the book from the dao and fills the cache; the returned second read
		// is served from the cache.
		stored(id, title);
		repository.get(id);
		assertNotNull(cached(id));
		return repository.get(id);
	}

	@Test
	void saveCreatesNewAndUpdatesExisting() {
		Book fresh = new Book("fresh");
		// A book without an id is created and gets an id assigned.
		domain.save(fresh);
		assertNotNull(fresh.getId());
		Book withId = new Book("given id");
		withId.setId("given");
		// A preset id that is not stored yet is also created, and the given id is kept.
		domain.save(withId);
		Book existing = stored("e", "old");
		existing.setTitle("new");
		// An id that is already stored is updated rather than inserted a second time.
		domain.save(existing);
		// Exactly three rows exist, with no duplicate for e.
		assertEquals(List.of(fresh.getId(), "given", "e"), ids());
		assertEquals("new", dao.get("e").getTitle());

		Book batchNew = new Book("batch");
		existing.setTitle("newer");
		// saveBatch makes the same choice for each element: batchNew is inserted and existing is
		// updated.
		domain.saveBatch(List.of(batchNew, existing));
		assertEquals("newer", dao.get("e").getTitle());
		assertEquals("batch", dao.get(batchNew.getId()).getTitle());

		List<Book> created = List.of(new Book("x"), new Book("y"));
		domain.createBatch(created);
		// Six rows exist: fresh, given, e, batch, x and y.
		assertEquals(6, dao.countAll());
		assertTrue(created.stream().allMatch(book -> book.getId() != null));
	}

	@Test
	void updatesEvictTheCache() {
		Book a = cachedBook("a", "A");
		a.setTitle("A2");
		// Updating evicts the cached entry, so the next get sees the new title.
		domain.update(a);
		assertNull(cached("a"));
		assertEquals("A2", repository.get("a").getTitle());

		Book b = cachedBook("b", "B");
		b.setTitle("B2");
		domain.updateBatch(List.of(b));
		assertNull(cached("b"));
		assertEquals("B2", dao.get("b").getTitle());

		cachedBook("c", "C");
		// updateBatchByKey and the three update forms, taking one id, an id array or an id list,
		// each run their named statement, and all of them evict c.
		domain.updateBatchByKey("updateTitles", List.of(dao.get("c")));
		domain.update("updateOne", "c", Map.of());
		domain.update("updateArray", new String[] { "c" }, Map.of());
		domain.update("updateList", List.of("c"), Map.of());
		assertNull(cached("c"));
		assertTrue(dao.calls.containsAll(List.of("updateTitles", "updateOne", "updateArray", "updateList")));

		// An empty batch is rejected with ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION instead
		// of doing nothing.
		BaseException empty = assertThrows(BaseException.class, () -> domain.updateBatch(List.of()));
		assertEquals(StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getCode(), empty.getCode());
		// updateBatchByKey likewise rejects an empty list.
		assertThrows(BaseException.class, () -> domain.updateBatchByKey("updateTitles", new ArrayList<>()));
	}

	@Test
	void deletes() {
		cachedBook("a", "A");
		// Deleting by id also evicts the cached entry.
		domain.delete("a");
		assertNull(cached("a"));
		stored("b", "B");
		stored("c", "C");
		domain.deleteByIds("b", "c");
		stored("d", "D");
		domain.removeByIdList(List.of("d"));
		stored("e", "E");
		domain.removeByIdArray("e");
		cachedBook("f", "F");
		// A named-statement delete with its own params evicts the ids passed to it.
		domain.delete("removeByIds", List.of("f"), Map.of("ids", List.of("f")));
		assertNull(cached("f"));
		// Every delete form removed its rows.
		assertTrue(ids().isEmpty());
		// Three of these deletions are recorded as removeByIds calls.
		assertEquals(List.of("removeByIds", "removeByIds", "removeByIds"), dao.calls.stream().filter("removeByIds"::equals).toList());

		// 按批次上限分批：5个ID、上限2，分3批。
		dao.calls.clear();
		// Five ids with a batch limit of 2 are split into batches of 2, 2 and 1, with one dao call
		// per batch.
		domain.deleteByIds("removeByIds", Map.of("ids", List.of()), List.of("1", "2", "3", "4", "5"), 2);
		assertEquals(3, dao.calls.size());

		// A domain with neither dao shows which dao each operation needs.
		BookDomain noDao = wire(new BookDomain() {
			private static final long serialVersionUID = 1L;

			@Override
			protected com.lc.ibps.base.framework.persistence.dao.IDao<String, Book> getInternalDao() {
				return null;
			}

			@Override
			protected com.lc.ibps.base.framework.persistence.dao.IQueryDao<String, Book> getInternalQueryDao() {
				return null;
			}
		});
		// delete fails with ERROR_DAO_NULL, while save reports ERROR_QUERYDAO_NULL, so save
		// consults the query dao before it writes.
		assertEquals(StateEnum.ERROR_DAO_NULL.getCode(), assertThrows(BaseException.class, () -> noDao.delete("x")).getCode());
		assertEquals(StateEnum.ERROR_QUERYDAO_NULL.getCode(), assertThrows(BaseException.class, () -> noDao.save(stored("q", "Q"))).getCode());
	}

	@Test
	void dataLogEventsForCreateUpdateAndDelete() {
		Book book = new Book("A");
		// The domain from TestBase emits no events while the data-log switches are at their
		// defaults.
		domain.create(book);
		assertTrue(EVENTS.isEmpty());

		PROPERTIES.put("com.lc.data.log.enabled", "true");
		PROPERTIES.put("com.lc.data.log.default.enabled", "true");
		// A fresh BookDomain bean is created after both switches are set, and this bean is the one
		// that emits the events checked below.
		BookDomain logged = CONTEXT.getAutowireCapableBeanFactory().createBean(BookDomain.class);
		Book created = new Book("B");
		logged.create(created);
		// The create event carries the new object, the current user u1 and the default tenant
		// -999.
		DataLogModel create = EVENTS.get(0).getModel();
		assertEquals(created, create.getNewObject());
		assertEquals("u1", create.getUserId());
		assertEquals("-999", create.getTenantId());
		created.setTitle("B2");
		logged.update(created);
		logged.delete(created.getId());
		assertEquals(List.of("create", "update", "remove"), EVENTS.stream().map(event -> event.getModel().getCommand()).toList());
		DataLogModel update = EVENTS.get(1).getModel();
		// The update event holds the stored state before the update as the old object, and the
		// changed book as the new object.
		assertEquals("B", ((Book) update.getOldObject()).getTitle());
		assertEquals("B2", ((Book) update.getNewObject()).getTitle());
		// The old data captured for the update event is not left on the entity afterwards.
		assertNull(created.getOldData());
		DataLogModel remove = EVENTS.get(2).getModel();
		// The remove event carries the last stored state as the old object and the id as the
		// unique value.
		assertEquals("B2", ((Book) remove.getOldObject()).getTitle());
		assertEquals(created.getId(), remove.getUniqueValue());

		// 本类配置项关闭时没有事件。
		PROPERTIES.put("com.lc.data.log." + logged.getClass().getName() + ".enabled", "false");
		logged.create(new Book("C"));
		// The count is still three, so creating C emitted no event.
		assertEquals(3, EVENTS.size());
	}

	@Test
	void keysWrittenInATransactionSkipTheCacheUntilItCompletes() {
		// Activating synchronization, as in a running transaction, lets TransactionHelper record
		// the keys that create writes.
		TransactionSynchronizationManager.initSynchronization();
		try {
			domain.create(stored("t", "T"));
			// The read gets T from the dao but does not cache it while the key belongs to the
			// transaction.
			assertEquals("T", repository.get("t").getTitle());
			assertNull(cached("t"));
			// findByIds follows the same rule and leaves t uncached.
			assertEquals(List.of("T"), repository.findByIds(List.of("t")).stream().map(Book::getTitle).toList());
			assertNull(cached("t"));
		} finally {
			// Simulates a commit: the afterCompletion hooks run and unbind the key set, then
			// synchronization is cleared.
			TransactionSynchronizationUtils.invokeAfterCompletion(TransactionSynchronizationManager.getSynchronizations(), TransactionSynchronization.STATUS_COMMITTED);
			TransactionSynchronizationManager.clearSynchronization();
		}
		// Once the transaction is complete, t is cached normally again.
		repository.get("t");
		assertNotNull(cached("t"));
	}
}
