/*
 * Serves reads of PO entities for concrete repositories, picking one source per call: the
 * Elasticsearch repository when isElasticsearchOpenning allows it for the named operation, the
 * J2Cache channel when caching is on, and the query DAO otherwise. Cached list reads first ask the
 * DAO for id rows and then resolve them through transferPoList, while findByIdsInner2 merges cache
 * hits and database rows in id order. Per-thread switches held in TransmittableThreadLocal fields
 * change how reads behave, and each set call must be matched by its remove call so the flag does
 * not carry into later work on the same thread. A pair of helpers also turns a flat list of
 * TreeType entities into a tree by depth.
 */
package com.lc.ibps.base.framework.repository;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.google.common.collect.Lists;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.framework.AbstractBase;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * PK is the id type, P the persistence object stored in cache and index, and D the domain type
 * bound to it; subclasses supply the DAO through getQueryDao.
 */
public abstract class AbstractRepository<PK extends Serializable, P extends PO<PK> ,D extends Domain<PK, P>> extends AbstractBase<PK, P> implements IRepository<PK, P,D> {

	private static final Logger logger = LoggerFactory.getLogger(AbstractRepository.class);

	/**
	 * Filled lazily by getCache(), so reads go through that accessor rather than this field.
	 */
	private CacheChannel cache;

	/**
	 * Each flag is on while its thread-local holds a non-blank string. TransmittableThreadLocal
	 * also hands the value to tasks submitted through TTL-wrapped executors, so a flag set before
	 * handing off work still applies there.
	 */
	private ThreadLocal<String> internal = new TransmittableThreadLocal<String>();
	private ThreadLocal<String> skipCache = new TransmittableThreadLocal<String>();
	private ThreadLocal<String> asyncCache = new TransmittableThreadLocal<String>();
	private ThreadLocal<String> buildInternal = new TransmittableThreadLocal<String>();
	private ThreadLocal<String> forUpdate = new TransmittableThreadLocal<String>();
	private ThreadLocal<String> nonNeedKeyword = new TransmittableThreadLocal<String>();

	/**
	 * Defaults to false when the property is absent; the two Elasticsearch switches below behave
	 * the same way.
	 */
	@Value("${cache.default.list.enabled:false}")
	private boolean cacheOpenningListDefault;

	@Value("${elasticsearch.default.enabled:false}")
	private boolean elasticsearchOpenningDefault;

	@Value("${elasticsearch.default.list.enabled:false}")
	private boolean elasticsearchOpenningListDefault;

	/**
	 * Optional bean. Methods that call it directly without first checking isElasticsearchOpenning,
	 * such as createFieldAttributeSetting, getIdAttribute and getIdField, need it to be present.
	 */
	private IbpsElasticsearchRepository ibpsElasticsearchRepository;

	private IQueryFilterCreateService queryFilterCreateService;

	private DisruptorEngine disruptorEngine;

	/**
	 * required = false lets the context start without a DisruptorEngine, in which case
	 * getDisruptorEngine returns null.
	 */
	@Autowired(required = false)
	public void setDisruptorEngine(DisruptorEngine disruptorEngine) {
		this.disruptorEngine = disruptorEngine;
	}

	@Override
	public DisruptorEngine getDisruptorEngine() {
		return disruptorEngine;
	}

	@Autowired(required = false)
	public void setIbpsElasticsearchRepository(IbpsElasticsearchRepository ibpsElasticsearchRepository) {
		this.ibpsElasticsearchRepository = ibpsElasticsearchRepository;
	}

	@Autowired
	public void setQueryFilterCreateService(IQueryFilterCreateService queryFilterCreateService) {
		this.queryFilterCreateService = queryFilterCreateService;
	}

	@Override
	public boolean isCacheOpenningListDefault() {
		return cacheOpenningListDefault;
	}

	@Override
	public boolean isElasticsearchOpenningDefault() {
		return elasticsearchOpenningDefault;
	}

