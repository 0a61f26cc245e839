/*
 * Provides default cache and search-index behaviour for a persistence component whose records of
 * type P are keyed by PK, on top of a J2Cache CacheChannel. Whether caching is on is worked out
 * per implementing class from application properties, which fall back to abstract defaults, and
 * only while the global J2Cache switch is on and an internal cache name is set. Cache keys come
 * from getPKString, which joins the tenant id, an optional namespace, an optional internal type
 * and the key. caching and cachings write either directly or through a Disruptor event when async
 * caching is on. Eviction removes keys, sets a marker in the "ibps.deleting" region that
 * isDeleting checks, then clears prefix keys and possibly the short-key region.
 */
package com.lc.ibps.base.framework;

import cn.hutool.core.util.RandomUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.model.CacheModel;
import com.lc.ibps.base.framework.model.CachesModel;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.oschina.j2cache.CacheChannel;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：基础接口定义
 * </pre>
 */
public interface IBase<PK extends Serializable, P extends PO<PK>> {

	/**
	 * Interface fields are implicitly static and final, so every implementation logs through this
	 * one logger named after IBase.
	 */
	Logger LOGGER = LoggerFactory.getLogger(IBase.class);

	/**
	 * 获取缓存对象。
	 *
	 * @return
	 * 		缓存对象。
	 */
	CacheChannel getCache();
	
	/**
	 * <pre>
	 * 获取异步缓存。
	 * 
	 * </pre>
	 * @return
	 */
	default Boolean isAsyncCache(){
		// Async is off by default, and setAsyncCache/removeAsyncCache do nothing here, so an
		// implementation must override all three for caching and cachings to take the Disruptor
		// path.
		return false;
	}
	
	/**
	 * 使用异步缓存
	 */
	default void setAsyncCache(){}
	
	/**
	 * 不使用异步缓存
	 */
	default void removeAsyncCache(){}
	
	/**
	 * <pre>
	 * 获取disruptor引擎。 （设置为异步缓存时需要从本方法获取实现）
	 * </pre>
	 * 
	 */
	default DisruptorEngine getDisruptorEngine(){
		// With no engine, the async path logs a warning and writes the cache synchronously
		// instead.
		return null;
	}
	
	/**
	 * 是否启用短键
	 *
	 * @return
	 */
	boolean isShortCachable();
	
	/**
	 * 是否在短Key变化时清空
	 * @return
	 */
	boolean isShortClearable();
	
