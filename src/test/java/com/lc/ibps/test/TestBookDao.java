/*
 * Takes the place of BookDao in the context, as the primary bean, with a version that records
 * calls in calls and lets a test preset results per sqlKey in results. get, findByIds and
 * deleteByKey record the call and then reach the real storage. findByKey answers only from
 * results, and updateByKey only records.
 */
package com.lc.ibps.test;

import com.lc.ibps.api.base.query.QueryFilter;

import example.Book;
import example.BookDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * 测试DAO：记录调用，按sqlKey返回测试给定的结果。
 */
@Primary
@Repository
public class TestBookDao extends BookDao {

	public final Map<String, List<Book>> results = new HashMap<>();

	public final List<Object> calls = new CopyOnWriteArrayList<>();

	public void reset() {
		// Deletes every stored book one by one, so storage is empty after reset.
		findAll().forEach(book -> delete(book.getId()));
		results.clear();
		calls.clear();
	}

	@Override
	public Book get(String id) {
		calls.add("get");
		return super.get(id);
	}

	@Override
	public List<Book> findByIds(List<String> ids) {
		calls.add(ids);
		return super.findByIds(ids);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Book> queryByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		calls.add(sqlKey);
		// A preset result wins even when it is an empty list.
		if (results.containsKey(sqlKey)) {
			return results.get(sqlKey);
		}
		if (queryFilter.getParams().containsKey("ids")) {
			// For an ids query, calls receives the sqlKey and then the parameter map, and the
			// books are looked up by those ids.
			calls.add(queryFilter.getParams());
			return super.findByIds((List<String>) queryFilter.getParams().get("ids"));
		}
		return super.queryByQueryFilter(sqlKey, queryFilter);
	}

	@Override
	public List<Book> findByKey(String sqlKey, Object params) {
		calls.add(sqlKey);
		// Gives null when no result was preset for this key.
		return results.get(sqlKey);
	}

	@Override
	public void updateByKey(String sqlKey, Object params) {
		calls.add(sqlKey);
	}

	@Override
	public void updateBatchByKey(String sqlKey, List<Book> ps) {
		calls.add(sqlKey);
		// The sqlKey is only recorded; the list itself is written through updateMybatisBatch.
		updateMybatisBatch(ps);
	}

	@Override
	public void deleteByKey(String sqlKey, Object params) {
		calls.add(sqlKey);
		super.deleteByKey(sqlKey, params);
	}
}