	@Override
	public boolean isElasticsearchOpenningListDefault() {
		return elasticsearchOpenningListDefault;
	}

	@Override
	public CacheChannel getCache() {
		// The channel is fetched from J2CacheUtil on first use and then reused.
		if (BeanUtils.isEmpty(cache)) {
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}

	public MapBuilder b() {
		return new MapBuilder();
	}

	/**
	 * 是否是库脚本类型（是否需要关键字转义）
	 *
	 */
	@Override
	public Boolean isNonNeedKeyword() {
		// Only presence is tested, so the "0" stored by setNonNeedKeyword just marks the flag as
		// set. Its negation is passed to every Elasticsearch call in this class.
		return StringUtil.isNotBlank(nonNeedKeyword.get());
	}

	@Override
	public void setNonNeedKeyword() {
		// Each set/remove pair below follows the same pattern: set stores "0", and remove clears
		// the thread's value so the matching is… check returns false again.
		nonNeedKeyword.set("0");
	}

	@Override
	public void removeNonNeedKeyword() {
		nonNeedKeyword.remove();
	}

	@Override
	public Boolean isSkipInternal() {
		return StringUtil.isNotBlank(internal.get());
	}

	@Override
	public void setSkipInternal() {
		internal.set("0");
	}

	@Override
	public void removeSkipInternal() {
		internal.remove();
	}

	@Override
	public Boolean isSkipCache() {
		return StringUtil.isNotBlank(skipCache.get());
	}

	@Override
	public void setSkipCache() {
		skipCache.set("0");
	}

	@Override
	public void removeSkipCache() {
		skipCache.remove();
	}

	@Override
	public Boolean isAsyncCache() {
		return StringUtil.isNotBlank(asyncCache.get());
	}

	@Override
	public void setAsyncCache() {
		asyncCache.set("0");
	}

	@Override
	public void removeAsyncCache() {
		asyncCache.remove();
	}

	@Override
	public Boolean isForUpdate() {
		return StringUtil.isNotBlank(forUpdate.get());
	}

	@Override
	public void setForUpdate() {
		forUpdate.set("0");
	}

	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	@Override
	public Boolean isBuildInternal() {
		return StringUtil.isNotBlank(buildInternal.get());
	}

	@Override
	public void setBuildInternal() {
		buildInternal.set("0");
	}

	@Override
	public void removeBuildInternal() {
		buildInternal.remove();
	}

	@Override
	public Map<String, String> createFieldAttributeSetting() {
		return ibpsElasticsearchRepository.createFieldAttributeSetting(getPoClass());
	}

	@Override
	public Integer countAll() {
		return getQueryDao().countAll();
	}

	/**
	 * 获得所有的实体类。
	 *
	 */
	@Override
	public List<P> findAll() {
		// The Elasticsearch branch gets priority over the cache and DAO paths whenever it is
		// enabled for the given operation name.
		if (isElasticsearchOpenning("findAll")) {
			return ibpsElasticsearchRepository.findAll(getElasticsearchIndex(), getElasticsearchType(), getPoClass(), createFieldAttributeSetting(),
					"findAll", !isNonNeedKeyword());
		}

		return getQueryDao().findAll();
	}

	@Override
	public List<P> findPaged(Page page) {
		return findPaged(null, page);
	}

	@Override
	public List<P> findPaged(String batchCacheKey, Page page) {
		if (isElasticsearchOpenning("findPaged")) {
			return ibpsElasticsearchRepository.findPaged(getElasticsearchIndex(), getElasticsearchType(), page, getPoClass(), createFieldAttributeSetting(),
					"findPaged", !isNonNeedKeyword());
		}

		// With caching on, only id rows are read for the page; transferPoList turns them into full
		// entities, batching through batchCacheKey when one is given.
		if (isCacheOpenning()) {
			List<P> ids = getQueryDao().findIdsPaged(null, page);
			List<P> datas = transferPoList(batchCacheKey, ids, null, null);
			// A null or empty result becomes an immutable empty list, so callers must not add to
			// it.
			if (BeanUtils.isEmpty(datas)) return Collections.emptyList();
			return datas;
		}

		List<P> result = getQueryDao().findPaged(page);
		loadInternalList(result);
		if (BeanUtils.isEmpty(result)) return Collections.emptyList();
		return result;
	}

	/**
	 * 根据主键ID找到对应的实体。
	 *
	 */
	@Override
	public List<P> findByIds(List<PK> ids) {
		if (isElasticsearchOpenning("findByIds")) {
			return ibpsElasticsearchRepository.findByIds(getElasticsearchIndex(), getElasticsearchType(), ids, getPoClass(), createFieldAttributeSetting(),
					"findByIds", !isNonNeedKeyword());
		}

		// The cache path runs only when caching is on and the caller has not set the skip-cache
		// flag for this thread.
		if (!isSkipCache() && isCacheOpenning()) return findByIdsInner2(null, ids); // 二级缓存

		return findByIdsInner(ids); // 全部从数据库取的
	}

	/**
	 * 获取数据内部方法
	 *
	 * @param ids
	 * @return
	 */
	protected List<P> findByIdsInner(List<PK> ids) {
		return getQueryDao().findByIds(ids);
	}

	/**
	 * 获取数据内部方法（二级缓存）
	 *
	 * @param batchCacheKey
	 * @param ids
	 * @return
	 */
	protected List<P> findByIdsInner2(String batchCacheKey, List<PK> ids) {
		List<P> datas = new ArrayList<>(); // 返回的结果（缓存、数据库一起）
		Map<PK, Integer> pkIndexMap = new LinkedHashMap<>(); // 缓存中不存在的pkId（之后根据这些id去数据库取）

		int index = 0;
		List<String> keys = Lists.newArrayList();
		for (PK pk : ids) {
		    keys.add(getPKString(pk));
		}
		// All keys are fetched in one batch call, and keys is indexed in step with ids.
		Map<String, CacheObject> cacheObjectMap = getCache().get(getCacheName(), keys);

		for (PK pk : ids) {
			String cacheKey = keys.get(index);
			// A cache miss still leaves a null placeholder in datas at this position, so later
			// database rows can be written back into the same slot and the caller's id order is
			// kept. The cache's map leaves a missed key out.
			CacheObject cached = cacheObjectMap.get(cacheKey);
			P p = cached == null ? null : (P) cached.getValue();
		    if (p == null) {
			    pkIndexMap.put(pk, index);
		    }
		    datas.add(p);
		    index++;
		}

		// Only ids that missed the cache go to the database, in one query. With no batchCacheKey
		// this uses the DAO's findByIds; otherwise it uses the named SQL through
		// findBatchBySqlKey.
		if (BeanUtils.isNotEmpty(pkIndexMap)) {
			List<PK> idsTemp = new ArrayList<PK>(pkIndexMap.keySet());
			List<P> ps = null;
			if (StringUtil.isBlank(batchCacheKey)) {
				ps = queryDao().findByIds(idsTemp);
			}else {
				ps = findBatchBySqlKey(batchCacheKey, idsTemp, null, null);
			}

			if (BeanUtils.isNotEmpty(ps)) {
				List<Pair<PK , P>> dataPairs = Lists.newArrayList();
				for (int idx = 0; idx < ps.size(); idx++) {
					// Each database row is placed back at its id's original position. For example,
					// ids [a,b,c] with only b cached give pkIndexMap {a:0, c:2}, and the rows for
					// a and c fill slots 0 and 2.
					datas.set(pkIndexMap.get(ps.get(idx).getId()), ps.get(idx));
					// A row is cached only if caching still applies and its key is not flagged by
					// TransactionHelper as data belonging to a transaction. This keeps rows from
					// an unfinished transaction out of the shared cache.
					if (!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(ps.get(idx).getId()))) {
						dataPairs.add(Pair.of(ps.get(idx).getId(),ps.get(idx)));
					}
				}
				// All eligible rows are written with one cachings call rather than one write per
				// row.
				if (BeanUtils.isNotEmpty(dataPairs)) {
				    cachings(dataPairs);
				}
			}
		}

		loadInternalList(datas);
		// Slots for ids found in neither the cache nor the database stay null until here, so the
		// returned list can be shorter than ids.
		datas.removeIf(Objects::isNull);
		return datas;
	}