	default boolean isShortCacheOpenningInner(){
		boolean isShortCacheOpenning = false;
		// getClass() is the runtime class, so for an implementation com.x.FooRepo the key is
		// "cache.com.x.FooRepo.short.enabled".
		String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".short.enabled");
		isShortCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isShortCacheOpenningDefault());
		if(LOGGER.isTraceEnabled()) LOGGER.trace("<==Cache Object==> key {} is open {}.", propertyKey, isShortCacheOpenning);
		return isShortCacheOpenning;
	}
	
	boolean isShortCacheOpenningDefault();
	
	/**
	 * 短Key缓存是否开启
	 *
	 * @return
	 */
	default boolean isShortCacheOpenning(){
		// A blank internal cache name turns short-key caching off whatever the properties say.
		if(StringUtil.isBlank(getInternalCacheName())) return false;
		boolean isShortCacheOpenning = false;
		if(J2CacheUtil.isCaching()){
			isShortCacheOpenning = isShortCacheOpenningInner();
		}
		// The implementation flag and the property must both be true.
		return isShortCachable() && isShortCacheOpenning;
	}
	
	default boolean isCacheOpenningInner(){
		boolean isCacheOpenning = false;
		// Key form is "cache.<runtime class name>.enabled", with isCacheOpenningDefault() as the
		// fallback.
		String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".enabled");
		isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault());
		if(LOGGER.isTraceEnabled()) LOGGER.trace("<==Cache Object==> key {} is open {}.", propertyKey, isCacheOpenning);
		return isCacheOpenning;
	}

	
	boolean isCacheOpenningDefault();
	
	/**
	 * 缓存是否开启
	 *
	 * @return
	 */
	default boolean isCacheOpenning(){
		// getInternalCacheName() returns null unless overridden, so caching stays off for
		// implementations that do not name a cache.
		if(StringUtil.isBlank(getInternalCacheName())) return false;
		boolean isCacheOpenning = false;
		if(J2CacheUtil.isCaching()){
			isCacheOpenning = isCacheOpenningInner();
		}
		return isCacheOpenning;
	}

	default boolean isCacheNullObjectInner(){
		boolean isCacheNullObject = false;
		// Key form is "cache.<runtime class name>.null-object".
		String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".null-object");
		isCacheNullObject = AppUtil.getProperty(propertyKey, Boolean.class, isCacheNullObjectDefault());
		if(LOGGER.isTraceEnabled()) LOGGER.trace("<==Cache Object==> key {} is allowed null object {}.", propertyKey, isCacheNullObject);
		return isCacheNullObject;
	}

	boolean isCacheNullObjectDefault();
	
	/**
	 * 是否允许缓存系统null对象。
	 *
	 * @return
	 */
	default boolean isCacheNullObject() {
		// Unlike isCacheOpenning, this does not need an internal cache name, only the global
		// caching switch.
		boolean isCacheNullObject = false;
		if(J2CacheUtil.isCaching()){
			isCacheNullObject = isCacheNullObjectInner();
		}
		return isCacheNullObject;
	}

	/**
	 * 是否开启更新时写缓存。
	 *
	 * @return
	 */
	boolean isForUpdateOpenningDefault();
	
	/**
	 * 是否开启更新时写缓存。
	 *
	 * @return
	 */
	default boolean isForUpdateOpenning(){
		// No property lookup here; the implementation's default is the whole answer.
		return isForUpdateOpenningDefault();
	}

	/**
	 * 缓存名称。
	 *
	 * @return
	 */
	default String getCacheName() {
		if (StringUtil.isNotBlank(getInternalCacheName())) {
			return getInternalCacheName();
		}

		// The cache-touching methods here first pass isCacheOpenning, which needs a non-blank
		// internal name, so they never use this fallback.
		return "default";
	}

	/**
	 * 内部缓存名。
	 *
	 * @return
	 */
	default String getInternalCacheName() {
		return null;
	}

	/**
	 * 短键缓存名。
	 *
	 * @return
	 */
	default String getShortCacheName(){
		return null;
	}

	boolean isTenantEnabled();

	/**
	 * Elasticsearch索引。
	 *
	 * @return
	 */
	default String getElasticsearchIndex() {
		// Example: internal index "order" and current tenant "t1" give "order_t1"; the default
		// tenant, or either ignore flag, leaves "order".
		String index = "ibps";
		if (StringUtil.isNotBlank(getInternalElasticsearchIndex())) {
			index = getInternalElasticsearchIndex();
		}
		if (isTenantEnabled()) {
			// This uses the static TenantContext, whereas cache keys use getTenantContext().
			if (!TenantContext.getCurrentTenantId().equals(TenantContext.DEFAULT_TENANT_ID) && !TenantContext.isIgnoreAll()  && !TenantContext.isIgnoreOne()) {
				index = StringUtil.build(index,"_",TenantContext.getCurrentTenantId());
			}
		}
		return index;
	}

	/**
	 * 内部Elasticsearch索引
	 *
	 * @return
	 */
	default String getInternalElasticsearchIndex(){
		return null;
	}

	/**
	 * Elasticsearch 文档。
	 * @return
	 */
	default String getElasticsearchType(){
		// The type name is the same string as the index, tenant suffix included.
		return getElasticsearchIndex();
	}

	/**
	 * 获取数据类型类。
	 * @return
	 */
	Class<P> getPoClass();

	/**
	 * 删除指定缓存
	 *
	 * @param pk
	 * 		主键。
	 */
	default void evict(PK pk) {
		// Uses the current tenant, not the default tenant or a given id.
		evict(pk, false, null);
	}

	/**
	 * 删除指定缓存
	 *
	 * @param pk
	 * 		主键。
	 * @param isDefault
	 * 		是否默认。
	 * @param specId
	 * 		指定ID。
	 */
	default void evict(PK pk, boolean isDefault, String specId) {
		if (isCacheOpenning()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", pk);
			}

			// Built through getPKString, so it matches the key that caching wrote for the same
			// tenant choice.
			String cacheKey = getPKString(pk, isDefault, specId);
			if (StringUtil.isNotBlank(cacheKey)) {
				getCache().evict(getCacheName(), cacheKey);

				// Records the evicted key in the "ibps.deleting" region with the pk as value;
				// isDeleting reports true while this marker exists, and nothing here removes it.
				getCache().set("ibps.deleting", getDeletingCacheKey(cacheKey), pk);
			}

			//删除关联数据。
			evictByKeyPrefix();
		}
	}

	/**
	 * 创建短前缀。
	 *
	 * @return
	 */
	default Serializable createCacheShortPrefix(){
		// The simple name of the PO class, e.g. "User".
		return getPoClass().getSimpleName();
	}

	/**
	 * 缓存前缀。
	 *
	 * @return
	 */
	default Serializable createCachePrefix() {
		// A null prefix makes evictByKeyPrefix(PK) skip prefix eviction entirely.
		return null;
	}

	/**
	 * 删除所属指定缓存
	 */
	default void evictByKeyPrefix() {
		// The cast is unchecked because of generic erasure, so no type check happens here; the
		// short-key region is cleared afterwards whether or not a prefix existed.
		evictByKeyPrefix((PK) createCachePrefix());
		evictShortByKeyPrefix();
	}

	/**
	 * 删除指定主键的缓存。
	 *
	 * @param pks
	 */
	default void evict(PK... pks) {
		// A null array returns at once; an empty one becomes an empty list and still reaches
		// prefix and short-key eviction.
		if (Objects.isNull(pks)) {
			return;
		}
		evict(Arrays.asList(pks));
	}

	/**
	 * 删除指定主键的缓存。
	 *
	 * @param pks
	 */
	default void evict(List<PK> pks) {
		if (Objects.isNull(pks)) {
			return;
		}
		if (isCacheOpenning()) {
			// The LinkedHashMap keeps markers in pk order; a repeated pk overwrites its marker but
			// appears twice in keys.
			Map<String, Object> elements = Maps.newLinkedHashMap();
			List<String> keys =Lists.newArrayList();
			for (PK pk : pks) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", pk);
				}
				// A null or blank pk still yields a non-blank random "empty.key" key, so it is
				// added too.
				String cacheKey = getPKString(pk, false, null);
				if (StringUtil.isNotBlank(cacheKey)) {
					keys.add(cacheKey);
					elements.put(getDeletingCacheKey(cacheKey), pk);
				}
			}
			// All keys are evicted in one call and all markers written in one call.
			if(BeanUtils.isNotEmpty(keys)) {
				getCache().evict(getCacheName(), keys.toArray(new String []{}));
				getCache().set("ibps.deleting", elements);
			}

			//删除关联数据。
			evictByKeyPrefix();
		}
	}

	/**
	 * 删除指定前缀的缓存
	 *
	 * @param keyPrefix
	 * 		Key的前缀。
	 */
	default void evictByKeyPrefix(PK keyPrefix) {
		// A null prefix is skipped, which is the case when createCachePrefix() is not overridden.
		if(Objects.nonNull(keyPrefix)) {
			evictByKeyPrefix(keyPrefix, false, null);
		}
	}

	/**
	 * 根据短键前缀。
	 */
	default void evictShortByKeyPrefix(){
		// All five checks must pass, including a non-blank short cache name, because the whole
		// region is then cleared.
		if(isShortClearable()
				&& isShortCachable()
				&& isShortCacheOpenning()
				&& isCacheOpenning()
				&& StringUtil.isNotBlank(getShortCacheName())){
			// Clears every entry of the short region, not just those tied to this record.
			getCache().clear(getShortCacheName());
		}
	}

	/**
	 * 删除指定前缀的缓存
	 *
	 * @param keyPrefix
	 * 		Key前缀。
	 * @param isDefault
	 * 		是否默认。
	 * @param specId
	 * 		指定ID。
	 */
	default void evictByKeyPrefix(PK keyPrefix, boolean isDefault, String specId) {
		if (isCacheOpenning()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", keyPrefix);
			}

			// Example: tenant "t1", namespace "user" and prefix "dept" give "t1.user.dept"; every
			// key in the region that starts with it is removed.
			String cacheKey = getPKString(keyPrefix, isDefault, specId);
			if (StringUtil.isNotBlank(cacheKey)) {
				// The region's keys that begin with the prefix key are evicted in one call, and
				// nothing happens when none match.
				Collection<String> keys = getCache().keys(getCacheName()).stream().filter(key -> key.startsWith(cacheKey)).toList();
				if (BeanUtils.isNotEmpty(keys)) {
					getCache().evict(getCacheName(), keys.toArray(new String []{}));
				}
			}
		}

	}

	/**
	 * 写缓存。
	 *
	 * @param pk
	 * @param data
	 */
	default void caching(PK pk, P data) {
		if (isCacheOpenning()) {
			// Uses the current tenant, so only a caller in the same tenant context will later
			// build this key.
			String cacheKey = getPKString(pk);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("<==Caching==> Setting <{}> data to cache of key <{}>...", pk, cacheKey);
			}
			if (StringUtil.isNotBlank(cacheKey)) {
				if(isAsyncCache()){
					// Async only takes effect when the engine reports that Disruptor invocation is
					// enabled; otherwise the write is synchronous.
					if(DisruptorEngine.isDisruptorInvoke()) {
						DisruptorEngine disruptorEngine = getDisruptorEngine();
						DisruptorModel<CacheModel<P>> model = new DisruptorModel<>();
						if (disruptorEngine == null) {
							LOGGER.warn("DisruptorEngine is null.");
							getCache().set(getCacheName(), cacheKey, data, isCacheNullObject());
							return;
						}
						// Name, key, data and null flag are captured now in the CacheModel, while
						// getCache() is called only when the event runs.
						Function<CacheModel<P>, Void> execution = i -> {
							getCache().set(i.getCacheName(), i.getCacheKey(), i.getData(), i.isCacheNullObject());
							return null;
						};
						// Passes the caller's logging context along with the event for the
						// consumer side.
						model.setContext(LogUtil.getMDC());
						model.setExecution(execution);
						model.setExecutionInput(new CacheModel<>(getCacheName(), cacheKey, data, isCacheNullObject()));
						disruptorEngine.publishEvent(model);
					}else{
						getCache().set(getCacheName(), cacheKey, data, isCacheNullObject());
					}
				}else{
					getCache().set(getCacheName(), cacheKey, data, isCacheNullObject());
				}
			}
		}
	}

	/**
	 * 写缓存（多个）。
	 *
	 * @param datas
	 */
	default void cachings(List<Pair<PK, P>> datas) {
		// datas must not be null, or the loop throws NullPointerException; an empty list writes
		// nothing.
		if (isCacheOpenning()) {
			Map<String, Object> elements = Maps.newLinkedHashMap();
			for (Pair<PK,P> dataItem : datas) {
				PK pk = dataItem.getLeft();
				P data = dataItem.getRight();
				String cacheKey = getPKString(pk);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("<==Caching==> Setting <{}> data to cache of key <{}>...", pk, cacheKey);
				}
				// A repeated pk keeps only its last data, since the key is the same.
				elements.put(cacheKey, data);
			}
			if(BeanUtils.isNotEmpty(elements)) {
				if(isAsyncCache()){
					if(DisruptorEngine.isDisruptorInvoke()) {
						DisruptorEngine disruptorEngine = getDisruptorEngine();
						DisruptorModel<CachesModel> model = new DisruptorModel<CachesModel>();
						if (disruptorEngine == null) {
							LOGGER.warn("DisruptorEngine is null.");
							getCache().set(getCacheName(), elements, isCacheNullObject());
							return;
						}
						Function<CachesModel, Void> execution = i -> {
							getCache().set(i.getCacheName(), i.getElements(), i.isCacheNullObject());
							return null;
						};
						model.setCopyNullAllowed(true);
						model.setContext(LogUtil.getMDC());
						model.setExecution(execution);
						model.setExecutionInput(new CachesModel(getCacheName(), elements, isCacheNullObject()));
						disruptorEngine.publishEvent(model);
					}else{
						getCache().set(getCacheName(), elements, isCacheNullObject());
					}
				}else{
					getCache().set(getCacheName(), elements, isCacheNullObject());
				}
			}
		}
	}

	/**
	 * 命名空间。
	 *
	 * @return
	 */
	default String getNameSpace() {
		// An empty namespace is left out of cache keys.
		return "";
	}

	/**
	 * 内部类型。
	 *
	 * @return
	 */
	default String getInternalType() {
		// An empty internal type is left out of cache keys.
		return "";
	}

	/**
	 * 获取主键对应的字符串。
	 *
	 * @param pk
	 * 		主键
	 * @return
	 * 		主键字符串
	 */
	default String getPKString(PK pk) {
		return getPKString(pk, false, null);
	}

	/**
	 * 获取要删除的缓存键。
	 *
	 * @param cacheKey
	 * @return
	 */
	default String getDeletingCacheKey(String cacheKey){
		// Example: "t1.user.42" becomes "t1.user.42.deleting".
		return StringUtil.build(cacheKey, ".", "deleting");
	}

	/**
	 * 判断是是否在删除中。
	 * @param cacheKey
	 * @return
	 */
	default Boolean isDeleting(String cacheKey){
		if(isCacheOpenning()){
			// Any non-zero level counts as deleting; when caching is off the answer is always
			// false.
			int result = getCache().check("ibps.deleting",getDeletingCacheKey(cacheKey));
			// 0 表示缓存中不存在
			if(result != 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取主键对应的字符串。
	 *
	 * @param pk
	 * 		主键
	 * @param isDefault
	 * 		是否使用默认租户
	 * @param specId
	 * 		使用指定的租户ID
	 * @return
	 * 		主键字符串
	 */
	default String getPKString(PK pk, boolean isDefault, String specId) {
		// Null becomes "<tenant>.empty.key.<random int>", so separate calls rarely share a key and
		// no real entry is hit.
		if (null == pk) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("PK is null, cannot to evict cache.");
			}
			return StringUtil.build(getCurrentTenantId(isDefault, specId), ".", "empty.key.", RandomUtil.randomInt());
		}

		
		if (pk instanceof String) {
			// A blank string key is treated like null.
			if (StringUtil.isBlank("" + pk)) {
				return StringUtil.build(getCurrentTenantId(isDefault, specId), ".", "empty.key.", RandomUtil.randomInt());
			}
			StringBuilder pkBuilder = new StringBuilder();
			pkBuilder.append(getCurrentTenantId(isDefault, specId));
			if (StringUtil.isNotBlank(getNameSpace())) {
				pkBuilder.append(".").append(getNameSpace());
			}
			if (StringUtil.isNotBlank(getInternalType())) {
				pkBuilder.append(".").append(getInternalType());
			}

			// Example: tenant "t1", namespace "user", no type and pk "42" give "t1.user.42".
			pkBuilder.append(".").append("" + pk);

			return pkBuilder.toString();
		}

		// Any non-String key uses toString() with the same layout as a String key.
		StringBuilder pkBuilder = new StringBuilder();
		pkBuilder.append(getCurrentTenantId(isDefault, specId));
		if (StringUtil.isNotBlank(getNameSpace())) {
			pkBuilder.append(".").append(getNameSpace());
		}
		if (StringUtil.isNotBlank(getInternalType())) {
			pkBuilder.append(".").append(getInternalType());
		}

		pkBuilder.append(".").append(pk.toString());

		return pkBuilder.toString();
	}

	/**
	 * 获取当前租户ID。
	 *
	 * @param isDefault
	 * @param specId
	 * @return
	 */
	default String getCurrentTenantId(boolean isDefault, String specId) {
		// Precedence is a given id, then the default tenant if isDefault, then the context tenant
		// when tenancy is on, and otherwise the default tenant.
		if (StringUtil.isNotBlank(specId)) {
			return specId;
		}

		if (isDefault) {
			return TenantContext.DEFAULT_TENANT_ID;
		}

		if (isTenantEnabled()) {
			String currentTenantId = getTenantContext().getCurrentTenantId();
			// A blank context tenant falls back to the default tenant, so the result is never
			// blank.
			return StringUtil.isBlank(currentTenantId) ? TenantContext.DEFAULT_TENANT_ID : currentTenantId;
		}

		return TenantContext.DEFAULT_TENANT_ID;
	}

	/**
	 * 获取租户上下文。
	 *
	 * @return
	 */
	ITenantContext getTenantContext();
}
