/*
 * Declares the persistence contract that repositories of one entity type implement, mostly as
 * abstract lookups, with a few defaults that decide features and convert query results. List
 * caching and Elasticsearch are each switched on only when three checks pass in order: a non-blank
 * cache name or index/type, the global switch, then a per-class or per-method property. The
 * boolean flag pairs (skip internal, skip cache, for update, build internal) read fixed defaults
 * here and are meant to be overridden. transferPoList reads a query result from the cache in one
 * batch and loads the misses in one query. It writes those rows back to the cache, loads internal
 * properties, and drops entries that stayed null.
 */
package com.lc.ibps.base.framework.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.oschina.j2cache.CacheObject;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  定义持久化实体的操作：操作对象均是持久化实体对象。
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> extends IBase<PK, P> {
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * logger, named after IRepository rather than the implementing class.
	 */
	static Logger logger = LoggerFactory.getLogger(IRepository.class);

	/**
	 * 创建字段属性配置，默认返回空配置
	 */
	default Map<String, String> createFieldAttributeSetting() {
		// A new mutable map is returned on each call, so callers can fill it without affecting
		// other calls.
		return new HashMap<>();
	}

	/**
	 * 获取主键属性名称
	 */
	String getIdAttribute();

	/**
	 * 获取主键字段名称
	 */
	String getIdField();

	/**
	 * 是否开启高速缓存列表功能，读取配置项 cache.{类名}.list.enabled，
	 * 未配置时采用 {@link #isCacheOpenningListDefault()}
	 */
	default boolean isCacheListOpenningInner() {
		boolean isCacheOpenning = false;

		// getClass() is the runtime implementation class, so for an implementation
		// com.x.FooRepository the key is "cache.com.x.FooRepository.list.enabled".
		String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".list.enabled");
		isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningListDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Cache List==> key {} is open {}.", propertyKey, isCacheOpenning);
		}
		return isCacheOpenning;
	}

	/**
	 * 默认高速缓存列表开启功能
	 */
	boolean isCacheOpenningListDefault();

	/**
	 * 是否开启高速缓存列表功能
	 * 需要内部缓存名称{@link #getInternalCacheName()}不为空，且全局缓存已开启
	 */
	default boolean isCacheListOpenning() {
	    // The per-class property is consulted only after the name check and the global caching
	    // switch both pass; otherwise the result is false whatever the property says.
	    if (StringUtil.isBlank(getInternalCacheName())) {// 内部缓存名称为空则不开启
	        return false;
	    }
	
	    boolean isCacheOpenning = false;
	    // 全局缓存开启时才读取列表缓存配置
	    if (J2CacheUtil.isCaching()) {
	        isCacheOpenning = isCacheListOpenningInner();
	    }
	
	    return isCacheOpenning;
	}

	/**
	 * 是否启动elasticsearch列表功能，读取配置项 elasticsearch.{类名}.list.enabled，
	 * 未配置时采用 {@link #isElasticsearchOpenningListDefault()}
	 */
	default boolean isElasticsearchOpenningInner() {
		boolean isElasticsearchOpenning = false;

		// Same key scheme as the cache switch, e.g.
		// "elasticsearch.com.x.FooRepository.list.enabled", with
		// isElasticsearchOpenningListDefault() as the fallback.
		String propertyKey = StringUtil.build("elasticsearch", ".", getClass().getName(), ".list.enabled");
		isElasticsearchOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningListDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
		}

		return isElasticsearchOpenning;
	}

	/**
	 * 默认elasticsearch列表开启功能
	 */
	boolean isElasticsearchOpenningListDefault();

	/**
	 * ES是否打开功能
	 * 需要内部Index{@link #getInternalElasticsearchIndex()}或{@link #getElasticsearchType()}有一个不为空，
	 * 且全局elasticsearch开关已开启
	 */
	default boolean isElasticsearchOpenning() {
	    // Only when both index and type are blank does this return false straight away, without
	    // reading the global switch or any property; one non-blank value is enough to continue.
	    if (StringUtil.isBlank(getInternalElasticsearchIndex()) && StringUtil.isBlank(getElasticsearchType())) {
	        return false;
	    }
	
	    boolean isElasticsearchOpenning = false;
	    // 全局elasticsearch开启时才读取列表配置
	    if (ElasticsearchPropertyUtil.isElasticsearchEnabled()) {
	        isElasticsearchOpenning = isElasticsearchOpenningInner();
	    }
	
	    return isElasticsearchOpenning;
	}
	
	/**
	 * 指定方法是否启动elasticsearch，读取配置项 elasticsearch.{类名}.{方法}.enabled，
	 * 未配置时采用 {@link #isElasticsearchOpenningDefault()}
	 */
	default boolean isElasticsearchOpenningInner(String method) {
		boolean isElasticsearchOpenning = false;

		// The method name is inserted into the key, e.g. method "query" gives
		// "elasticsearch.com.x.FooRepository.query.enabled"; the fallback is the per-method
		// default, not the list default.
		String propertyKey = StringUtil.build("elasticsearch", ".", getClass().getName(), ".", method, ".enabled");
		isElasticsearchOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
		}

		return isElasticsearchOpenning;
	}
	
	/**
	 * 默认elasticsearch方法开启功能
	 */
	boolean isElasticsearchOpenningDefault();
	
	/**
	 * 指定方法的ES是否打开功能
	 * 需要内部Index{@link #getInternalElasticsearchIndex()}或{@link #getElasticsearchType()}有一个不为空，
	 * 且全局elasticsearch开关已开启
	 */
	default boolean isElasticsearchOpenning(String method) {
	    if (StringUtil.isBlank(getInternalElasticsearchIndex()) && StringUtil.isBlank(getElasticsearchType())) {
	        return false;
	    }
	
	    boolean isElasticsearchOpenning = false;
	    // 全局elasticsearch开启时才读取方法配置
	    if (ElasticsearchPropertyUtil.isElasticsearchEnabled()) {
	        isElasticsearchOpenning = isElasticsearchOpenningInner(method);
	    }
	
	    return isElasticsearchOpenning;
	}
	
	/**
	 * 是否跳过内部属性加载，默认不跳过
	 */
	default Boolean isSkipInternal() {
		return false;
	}
	
	/**
	 * 设置跳过内部属性加载
	 * @see #isSkipInternal()
	 */
	void setSkipInternal();
	
	/**
	 * 移除跳过内部属性加载的设置
	 * @see #isSkipInternal()
	 */
	void removeSkipInternal();
	
	/**
	 * 是否不需要关键字，默认true
	 */
	default Boolean isNonNeedKeyword() {
		return true;
	}
	
	/**
	 * 设置不需要关键字
	 * @see #isNonNeedKeyword()
	 */
	void setNonNeedKeyword();
	
	/**
	 * 移除不需要关键字的设置
	 * @see #isNonNeedKeyword()
	 */
	void removeNonNeedKeyword();

	/**
	 * 是否跳过缓存获取，默认获取则启用缓存
	 *
	 * @return 是否跳过缓存获取，默认获取则启用缓存
	 */
	default Boolean isSkipCache() {
		return false;
	}

	/**
	 * 设置跳过缓存获取
	 */
	void setSkipCache();

	/**
	 * 移除跳过缓存获取的设置
	 */
	void removeSkipCache();

	/**
	 * 是否用于更新，如果程序需要修改对象数据，则需要开启
	 * 
	 * @return 是否用于更新，默认是false
	 */
	default Boolean isForUpdate() {
		return false;
	}

	/**
	 * 设置用于更新
	 * @see #isForUpdate()
	 */
	void setForUpdate();

	/**
	 * 移除用于更新的设置
	 * @see #isForUpdate()
	 */
	void removeForUpdate();

	/**
	 * 是否构建内部属性，默认false
	 * 
	 * @see #buildInternal(List)
	 */
	default Boolean isBuildInternal() {
		return false;
	}

	/**
	 * 设置构建内部属性
	 * @see #isBuildInternal()
	 */
	void setBuildInternal();

	/**
	 * 移除构建内部属性的设置
	 * @see #isBuildInternal()
	 */
	void removeBuildInternal();


	/**
	 * 返回数据访问对象
	 */
	IQueryDao<PK, P> queryDao();

	P getCache(PK id, boolean useCache);

	/**
	 * 根据对象主键重新获取对象
	 *
	 * @see Domain#getRawCache(boolean)
	 */
	default P transferPo(P p) {
		if (BeanUtils.isEmpty(p)) {
			return null;
		}
		// The result comes from a fresh get by id, not from the passed object; an empty argument
		// yields null without a lookup.
		return get(p.getId());
	}

	/**
	 * 将查询结果转换为经过缓存处理的对象列表
	 *
	 * @see Domain#getRawCache(boolean)
	 */
	default List<P> transferPoList(List<P> list, QueryFilter queryFilter, Map<String, Object> originParams) {
		// A null batch key takes the blank-key path: cache keys are the bare ids and misses are
		// loaded with queryDao().findByIds.
		return transferPoList(null, list, queryFilter, originParams);
	}

	/**
	 * 将查询结果转换为经过缓存处理的对象列表：
	 * 优先从缓存获取，缓存未命中的记录从数据库加载并写入缓存
	 *
	 * @see Domain#getRawCache(boolean)
	 * @return 集合数据经过缓存处理的集合对象
	 */
	@SuppressWarnings("unchecked")
	default List<P> transferPoList(String batchCacheKey, List<P> list, QueryFilter queryFilter, Map<String, Object> originParams) {
		// Collections.emptyList() is immutable, so callers must not add to the result of an empty
		// input.
		if (BeanUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		// "." + null would give ".null", so a blank key resets both values; with key "dept" the
		// suffix is ".dept".
		String cacheKeySuffix = "." + batchCacheKey;
		if (StringUtil.isBlank(batchCacheKey)) {
			batchCacheKey = "";
			cacheKeySuffix = "";
		}
		Collection<String> keys = Lists.newArrayList();
		// 待删除的键值
		Set<String> pkIndexSet = Sets.newLinkedHashSet();
		int sz = list.size();
		for (int i = 0; i < sz; i++) {
			// The built string is cast to PK only to satisfy getPKString; with id 42 and batch key
			// "dept" the key is "42.dept", and with no batch key it is "42".
			String key = getPKString((PK) StringUtil.build(list.get(i).getId(), cacheKeySuffix));
			if (isDeleting(key)) {
				pkIndexSet.add(key);
			} else {
				keys.add(key);
			}
		}
		Map<String, CacheObject> cacheObjectMap = null;
		// When caching is skipped or off, cacheObjectMap stays null and every element is treated
		// as a miss and loaded from the data source.
		if (!isSkipCache() && isCacheOpenning()) {
			cacheObjectMap = getCache().get(getCacheName(), keys);
		}
		// For a PageList the given list is rewritten in place and returned as the same instance;
		// other lists go through the branch below that builds a new ArrayList.
		if (list instanceof PageList) {
			Map<PK, List<Integer>> pkIndexMap = new LinkedHashMap<PK, List<Integer>>();
			for (int i = 0; i < sz; i++) {
				P p = null;
				if (cacheObjectMap != null) {
					CacheObject cacheObject = cacheObjectMap.get(getPKString((PK) StringUtil.build(list.get(i).getId(), cacheKeySuffix)));
					if (cacheObject != null) {
						p = (P) cacheObject.getValue();
						if (p != null) {
							if (!p.getClass().equals(getPoClass())) {
								if (LOGGER.isWarnEnabled()) {
									LOGGER.warn("dist object[{}] is not match with the request object[{}]", p.getClass().getName(), getPoClass().getName());
								}
							} else {
								// With the update switch on, a cached instance is copied only when
								// isForUpdate() is true, so read-only callers share the cached
								// object; with the switch off every hit is copied.
								if (isForUpdateOpenning()) {
									if (isForUpdate()) {
										p = BeanCopier.copy(p);
									}
								} else {
									p = BeanCopier.copy(p);
								}
							}
						}
					}
				}
				// 缓存未命中的记录待从数据库加载
				if (p == null && BeanUtils.isNotEmpty(list.get(i)) && BeanUtils.isNotEmpty(list.get(i).getId())) {
					// The map keeps first-seen order for the batch query. A repeated id keeps every
					// index, so each of its slots is filled.
					pkIndexMap.computeIfAbsent(list.get(i).getId(), k -> new ArrayList<>()).add(i);
				}
				// Each slot now holds a cache hit or null; null slots are filled by the batch load
				// below or removed at the end.
				list.set(i, p);
			}
			if (BeanUtils.isNotEmpty(pkIndexMap)) {
				// Ids are listed once each in first-seen order, e.g. input [a, b, a] with only b
				// cached gives the single query id [a].
				List<PK> idsTemp = new ArrayList<>(pkIndexMap.keySet());
				List<P> ps = null;
				// A blank batch key loads by primary key through the data access object; otherwise
				// the subclass query for that key also gets the filter and original parameters.
				if (StringUtil.isBlank(batchCacheKey)) {
					ps = queryDao().findByIds(idsTemp);
				} else {
					ps = findBatchBySqlKey(batchCacheKey, idsTemp, queryFilter, originParams);
				}
				if (BeanUtils.isNotEmpty(ps)) {
					List<Pair<PK, P>> dataPairs = Lists.newArrayList();
					for (int idx = 0; idx < ps.size(); idx++) {// 高速缓存数据
						// Loaded rows are matched back to their slots by id. An id the query does
						// not return leaves its slots null.
						for (Integer slot : pkIndexMap.get(ps.get(idx).getId())) {
							list.set(slot, ps.get(idx));
						}
						// A loaded row is queued for caching only when caching is enabled and not
						// skipped, and TransactionHelper reports that its key is not transaction
						// data; the pair key carries the same suffix used for the lookup.
						if (!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString((PK) StringUtil.build(ps.get(idx).getId(), cacheKeySuffix)))) {
							dataPairs.add(Pair.of((PK) StringUtil.build(ps.get(idx).getId(), cacheKeySuffix), ps.get(idx)));
						}
					}
					if (BeanUtils.isNotEmpty(dataPairs)) {
						cachings(dataPairs);
					}
				}
			}
			// Internal loading runs before nulls are removed, so getInternal can receive null for
			// slots no source filled.
			loadInternalList(list);
			// Ids that neither the cache nor the query returned disappear here, so the result can
			// be shorter than the input.
			list.removeIf(Objects::isNull);
			return list;
		}

		// The input list is left untouched; result has the same size and order as the input until
		// nulls are removed.
		List<P> result = new ArrayList<P>();
		Map<PK, List<Integer>> pkIndexMap = new LinkedHashMap<PK, List<Integer>>();
		int index = 0;
		for (P p : list) {
			P po = null;
			if (cacheObjectMap != null) {
				CacheObject cacheObject = cacheObjectMap.get(getPKString((PK) StringUtil.build(p.getId(), cacheKeySuffix)));
				if (cacheObject != null) {
					po = (P) cacheObject.getValue();
					if (po != null) {
						if (!po.getClass().equals(getPoClass())) {
							if (LOGGER.isWarnEnabled()) {
								LOGGER.warn("dist object[{}] is not match with the request object[{}]", po.getClass().getName(), getPoClass().getName());
							}
						} else {
							// 按更新开关决定是否拷贝缓存对象
							if (isForUpdateOpenning()) {
								if (isForUpdate()) {
									po = BeanCopier.copy(po);
								}
							} else {
								po = BeanCopier.copy(po);
							}
						}
					}
				}
			}

			if (po == null && BeanUtils.isNotEmpty(p) && BeanUtils.isNotEmpty(p.getId())) {// 缓存未命中的记录待从数据库加载
				pkIndexMap.computeIfAbsent(p.getId(), k -> new ArrayList<>()).add(index);
			}
			result.add(po);
			index++;
		}
		if (BeanUtils.isNotEmpty(pkIndexMap)) {
			List<PK> idsTemp = new ArrayList<>(pkIndexMap.keySet());
			List<P> ps = null;
			if (StringUtil.isBlank(batchCacheKey)) {
				ps = queryDao().findByIds(idsTemp);
			} else {
				ps = findBatchBySqlKey(batchCacheKey, idsTemp, queryFilter, originParams);
			}
			if (BeanUtils.isNotEmpty(ps)) {
				List<Pair<PK, P>> dataPairs = Lists.newArrayList();
				for (int idx = 0; idx < ps.size(); idx++) {// 高速缓存数据
					P po = ps.get(idx);
					// Loaded rows follow the same copy rule as cache hits, while the uncopied row
					// from ps is what goes into the cache pairs.
					if (po != null) {
						if (isForUpdateOpenning()) {
							if (isForUpdate()) {
								po = BeanCopier.copy(po);
							}
						} else {
							po = BeanCopier.copy(po);
						}
					}
					// With input [a, b, a] and b cached, pkIndexMap is {a=[0, 2]}, so the one
					// loaded row for a fills slots 0 and 2.
					for (Integer slot : pkIndexMap.get(ps.get(idx).getId())) {
						result.set(slot, po);
					}
					if (!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString((PK) StringUtil.build(ps.get(idx).getId(), cacheKeySuffix)))) {
						dataPairs.add(Pair.of((PK) StringUtil.build(ps.get(idx).getId(), cacheKeySuffix), ps.get(idx)));
					}
				}
				if (BeanUtils.isNotEmpty(dataPairs)) {
					cachings(dataPairs);
				}
			}
		}
		// As in the PageList branch, internal properties are loaded on the full result, including
		// any null slots, before those are removed.
		loadInternalList(result);
		result.removeIf(Objects::isNull);
		return result;
	}

	List<P> findBatchBySqlKey(String batchCacheKey, List<PK> ids, QueryFilter queryFilter, Map<String, Object> originParams);

	/**
	 * 加载列表中对象的内部属性
	 */
	default void loadInternalList(List<P> list) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// 未跳过,则进行字段内部属性相关类构建
		if (!isSkipInternal()) {
			// getInternal runs per element unless skipping is set; buildInternal is still called
			// either way and checks its own flag.
			for (P p : list) {
				getInternal(p);
			}
		}
		// 构建列表的内部属性
		buildInternal(list);
	}

	/**
	 * 构建列表的内部属性，未开启构建时直接返回
	 * 
	 * @see #isBuildInternal()
	 */
	default void buildInternal(List<P> list) {
		// Beyond this flag check the default does nothing; list-level building comes only from an
		// overriding implementation.
		if(!isBuildInternal()) {
			return;
		}
	}

	/**
	 * 获取单个对象的内部属性，默认不做处理，由实现类覆写
	 * 
	 * @param p
	 */
	default void getInternal(P p) {
	}

	/**
	 * 统计所有条目
	 */
	Integer countAll();

	/**
	 * 根据主键查询数据列表
	 */
	List<P> findByIds(List<PK> ids);

	/**
	 * 根据记录主键获取记录
	 */
	P get(PK id);

	/**
	 * 查询所有记录
	 */
	List<P> findAll();

	/**
	 * 分页查询
	 */
	List<P> findPaged(Page page);

	List<P> queryAll();

	List<P> countExists(QueryFilter queryFilter);

	List<P> query(QueryFilter queryFilter);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param queryFilter
	 */
	List<P> queryByKey(String keyName, String keyValue, QueryFilter queryFilter);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param queryFilter
	 * @param skipCache
	 */
	List<P> queryByKey(String keyName, String keyValue, QueryFilter queryFilter, boolean skipCache);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param value
	 *            查询对象
	 */
	List<P> findByKey(String keyName, String keyValue, Object value);

	List<P> findPaged(String page, Page pageable);

	List<P> query(String page, QueryFilter queryFilter);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param page
	 * @param queryFilter
	 */
	List<P> queryByKey(String keyName, String keyValue, String page, QueryFilter queryFilter);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param page
	 * @param queryFilter
	 * @param skipCache
	 */
	List<P> queryByKey(String keyName, String keyValue, String page, QueryFilter queryFilter, boolean skipCache);

	/**
	 * 根据键查询
	 * 
	 * @param keyName
	 * @param keyValue
	 * @param page
	 * @param value
	 *            查询对象
	 */
	List<P> findByKey(String keyName, String keyValue, String page, Object value);

	List<P> find();
	
}
