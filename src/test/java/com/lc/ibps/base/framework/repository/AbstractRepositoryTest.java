/*
 * Tests the read paths of the repository base class. Single reads are served from the cache as
 * copies, and for-update reads behave differently. Id lookups combine cache hits with one dao call
 * for the misses. List caching resolves id-only rows through the cache. Other cases cover null
 * results becoming empty pages, plain dao reads, Elasticsearch routing by switches and tenant
 * suffix, and building trees from flat lists. Switches are flipped through PROPERTIES, and
 * dao.calls shows which id lookups or statements reached the dao.
 */
package com.lc.ibps.base.framework.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.test.TestBase;

import example.Book;
import example.BookRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AbstractRepositoryTest extends TestBase {

	/**
	 * Per-class switch for the list cache of BookRepository.
	 */
	private final String listKey = "cache." + BookRepository.class.getName() + ".list.enabled";

	private QueryFilter filter() {
		// Each call gets a new filter from the Spring query filter service.
		return CONTEXT.getBean(IQueryFilterCreateService.class).createDefaultFilter();
	}

	private static List<String> titles(List<Book> books) {
		return books.stream().map(Book::getTitle).toList();
	}

	/**
	 * Builds a book carrying only an id, the way id-only queries return rows.
	 */
	private static Book idOnly(String id) {
		Book book = new Book();
		book.setId(id);
		return book;
	}

	@Test
	void getReadsTheDaoOnceThenCopiesFromTheCache() {
		stored("1", "One");
		// The first get reads the dao and caches the book.
		Book first = repository.get("1");
		assertEquals("One", first.getTitle());
		first.setTitle("changed by caller");
		Book second = repository.get("1");
		// The caller's change to the first copy did not reach the cache.
		assertEquals("One", second.getTitle());
		// Each get returns a new copy rather than the same object.
		assertNotSame(second, repository.get("1"));
		// The three reads made only one dao get.
		assertEquals(1, dao.calls.stream().filter("get"::equals).count());

		// 删除中的键不读缓存。
		repository.evict("1");
		// A value cached while the key is marked as deleting is ignored, so the read goes to the
		// dao again, returning One and recording a second get.
		repository.caching("1", new Book("stale"));
		assertEquals("One", repository.get("1").getTitle());
		assertEquals(2, dao.calls.stream().filter("get"::equals).count());
	}

	@Test
	void forUpdateReadsGetCopiesOnlyWhenAsked() {
		BookRepository forUpdate = wire(new BookRepository() {
			@Override
			public boolean isForUpdateOpenningDefault() {
				return true;
			}
		});
		stored("1", "One");
		Book cachedInstance = forUpdate.get("1");
		// With for-update reads on by default, two reads return the same cached instance, not
		// copies.
		assertSame(cachedInstance, forUpdate.get("1"));
		forUpdate.setForUpdate();
		try {
			// After setForUpdate, get returns a copy; the finally block always calls
			// removeForUpdate to undo this.
			assertNotSame(cachedInstance, forUpdate.get("1"));
		} finally {
			forUpdate.removeForUpdate();
		}
	}

	@Test
	void findByIdsJoinsCacheHitsAndDaoMissesInOrder() {
		stored("a", "A");
		stored("b", "B");
		// Only a is cached at this point.
		repository.get("a");
		dao.calls.clear();
		// The result follows the requested order b, a; x is absent, and only b and x go to the
		// dao, in a single call.
		assertEquals(List.of("B", "A"), titles(repository.findByIds(List.of("b", "a", "x"))));
		assertEquals(List.of(List.of("b", "x")), dao.calls);
		// 缓存关闭时全部读DAO。
		PROPERTIES.put("j2cache.enabled", "false");
		// With the cache off, the result follows the dao's order, A before B, rather than the
		// requested order.
		assertEquals(List.of("A", "B"), titles(repository.findByIds(List.of("b", "a"))));
	}

	@Test
	void listReadsWithTheListCacheOnAndOff() {
		stored("a", "A");
		stored("b", "B");
		QueryFilter byTitle = filter();
		byTitle.addFilterWithRealValue("title", "B", "B", QueryOP.EQUAL);
		// With the list cache off, query runs on the dao directly.
		assertEquals(List.of("B"), titles(repository.query(byTitle)));
		PROPERTIES.put("j2cache.enabled", "false");
		assertEquals(List.of("A", "B"), titles(repository.findPaged(new PageResult(1, 2, 0))));
		// No id lookups were recorded for these reads.
		assertTrue(dao.calls.isEmpty());

		PROPERTIES.put("j2cache.enabled", "true");
		PROPERTIES.put(listKey, "true");
		// With the list cache on, the first query fetches b by id once and caches it; the second
		// finds b already cached, so dao.calls holds a single lookup of b.
		assertEquals(List.of("B"), titles(repository.query(byTitle)));
		assertEquals(List.of("B"), titles(repository.query(byTitle)));
		assertEquals(List.of(List.of("b")), dao.calls);
		// Page 1 of size 1 yields a, which was not cached yet and is fetched by id.
		assertEquals(List.of("A"), titles(repository.findPaged(new PageResult(1, 1, 0))));
		assertEquals(List.of(List.of("b"), List.of("a")), dao.calls);

		// The cache sqlKey idsByTitle returns id-only rows, which are then filled in from the
		// cache.
		dao.results.put("idsByTitle", new ArrayList<>(List.of(idOnly("a"))));
		assertEquals(List.of("A"), titles(repository.queryByKey("byTitle", "idsByTitle", filter())));
		assertEquals(List.of("A"), titles(repository.findByKey("byTitle", "idsByTitle", Map.of())));
		// 跳过内部属性时直接返回只有主键的行。
		assertNull(repository.queryByKey("byTitle", "idsByTitle", filter(), true).get(0).getTitle());
		// 没有缓存sqlKey时执行原始sqlKey。
		dao.results.put("byTitle", List.of(new Book("full")));
		assertEquals(List.of("full"), titles(repository.queryByKey("byTitle", null, filter())));

		// With the list cache off, the original sqlKey runs and the cache sqlKey is ignored, for
		// both queryByKey and findByKey.
		PROPERTIES.remove(listKey);
		dao.calls.clear();
		assertEquals(List.of("full"), titles(repository.queryByKey("byTitle", "idsByTitle", filter())));
		assertEquals(List.of("full"), titles(repository.findByKey("byTitle", "idsByTitle", Map.of())));
		assertEquals(List.of("byTitle", "byTitle"), dao.calls);
	}

	@Test
	void nullListResultsBecomeAnEmptyPageList() {
		// The dao returns null for byTitle.
		dao.results.put("byTitle", null);
		QueryFilter paged = filter();
		paged.setPage(new PageResult(3, 20, 0));
		// The null becomes an empty PageList that carries the filter's page: number 3, size 20.
		PageList<Book> withPage = (PageList<Book>) repository.queryByKey("byTitle", null, paged);
		assertTrue(withPage.isEmpty());
		assertEquals(3, withPage.getPageResult().getPageNo());
		assertEquals(20, withPage.getPageResult().getPageSize());
		// A filter without a page gives an empty list with no page result.
		PageList<Book> withoutPage = (PageList<Book>) repository.queryByKey("byTitle", null, filter(), true);
		assertTrue(withoutPage.isEmpty());
		assertNull(withoutPage.getPageResult());
	}

	@Test
	void listCacheDropsEveryMissAndHandsOutCopies() {
		PROPERTIES.put(listKey, "true");
		stored("a", "A");
		// x and y are not stored, so their lookups miss.
		dao.results.put("ghosts", new ArrayList<>(List.of(idOnly("x"), idOnly("a"), idOnly("y"))));
		PageList<Book> page = new PageList<>();
		page.addAll(List.of(idOnly("x"), idOnly("a"), idOnly("y")));
		dao.results.put("ghostPage", page);
		// Misses are dropped from a PageList result, leaving only A.
		assertEquals(List.of("A"), titles(repository.queryByKey("q", "ghostPage", filter())));
		// Clears the book cache region before the plain-list case.
		cache.clear("book");
		List<Book> books = repository.queryByKey("q", "ghosts", filter());
		// Misses are dropped from a plain list as well.
		assertEquals(List.of("A"), titles(books));
		// 调用者的修改不影响缓存中的对象。
		books.get(0).setTitle("changed by caller");
		assertEquals("A", ((Book) cached("a")).getTitle());
	}

	@Test
	void plainReads() {
		stored("a", "A");
		stored("b", "B");
		assertEquals(List.of("A", "B"), titles(repository.findAll()));
		assertEquals(List.of("A", "B"), titles(repository.queryAll()));
		assertEquals(2, repository.countAll());
		QueryFilter exists = filter();
		// countExists returns one row here and sets pageNoCountKey to 0 in the filter's params.
		assertEquals(1, repository.countExists(exists).size());
		assertEquals("0", exists.getParams().get("pageNoCountKey"));

		QueryFilter original = filter();
		original.setFieldSortList(List.of("title desc"));
		// The batch query, sorted by title desc and given extra params, returns B.
		assertEquals(List.of("B"), titles(repository.findBatchBySqlKey("batch", List.of("b"), original, Map.of("dept", "d1"))));
		// The last dao call receives the extra params merged with pageNoCountKey 0 and the ids.
		assertEquals(Map.of("dept", "d1", "pageNoCountKey", "0", "ids", List.of("b")), dao.calls.get(dao.calls.size() - 1));
	}

	@Test
	void elasticsearchReadsGoToTheStandIn() {
		// The Elasticsearch repository bean that these reads are routed to; books are indexed
		// under ibps, the repository's index.
		InMemoryElasticsearchRepository elasticsearch = CONTEXT.getBean(InMemoryElasticsearchRepository.class);
		Book a = idOnly("a");
		a.setTitle("A");
		Book b = idOnly("b");
		b.setTitle("B");
		elasticsearch.index("ibps", a);
		elasticsearch.index("ibps", b);
		stored("d", "from dao");
		// The id column is id_, mapped to the attribute id; filters sent to Elasticsearch use
		// column names such as title_.
		assertEquals("id_", repository.getIdField());
		assertEquals("id", repository.getIdAttribute());
		PROPERTIES.put("elasticsearch.enabled", "true");
		// Each method needs its own switch in addition to the global one.
		for (String method : List.of("findAll", "findPaged", "findByIds", "get", "query", "byTitle")) {
			PROPERTIES.put("elasticsearch." + BookRepository.class.getName() + "." + method + ".enabled", "true");
		}
		assertEquals(List.of("A", "B"), titles(repository.findAll()));
		// Page 2 of size 1 yields the second document, B.
		assertEquals(List.of("B"), titles(repository.findPaged(new PageResult(2, 1, 0))));
		assertEquals(List.of("B"), titles(repository.findByIds(List.of("b"))));
		assertEquals("A", repository.get("a").getTitle());
		QueryFilter byTitle = filter();
		byTitle.addFilterWithRealValue("title_", "B", "B", QueryOP.EQUAL);
		assertEquals(List.of("B"), titles(repository.query(byTitle)));
		// queryByKey is switched by its sqlKey, byTitle, used as the method name.
		assertEquals(List.of("B"), titles(repository.queryByKey("byTitle", null, byTitle)));

		// 开启租户时读带租户后缀的索引。
		BookRepository tenanted = wire(new BookRepository() {
			@Override
			public boolean isTenantEnabled() {
				return true;
			}

			@Override
			public boolean isElasticsearchOpenningDefault() {
				return true;
			}
		});
		elasticsearch.index("ibps_t1", idOnly("t"));
		TenantContext.setCurrentTenantId("t1");
		// For tenant t1 the read uses the index ibps_t1.
		assertEquals(List.of("t"), tenanted.findAll().stream().map(Book::getId).toList());

		// With the global switch off, reads return to the dao even though the per-method switches
		// are still set.
		PROPERTIES.put("elasticsearch.enabled", "false");
		assertEquals(List.of("from dao"), titles(repository.findAll()));
		assertEquals("from dao", repository.get("d").getTitle());
	}

	/**
	 * Minimal tree node that keeps its parent id and depth and collects its children.
	 */
	static class Node extends AbstractPo<String> implements TreeType<Node> {
		private static final long serialVersionUID = 1L;
		private final String parentId;
		private final Integer depth;
		private final List<Node> subs = new ArrayList<>();

		Node(String id, String parentId, Integer depth) {
			setId(id);
			this.parentId = parentId;
			this.depth = depth;
		}

		@Override
		public String getParentId() {
			return parentId;
		}

		@Override
		public Integer getDepth() {
			return depth;
		}

		@Override
		public void addSub(Node sub) {
			subs.add(sub);
		}
	}

	@Test
	void convertToTreeHangsChildrenUnderParents() {
		// convertToTree needs no query dao, so this anonymous repository returns null.
		AbstractRepository<String, Node, Domain<String, Node>> nodes = new AbstractRepository<>() {
			@Override
			protected IQueryDao<String, Node> getQueryDao() {
				return null;
			}
		};
		Node root = new Node("r", "0", 1);
		Node child = new Node("c", "r", 2);
		Node grandChild = new Node("g", "c", 3);
		Node orphan = new Node("o", "missing", 2);
		Node orphanChild = new Node("oc", "o", 3);
		// Children come before their parents in the input, so the result must not depend on input
		// order.
		List<Node> tree = nodes.convertToTree(List.of(grandChild, orphanChild, child, orphan, root));
		// Only r is returned; the orphan, whose parent is missing, is dropped, and oc is not
		// attached to it.
		assertEquals(List.of(root), tree);
		assertEquals(List.of(child), root.subs);
		assertEquals(List.of(grandChild), child.subs);
		assertTrue(orphan.subs.isEmpty());
	}
}
