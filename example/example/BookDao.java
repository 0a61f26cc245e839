/*
 * Keeps books in an insertion-ordered map keyed by id and serves the write and query DAO calls
 * from it. Writes store a serialized copy of the caller's book and reads return fresh copies, so
 * callers and the store never share objects. Map access is synchronized on this instance. Only the
 * keys "removeByIds" and "countExists" are recognised; other keyed calls throw
 * UnsupportedOperationException.
 */
package example;

import cn.hutool.core.bean.BeanUtil;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Repository;

/**
 * 示例DAO（使用者的部分）：内存存储，读写的都是拷贝，如同数据库。
 * 认识的sqlKey："countExists"（查询）与"removeByIds"（删除）。
 */
@Repository
public class BookDao implements IDao<String, Book>, IQueryDao<String, Book> {

	private final Map<String, Book> store = new LinkedHashMap<>();

	@Override
	public synchronized void create(Book p) {
		store.put(p.getId(), BeanCopier.copy(p));
	}

	@Override
	public void createMybatisBatch(List<Book> ps) {
		// Each element takes the lock separately, so another thread can interleave between
		// elements of the batch.
		ps.forEach(this::create);
	}

	@Override
	public synchronized void update(Book p) {
		// replace writes only when the id is already stored, so updating an unknown id changes
		// nothing and reports no error.
		store.replace(p.getId(), BeanCopier.copy(p));
	}

	@Override
	public void updateMybatisBatch(List<Book> ps) {
		ps.forEach(this::update);
	}

	@Override
	public void updateBatchByKey(String sqlKey, List<Book> ps) {
		throw new UnsupportedOperationException(sqlKey);
	}

	@Override
	public void updateByKey(String sqlKey, Object params) {
		throw new UnsupportedOperationException(sqlKey);
	}

	@Override
	public synchronized void deleteByKey(String sqlKey, Object params) {
		if (!"removeByIds".equals(sqlKey)) {
			throw new UnsupportedOperationException(sqlKey);
		}
		// params must be a Map whose "ids" entry is an Object[] or a Collection; ids absent from
		// the store are passed over without error.
		Object ids = ((Map<?, ?>) params).get("ids");
		(ids instanceof Object[] array ? Arrays.asList(array) : (Collection<?>) ids).forEach(store::remove);
	}

	@Override
	public synchronized void delete(String id) {
		store.remove(id);
	}

	@Override
	public synchronized Integer countAll() {
		return store.size();
	}

	@Override
	public List<Book> findAll() {
		return select(null, null);
	}

	@Override
	public List<Book> findIdsPaged(Map<String, Object> params, Page page) {
		return select(null, page).stream().map(this::idOnly).toList();
	}

	@Override
	public List<Book> findPaged(Page page) {
		return select(null, page);
	}

	@Override
	public List<Book> findByIds(List<String> ids) {
		// The result follows store order, not the order of ids, and a duplicated id still yields
		// one book.
		return findAll().stream().filter(book -> ids.contains(book.getId())).toList();
	}

	@Override
	public synchronized Book get(String id) {
		return BeanCopier.copy(store.get(id));
	}

	@Override
	public List<Book> queryAll() {
		return findAll();
	}

	@Override
	public List<Book> queryByQueryFilter(QueryFilter queryFilter) {
		return select(queryFilter, queryFilter.getPage());
	}

	@Override
	public List<Book> queryByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		if (!"countExists".equals(sqlKey)) {
			throw new UnsupportedOperationException(sqlKey);
		}
		return queryByQueryFilter(queryFilter);
	}

	@Override
	public List<Book> queryIdsByQueryFilter(QueryFilter queryFilter) {
		return queryByQueryFilter(queryFilter).stream().map(this::idOnly).toList();
	}

	@Override
	public List<Book> findByKey(String sqlKey, Object params) {
		throw new UnsupportedOperationException(sqlKey);
	}

	/**
	 * 满足查询条件（等于）的行的拷贝，按页截取。
	 */
	private synchronized List<Book> select(QueryFilter queryFilter, Page page) {
		// A row matches when every QueryField's realValue equals the named bean field read through
		// Hutool's BeanUtil; the op is not consulted, and an empty condition list matches every
		// row.
		List<Book> rows = store.values().stream()
				.filter(book -> queryFilter == null || queryFilter.getFieldLogic().stream()
						.allMatch(field -> Objects.equals(BeanUtil.getFieldValue(book, field.field()), field.realValue())))
				.map(BeanCopier::copy).toList();
		if (page == null) {
			return rows;
		}
		// Page numbers start at 1: with 5 rows, pageNo 2 and pageSize 2 give from 2 and rows 3 to
		// 4; pageNo 4 gives 6 clamped to 5 and an empty list, so an overshooting page never
		// throws.
		int from = Math.min((page.getPageNo() - 1) * page.getPageSize(), rows.size());
		return rows.subList(from, Math.min(from + page.getPageSize(), rows.size()));
	}

	private Book idOnly(Book book) {
		Book idOnly = new Book();
		idOnly.setId(book.getId());
		return idOnly;
	}
}
