/*
 * Supplies the cache and tenant switches shared by repositories and domains, each read from a
 * Spring property that falls back to false, and resolves the entity class from the subclass's type
 * arguments. Getters return the injected values, so before injection they all give false.
 */
package com.lc.ibps.base.framework;

import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ResolvableType;

/**
 * <pre>
 * 描述：仓库与领域的基础抽象类：缓存、租户的默认配置
 * </pre>
 */
public abstract class AbstractBase<PK extends Serializable, P extends PO<PK>> implements IBase<PK, P> {

	@Value("${cache.default.enabled:false}")
	private boolean cacheOpenningDefault;

	@Value("${cache.default.short.enabled:false}")
	private boolean shortCacheOpenningDefault;

	@Value("${cache.default.null-object:false}")
	private boolean cacheNullObjectDefault;

	@Value("${cache.default.for-update.enabled:false}")
	private boolean forUpdateOpenningDefault;

	@Value("${cache.default.short.cachable:false}")
	private boolean shortCachable;

	@Value("${cache.default.short.clearable:false}")
	private boolean shortClearable;

	@Value("${tenant.enabled:false}")
	private boolean tenantEnabled;

	/**
	 * P, resolved once from the subclass's type arguments.
	 */
	@SuppressWarnings("unchecked")
	private final Class<P> poClass = (Class<P>) ResolvableType.forClass(getClass()).as(AbstractBase.class).resolveGeneric(1);

	/**
	 * For a class whose hierarchy fixes AbstractBase<String, Book>, resolveGeneric(1) yields
	 * Book.class; it is null when the runtime class leaves P unresolved.
	 */
	@Override
	public Class<P> getPoClass() {
		return poClass;
	}

	@Override
	public ITenantContext getTenantContext() {
		// Each call returns a new method reference, so the tenant id is read from TenantContext
		// when getCurrentTenantId runs, not when this method runs.
		return TenantContext::getCurrentTenantId;
	}

	@Override
	public boolean isTenantEnabled() {
		return tenantEnabled;
	}

	@Override
	public boolean isCacheOpenningDefault() {
		return cacheOpenningDefault;
	}

	@Override
	public boolean isShortCacheOpenningDefault() {
		return shortCacheOpenningDefault;
	}

	@Override
	public boolean isCacheNullObjectDefault() {
		return cacheNullObjectDefault;
	}

	@Override
	public boolean isForUpdateOpenningDefault() {
		return forUpdateOpenningDefault;
	}

	@Override
	public boolean isShortCachable() {
		return shortCachable;
	}

	@Override
	public boolean isShortClearable() {
		return shortClearable;
	}
}