	@Override
	public void buildInternal(List<P> list) {
		// Does nothing unless setBuildInternal was called on this thread; the skip-internal flag
		// is then checked per element.
		if (!isBuildInternal()) return;
		buildInternalList(list);
	}

	protected void buildInternalList(List<P> list) {
		for (P p : list) {
			if (!isSkipInternal()) getInternal(p);
		}
	}

	@Override
	public String getIdAttribute() {
		// Uses the first entry of the id mapping and returns its value (the attribute name), or
		// "id" when the mapping is empty; getIdField returns the key of the same entry, or "id_".
		Map<String, String> idFieldAttributeSetting = ibpsElasticsearchRepository.createIdFieldAttributeSetting(getPoClass());
		Set<Map.Entry<String, String>> entries = idFieldAttributeSetting.entrySet();
		String idField = "id";
		Iterator<Map.Entry<String, String>> iterator = entries.iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			idField = entry.getValue();
		}
		return idField;
	}

	@Override
	public String getIdField() {
		Map<String, String> idFieldAttributeSetting = ibpsElasticsearchRepository.createIdFieldAttributeSetting(getPoClass());
		Set<Map.Entry<String, String>> entries = idFieldAttributeSetting.entrySet();
		String idField = "id_";
		Iterator<Map.Entry<String, String>> iterator = entries.iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			idField = entry.getKey();
		}
		return idField;
	}

	/**
	 * 获得
	 *
	 */
	@Override
	public P get(PK id) {
		// In Elasticsearch mode the lookup becomes an equality filter on the id field, and only
		// the first hit is returned.
		if (isElasticsearchOpenning("get")) {
			QueryFilter queryFilter = queryFilterCreateService.createDefaultFilter();
			queryFilter.addFilterWithRealValue(getIdField() , id , id , QueryOP.EQUAL);
			List<P> datas = ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(),
					"get", !isNonNeedKeyword());
			return BeanUtils.isEmpty(datas) ? null : datas.get(0);
		}


		// A cache hit already has internal data loaded and the copy rule applied, so it is
		// returned at once.
		P p = getCache(id, false);
		if (BeanUtils.isNotEmpty(p)) return p;

		// On a miss the DAO is read, and internal data is loaded before caching so the cached
		// instance includes it.
		p = getQueryDao().get(id);
		if (!isSkipInternal()) getInternal(p);

		// The row is cached only if it is not transaction data. The caller then gets
		// BeanCopier.copy(p) rather than the instance handed to caching. The one exception: when
		// for-update handling is enabled and this thread has not set the for-update flag, the same
		// instance is returned.
		if (!isSkipCache() && isCacheOpenning()) {
			if (TransactionHelper.isNotTransactionData(getCacheName(), getPKString(id))) {
				caching(id, p);
				if (isForUpdateOpenning()) {
					if (isForUpdate()) return p == null ? null : BeanCopier.copy(p);
					return p;
				}
				return p == null ? null : BeanCopier.copy(p);
			}
		}
		// Reached when caching is off or the key is transaction data; then a copy is made only if
		// caching is on and the for-update flag is set.
		if (!isSkipCache() && isCacheOpenning() && isForUpdate()) return p == null ? null : BeanCopier.copy(p);
		return p;
	}

	@Override
	public P getCache(PK id, boolean skipInternal) {
		String key = getPKString(id);
		// A key marked as being deleted, or one tied to transaction data, is treated as a miss,
		// which makes get() fall back to the database.
		if (!isSkipCache() && isCacheOpenning() && !isDeleting(key) && TransactionHelper.isNotTransactionData(getCacheName(), key)) {
			if (logger.isTraceEnabled()) {
				logger.trace("<==Caching==> Getting <{}> data from cache...", id);
			}
			// isCacheNullObject() is passed through to the channel's get, so that setting controls
			// how misses for absent rows are treated.
			CacheObject cacheObject = getCache().get(getCacheName(), key, isCacheNullObject());
			P p = (P) cacheObject.getValue();
			if (p != null) {
				if (logger.isTraceEnabled()) {
					logger.trace("<==Caching==> Return <{}> data from cache level <{}> of po {}.", id, cacheObject.getLevel(), p);
				}
				// A cached value of a different class is logged and treated as a miss, so this
				// method returns null for it.
				if (p.getClass().equals(getPoClass())) {
					if (!isSkipInternal() && !skipInternal) getInternal(p);
					// Same copy rule as get(): the cached instance itself is returned only when
					// for-update handling is enabled and this thread's for-update flag is not set.
					if (isForUpdateOpenning()) {
						if (isForUpdate()) return BeanCopier.copy(p);
						return p;
					}
					return BeanCopier.copy(p);
				} else {
					if (LOGGER.isWarnEnabled()) {
						LOGGER.warn("dist object[{}] is not match with the request object[{}]", p.getClass().getName(), getPoClass().getName());
					}
				}
			}
		}
		return null;
	}

	@Override
	public List<P> queryAll() {
		return getQueryDao().queryAll();
	}

	@Override
	public List<P> countExists(QueryFilter queryFilter) {
		// Changes the caller's filter to fetch at most one row on the first page, so a non-empty
		// result means a match exists.
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne(); // 分页且limit偏移量为零
		return getQueryDao().queryByQueryFilter("countExists", queryFilter);
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		return query(null, queryFilter);
	}

	@Override
	public List<P> query(String batchCacheKey, QueryFilter queryFilter) {
		if (isElasticsearchOpenning("query")) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(),
					"query", !isNonNeedKeyword());
		}

		// List caching also requires isCacheListOpenning, unlike findPaged, which checks only
		// isCacheOpenning.
		if (!isSkipCache() && isCacheOpenning() && isCacheListOpenning()) {
			List<P> result =  getQueryDao().queryIdsByQueryFilter(queryFilter);
			return transferPoList(batchCacheKey, result, queryFilter, null);
		}
		List<P> result = getQueryDao().queryByQueryFilter(queryFilter);
		loadInternalList(result);
		return emptyIfNull(queryFilter, result);
	}

	/**
	 * 根据查询条件获得实体。
	 *
	 */
	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter) {
		return queryByKey(originSqlKey, cacheSqlKey, null, queryFilter);
	}

	/**
	 * 根据查询条件获得实体。
	 * @param originSqlKey 原始sqlkey
	 * @param cacheSqlKey 需要缓存的sqlkey
	 * @param batchCacheKey 需要二级缓存的sqlkey
	 * @param queryFilter
	 * @return
	 */
	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, String batchCacheKey, QueryFilter queryFilter) {
		if (isElasticsearchOpenning(originSqlKey)) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(),
					originSqlKey, !isNonNeedKeyword());
		}

		if (!isSkipCache() && isCacheOpenning() && isCacheListOpenning()) {
			// Without a cache SQL key the id-then-resolve path cannot run, so this falls back to
			// the original SQL with internal loading.
			if (StringUtil.isBlank(cacheSqlKey)) {
				logger.warn("Cache Sql Key is null.");
				List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
				loadInternalList(result);
				if (BeanUtils.isEmpty(result)) return Collections.emptyList();
				return result;
			}
			List<P> result = getQueryDao().queryByQueryFilter(cacheSqlKey, queryFilter);
			List<P> datas = transferPoList(batchCacheKey, result, queryFilter, null);
			if (BeanUtils.isEmpty(datas)) return Collections.emptyList();
			return datas;
		}
		List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
		loadInternalList(result);
		return emptyIfNull(queryFilter, result);
	}

	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter, boolean isSkipInternal) {
		return queryByKey(originSqlKey, cacheSqlKey, null, queryFilter, isSkipInternal);
	}

	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, String batchCacheKey, QueryFilter queryFilter, boolean isSkipInternal) {
		if (isElasticsearchOpenning(originSqlKey)) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(),
					originSqlKey, !isNonNeedKeyword());
		}

		if (!isSkipCache() && isCacheOpenning() && isCacheListOpenning()) {
			if (StringUtil.isBlank(cacheSqlKey)) {
				logger.warn("Cache Sql Key is null.");
				List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
				loadInternalList(result);
				if (BeanUtils.isEmpty(result)) return Collections.emptyList();
				return result;
			}
			List<P> result = getQueryDao().queryByQueryFilter(cacheSqlKey, queryFilter);
			// With the skip flag set, the rows from cacheSqlKey are returned as they are, without
			// being resolved through transferPoList.
			if (isSkipInternal) return result;

			List<P> datas = transferPoList(batchCacheKey, result, queryFilter, null);
			if (BeanUtils.isEmpty(datas)) return Collections.emptyList();
			return datas;
		}
		List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
		if (isSkipInternal) return emptyIfNull(queryFilter, result);
		loadInternalList(result);
		return emptyIfNull(queryFilter, result);
	}

	/**
	 * A null DAO result becomes an empty PageList. If the filter has a page, its number and size
	 * are kept with a total of 0; for example, page 3 of size 20 gives PageResult(3, 20, 0).
	 * queryFilter must be non-null in that case.
	 */
	private List<P> emptyIfNull(QueryFilter queryFilter, List<P> result) {
		if (result == null) {
			if (queryFilter.getPage() == null) {
				return new PageList<P>();
			}
			return new PageList<P>(new PageResult(queryFilter.getPage().getPageNo(), queryFilter.getPage().getPageSize(), 0));
		}
		return result;
	}

	/**
	 * 根据查询条件获得实体。
	 *
	 */
	@Override
	public List<P> findByKey(String originSqlKey, String cacheSqlKey, Object param) {
		return findByKey(originSqlKey, cacheSqlKey, null, param);
	}

	/**
	 * 根据查询条件获得实体。
	 *
	 */
	@Override
	public List<P> findByKey(String originSqlKey, String cacheSqlKey, String batchCacheKey, Object param) {
		// There is no Elasticsearch branch here; param goes straight to the DAO under whichever
		// SQL key is chosen.
		if (!isSkipCache() && isCacheOpenning() && isCacheListOpenning()) {
			if (StringUtil.isBlank(cacheSqlKey)) {
				logger.warn("Cache Sql Key is null.");
				List<P> result = getQueryDao().findByKey(originSqlKey, param);
				loadInternalList(result);
				if (BeanUtils.isEmpty(result)) return Collections.emptyList();
				return result;
			}
			List<P> result = getQueryDao().findByKey(cacheSqlKey, param);
			List<P> datas = transferPoList(batchCacheKey, result, null, null);
			if (BeanUtils.isEmpty(datas)) return Collections.emptyList();
			return datas;
		}
		List<P> result = getQueryDao().findByKey(originSqlKey, param);
		loadInternalList(result);
		if (BeanUtils.isEmpty(result)) return Collections.emptyList();
		return result;
	}

	@Override
	public List<P> find() {
		return findAll();
	}

	@Override
	public IQueryDao<PK, P> queryDao() {
		return getQueryDao();
	}

	@Override
	public List<P> findBatchBySqlKey(String batchCacheKey, List<PK> ids, QueryFilter queryFilter, Map<String, Object> originParams) {
		// Starts from a fresh default filter and copies only field logic, origin params and sort
		// order from the caller's filter. The page is left out, so the batch is not paged.
		QueryFilter batchQueryFilter = queryFilterCreateService.createDefaultFilter();
		if (Objects.nonNull(queryFilter)) {
			batchQueryFilter.setFieldLogic(queryFilter.getFieldLogic());
			batchQueryFilter.setOriginParams(queryFilter.getOriginParams());
			batchQueryFilter.setFieldSortList(queryFilter.getFieldSortList());
		}
		if (Objects.nonNull(originParams)) {
			batchQueryFilter.addParamsFilter(originParams);
		}
		// The id list goes in as the "ids" parameter for the named SQL, and clearing the page
		// makes sure every id is fetched in one query.
		batchQueryFilter.addParamsFilter("pageNoCountKey", "0");
		batchQueryFilter.addParamsFilter("ids", ids);
		batchQueryFilter.setPage(null);

		return queryDao().queryByQueryFilter(batchCacheKey, batchQueryFilter);
	}


	protected abstract IQueryDao<PK, P> getQueryDao();

	/**
	 * 将实体列表转换成为树形结构
	 *
	 * @param pos
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<P> convertToTree(List<P> pos) {
		// If any element is not a TreeType, getMaxDepth returns 0 and no depth pass runs, so the
		// result is an empty list.
		return convertToTree(pos, getMaxDepth(pos));
	}

	/**
	 * 将实体列表转换成为树形结构
	 *
	 * @param pos
	 * @param maxDepth
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<P> convertToTree(List<P> pos, Integer maxDepth) {
		List<P> tree = new ArrayList<P>();
		List<P> tempList = new ArrayList<P>();
		// One pass per depth level from 1 to maxDepth. For example, A(depth 1), B(depth 2, parent
		// A) and C(depth 3, parent B) give maxDepth 3: pass 1 makes A a root, pass 2 adds B under
		// A, and pass 3 adds C under B, returning [A].
		for (int i = 1; i <= maxDepth; i++) {
			for (P po : pos) {
				// Stops the current pass at the first element that is not a TreeType, skipping all
				// elements after it.
				if (!(po instanceof TreeType)) {
					break;
				}
				TreeType<?> tPo = (TreeType<?>) po;
				if (tPo.getDepth().intValue() != i) {
					continue;
				}
				// Depth-1 nodes become roots and are also remembered in tempList as possible
				// parents for the next level.
				if (i == 1) {
					tree.add(po);
					tempList.add(po);
				} else {
					P tempPo = null;
					for (P inPo : tempList) {
						TreeType<P> tInPo = (TreeType<P>) inPo;
						// A parent must be at exactly the previous depth and already attached. A
						// node whose parent was never attached is dropped, along with everything
						// below it.
						if (tInPo.getDepth().intValue() == i - 1 && tPo.getParentId().equals(tInPo.getId())) {
							tInPo.addSub((P) po);
							tempPo = (P) po;
						}
					}
					// Only nodes that were attached are recorded as possible parents for the next
					// pass.
					if (tempPo != null) {
						tempList.add(tempPo);
					}
				}
			}
		}
		return tree;
	}

	/**
	 * 获取树形结构的最大深度
	 *
	 * @param pos
	 * @return
	 */
	protected Integer getMaxDepth(List<P> pos) {
		// Starts at 1, so an empty list yields 1, and convertToTree then runs one pass that finds
		// nothing.
		Integer maxDepth = 1;
		for (int i = 0; i < pos.size(); i++) {
			P po = pos.get(i);
			if (!(po instanceof TreeType)) {
				// Returns 0 as soon as any element is not a TreeType, which makes convertToTree
				// return an empty list.
				maxDepth = 0;
				break;
			}

			TreeType<?> treeType = (TreeType<?>) po;
			if (treeType.getDepth().intValue() > maxDepth.intValue()) {
				maxDepth = treeType.getDepth();
			}
		}
		return maxDepth;
	}
}
