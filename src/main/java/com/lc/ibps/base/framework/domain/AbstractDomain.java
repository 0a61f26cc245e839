/*
 * Provides a base for domain objects that write one persistent entity type. Each create, update
 * and delete routine runs the subclass init hook, registers the affected ids with the transaction
 * helper, wraps the DAO call in overridable pre and post hooks, and evicts the ids from the cache.
 * The DAO and query DAO come from setters or from overridable getInternal methods, and the
 * accessors throw when neither supplies one. When update logging is on, the single-entity create,
 * update and delete paths read the prior state before writing and publish a DataLogEvent
 * afterwards. createBatch, updateBatch and the key-based SQL paths publish no events themselves.
 */
package com.lc.ibps.base.framework.domain;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.AbstractBase;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.data.logger.event.DataCommand;
import com.lc.ibps.base.framework.data.logger.event.DataLogEvent;
import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 领域类抽象。
 */
public abstract class AbstractDomain<PK extends Serializable, P extends PO<PK>> extends AbstractBase<PK, P> implements Domain<PK, P>, Serializable {

	private static final long serialVersionUID = -8423399522870161427L;

	private static final Logger logger = LoggerFactory.getLogger(AbstractDomain.class);

	/**
	 * DAO used for writes; when unset, getDao falls back to getInternalDao.
	 */
	private IDao<PK,P> dao;

	/**
	 * Query DAO used for existence checks and log snapshots; when unset, getQueryDao falls back to
	 * getInternalQueryDao.
	 */
	private IQueryDao<PK,P> queryDao;

	/**
	 * Optional loader for the pre-update snapshot; when this resolves to null, preUpdateLog reads
	 * through the query DAO instead.
	 */
	private Function<PK,P> functionGet;

	private IdGenerator idGenerator;

	private CurrentContext currentContext;

	/**
	 * Bound from configuration, defaulting to false, and exposed through isDataLogEnabled.
	 */
	@Value("${com.lc.data.log.enabled:false}")
	private boolean dataLogEnabled;

	/**
	 * Bound from configuration, defaulting to false, and exposed through
	 * isUpdateLogOpenningDefault.
	 */
	@Value("${com.lc.data.log.default.enabled:false}")
	private boolean updateLogOpenningDefault;

	/**
	 * Bound from configuration, defaulting to false, and exposed through
	 * isUpdateSubLogOpenningDefault.
	 */
	@Value("${com.lc.data.log.sub.default.enabled:false}")
	private boolean updateSubLogOpenningDefault;

	/**
	 * Default chunk size for deleteByIds when the caller passes a null limit; with the default of
	 * 100, 250 ids are sent as chunks of 100, 100 and 50.
	 */
	@Value("${com.lc.sql.batch.limit:100}")
	private int limit;

	/**
	 * Filled lazily by getCache on first use.
	 */
	private CacheChannel cache;

	@Autowired
	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	@Autowired
	public void setCurrentContext(CurrentContext currentContext) {
		this.currentContext = currentContext;
	}

	/**
	 * Class name placed in every DataLogModel as the SPI class; override to route log handling to
	 * another implementation.
	 */
	public String getDataLoggerClassName() {
		return "com.lc.ibps.base.framework.data.logger.spi.DefaultDataLogger";
	}

	/**
	 * Property name recorded as the unique key in every log model.
	 */
	public String getDataUniquePropertyName() {
		return "id";
	}

	/**
	 * Fetches the channel from J2CacheUtil only while the field is still empty, then reuses it.
	 */
	@Override
	public CacheChannel getCache() {
		if(BeanUtils.isEmpty(cache)) {
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}

	@Override
	public boolean isDataLogEnabled() {
		return this.dataLogEnabled;
	}

	@Override
	public boolean isUpdateLogOpenningDefault() {
		return this.updateLogOpenningDefault;
	}

	@Override
	public boolean isUpdateSubLogOpenningDefault() {
		return this.updateSubLogOpenningDefault;
	}

	/**
	 * 创建时是否进行清除缓存。
	 * @return
	 */
	protected boolean isCreateEvictable() {
		// Defaults to false, so create and createBatch skip eviction; override to return true to
		// evict the new ids after insert.
		return false;
	}

	/**
	 * Called first by every public write method, so init runs on each call rather than once per
	 * instance.
	 */
	private void internalInit() {
		init();
	}

	protected void init() {

	}

	/**
	 * Chooses create or update through isNew, which may query the database for a String id, and
	 * brackets that choice with preSave and postSave.
	 */
	@Override
	public void save(P p) {
		preSave(p);
		if (isNew(p)) {
			create(p);
		} else {
			update(p);
		}
		postSave(p);
	}

	/**
	 * Splits the list by isNew and inserts new rows before updating existing ones. preSave and
	 * postSave are not called here, and an empty group is skipped, so updateBatch's empty-list
	 * exception is never triggered from here.
	 */
	@Override
	public void saveBatch(List<P> ps) {

		List<P> cps = Lists.newArrayList();
		List<P> ups = Lists.newArrayList();

		for (P p : ps) {
			if (isNew(p)) {
				cps.add(p);
			}else {
				ups.add(p);
			}
		}

		if (BeanUtils.isNotEmpty(cps)) {
			createBatch(cps);
		}

		if (BeanUtils.isNotEmpty(ups)) {
			updateBatch(ups);
		}
	}

	/**
	 * 保存之前处理。
	 * @param p
	 */
	protected void preSave(P p) {}

	/**
	 * 保存后处理。
	 * @param p
	 */
	protected void postSave(P p) {

	}

	/**
	 * 判断实体是否为新增数据。
	 * @param p
	 * @return
	 */
	protected boolean isNew(P p) {
		// A null id or a blank String id counts as new. A non-blank String id counts as new only
		// when the query DAO finds no row, so a caller-supplied id that is not yet stored is
		// inserted under that id. A null entity or a non-String, non-null id yields false.
		boolean isNew = false;
		// 判断id为空的情况。
		if(p!=null &&  p.getId()==null){
			isNew = true;
		}
		else if(p!=null && p.getId() instanceof String){
			if(StringUtil.isNotBlank((String)p.getId())){
				isNew = BeanUtils.isEmpty(getQueryDao().get(p.getId()));
			}else{
				isNew = true;
			}
		}
		return isNew;
	}

	/**
	 * 判断实体是否为更新数据。
	 * @param p
	 * @return
	 */
	protected boolean isUpdate(P p) {
		return !isNew(p);
	}

	/**
	 * 创建数据。
	 * @param p
	 */
	@Override
	public void create(P p) {
		// autoId must run before addTransactionData because it supplies the id that gets
		// registered; addTransactionData ignores a null id.
		internalInit();

		// 自动生产ID。
		autoId(p);

		// 事务。
		addTransactionData(p.getId());
		preCreate(p);
		createInternal(p);

		if (isCreateEvictable()) {
			evict(p.getId());
		}

		postCreate(p);

		// Published last, so the event carries the entity as it stands after postCreate.
		postCreateLog(p);
	}

	/**
	 * Override point for the actual insert; the default delegates to the DAO's create.
	 */
	protected void createInternal(P p) {
		getDao().create(p);
	}

	/**
	 * 增加前处理。
	 * @param p
	 */
	protected void preCreate(P p) {}

	/**
	 * 增加后处理（用于后置执行）。
	 * @param p
	 */
	protected void postCreate(P p) {

	}

	/**
	 * Fills the model from the current user, org, position, tenant, IP, URI and token; only
	 * newObject is set because a create has no prior state.
	 */
	protected void postCreateLog(P p) {
		if(isUpdateLogOpenning()) {
			DataLogModel model = Builder.of(DataLogModel::new)
					.with(DataLogModel::setCommand, DataCommand.CREATE.getCode())
					.with(DataLogModel::setUserId, currentContext.getCurrentUserId())
					.with(DataLogModel::setUserFullName, currentContext.getCurrentUserFullName())
					.with(DataLogModel::setOrgId, currentContext.getCurrentOrgId())
					.with(DataLogModel::setPositionId, currentContext.getCurrentPositionId())
					.with(DataLogModel::setTenantId, TenantContext.getCurrentTenantId())
					.with(DataLogModel::setIp, currentContext.getCurrentUserIp())
					.with(DataLogModel::setUri, currentContext.getCurrentUri())
					.with(DataLogModel::setToken, currentContext.getCurrentAccessToken())
					.with(DataLogModel::setSpiClassName, getDataLoggerClassName())
					.with(DataLogModel::setUnique, getDataUniquePropertyName())
					.with(DataLogModel::setCreateTime, new Date())
					.with(DataLogModel::setCompareSub, isUpdateSubLogOpenning())
					.with(DataLogModel::setNewObject, p)
					.build();

			AppUtil.publishEvent(new DataLogEvent(model));
		}
	}

	/**
	 * 自动产生ID。
	 * @param p
	 */
	protected void autoId(P p) {
		// A missing entity is rejected here. A new id is generated only when the current id is
		// null or its string form is blank; an id set by the caller is kept.
		if(BeanUtils.isEmpty(p)) {
			throw new BaseException(StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getCode(), StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getText());
		}

		// 自动生产ID。
		if (p.getId() == null || StringUtil.isBlank(p.getId().toString())) {
			((AbstractPo) p).setId(getIdGenerator().getId());
			if(logger.isTraceEnabled()){
				logger.trace("Auto set id {}. Data is {}.", p.getId(),p);
			}
		} else {
			if(logger.isTraceEnabled()){
				logger.trace("Out set id {}. Data is {}.", p.getId(),p);
			}
		}

		// fillData runs for generated and caller-supplied ids alike, once the id is final.
		fillData(p);
	}

	/**
	 * Registers the cache name and the string form of the id with TransactionHelper; null ids are
	 * skipped.
	 */
	protected void addTransactionData(PK id){
		if(Objects.isNull(id)) {
			return;
		}
		TransactionHelper.addTransactionData(getCacheName(), getPKString(id));
	}

	/**
	 * 填充数据。
	 * @param p
	 */
	protected void fillData(P p){

	}

	/**
	 * Assigns ids to every entity and registers each one before the single batched insert. The ids
	 * are collected so they can be evicted together when isCreateEvictable is true. Unlike create,
	 * no log event is published.
	 */
	@Override
	public void createBatch(List<P> ps) {
		internalInit();

		List<PK> pks = Lists.newArrayList();

		for(P p : ps) {
			autoId(p);
			pks.add(p.getId());
			addTransactionData(p.getId());
		}

		preCreateBatch(ps);

		getDao().createMybatisBatch(ps);

		if (isCreateEvictable()) {
			evict(pks);
		}
		postCreateBatch(ps);
	}

	/**
	 * 批量创建前处理。
	 * @param ps
	 */
	protected void preCreateBatch(List<P> ps){

	}

	/**
	 * 增加后处理（用于后置执行）。
	 * @param ps
	 */
	protected void postCreateBatch(List<P> ps){

	}

	/**
	 * preUpdateLog has to run before updateInternal so that the snapshot reflects the row before
	 * it is overwritten. The id is evicted both before the write and after postUpdate, so any
	 * entry cached in between is also dropped.
	 */
	@Override
	public void update(P p) {
		internalInit();
		if(BeanUtils.isEmpty(p)) {
			throw new BaseException(StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getCode(), StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getText());
		}

		preUpdateLog(p);

		addTransactionData(p.getId());
		evict(p.getId());
		preUpdate(p);
		updateInternal(p);
		postUpdate(p);
		evict(p.getId());

		postUpdateLog(p);
	}

	/**
	 * Reads the stored row through getFunctionGet when one is available, otherwise through the
	 * query DAO, and keeps it on the entity for postUpdateLog.
	 */
	protected void preUpdateLog(P p) {
		if(isUpdateLogOpenning()) {
			Function<PK, P> func = getFunctionGet();
			P oldData = BeanUtils.isNotEmpty(func)?func.apply(p.getId()):getQueryDao().get(p.getId());
			p.setOldData(oldData);
		}
	}

	/**
	 * 更新前处理。
	 * @param p
	 */
	protected void preUpdate(P p) {

	}

	/**
	 * 更新后处理。
	 * @param p
	 */
	protected void postUpdate(P p) {
	}

	protected void postUpdateLog(P p) {
		if(isUpdateLogOpenning()) {
			DataLogModel model = Builder.of(DataLogModel::new)
					.with(DataLogModel::setCommand, DataCommand.UPDATE.getCode())
					.with(DataLogModel::setUserId, currentContext.getCurrentUserId())
					.with(DataLogModel::setUserFullName, currentContext.getCurrentUserFullName())
					.with(DataLogModel::setOrgId, currentContext.getCurrentOrgId())
					.with(DataLogModel::setPositionId, currentContext.getCurrentPositionId())
					.with(DataLogModel::setTenantId, TenantContext.getCurrentTenantId())
					.with(DataLogModel::setIp, currentContext.getCurrentUserIp())
					.with(DataLogModel::setUri, currentContext.getCurrentUri())
					.with(DataLogModel::setToken, currentContext.getCurrentAccessToken())
					.with(DataLogModel::setSpiClassName, getDataLoggerClassName())
					.with(DataLogModel::setUnique, getDataUniquePropertyName())
					.with(DataLogModel::setCreateTime, new Date())
					.with(DataLogModel::setOldObject, p.getOldData())
					.with(DataLogModel::setNewObject, p)
					.with(DataLogModel::setCompareSub, isUpdateSubLogOpenning())
					.build();

			// Clears the snapshot so the entity no longer carries the old row; the model already
			// holds its own reference to it.
			p.setOldData(null);

			AppUtil.publishEvent(new DataLogEvent(model));
		}
	}

	/**
	 * Override point for the actual update; the default delegates to the DAO.
	 */
	protected void updateInternal(P p) {
		getDao().update(p);
	}

	/**
	 * Rejects a null or empty list, then registers and evicts each id on both sides of the batched
	 * DAO update; no log events are published.
	 */
	@Override
	public void updateBatch(List<P> ps) {
		internalInit();

		if(BeanUtils.isEmpty(ps)) {
			throw new BaseException(StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getCode(), StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getText());
		}

		for(P p : ps) {
			addTransactionData(p.getId());
			evict(p.getId());
		}

		preUpdateBatch(ps);

		updateBatchInternal(ps);

		postUpdateBatch(ps);

		for (P p : ps) {
			evict(p.getId());
		}
	}

	/**
	 * 批量更新前处理。
	 * @param ps
	 */
	protected void preUpdateBatch(List<P> ps){

	}

	/**
	 * 批量更新后处理。
	 * @param ps
	 */
	protected void postUpdateBatch(List<P> ps){
	}

	protected void updateBatchInternal(List<P> ps) {
		getDao().updateMybatisBatch(ps);
	}

	/**
	 * Follows the same pattern as updateBatch but runs the DAO statement named by sqlKey.
	 */
	@Override
	public void updateBatchByKey(String sqlKey, List<P> ps) {
		internalInit();

		if(BeanUtils.isEmpty(ps)) {
			throw new BaseException(StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getCode(), StateEnum.ERROR_DATA_EMPTY_CANNOT_CALL_CREATION_FUNCTION.getText());
		}
		// 清除缓存。
		for (P p : ps) {
			addTransactionData(p.getId());
			evict(p.getId());
		}

		preUpdateBatchByKey(sqlKey, ps);
		updateBatchByKeyInternal(sqlKey, ps);
		postUpdateBatchByKey(sqlKey, ps);

		// 清除缓存。
		for (P p : ps) {
			evict(p.getId());
		}

	}

	/**
	 * 批量更新前处理。
	 * @param ps
	 */
	protected void preUpdateBatchByKey(String sqlKey, List<P> ps){

	}

	/**
	 * 批量更新后处理。
	 * @param ps
	 */
	protected void postUpdateBatchByKey(String sqlKey, List<P> ps){
	}

	protected void updateBatchByKeyInternal(String sqlKey, List<P> ps) {
		getDao().updateBatchByKey(sqlKey, ps);
	}

	/**
	 * The id is used only for transaction registration, eviction and the hooks. The DAO receives
	 * just sqlKey and params, so params must carry whatever the statement needs.
	 */
	@Override
	public void update(String sqlKey, PK id, Object params) {
		internalInit();
		addTransactionData(id);
		evict(id);
		preUpdate(sqlKey, id, params);
		updateInternal(sqlKey, id, params);
		postUpdate(sqlKey, id, params);
		evict(id);
	}

	/**
	 * 更新前处理。
	 * @param id
	 */
	protected void preUpdate(String sqlKey, PK id, Object params) {

	}

	/**
	 * 更新后处理。
	 * @param id
	 */
	protected void postUpdate(String sqlKey, PK id, Object params) {

	}

	protected void updateInternal(String sqlKey, PK id, Object params) {
		getDao().updateByKey(sqlKey, params);
	}

	/**
	 * Registers and evicts each id from the array, runs the keyed statement once, then evicts
	 * every id again.
	 */
	public void update(String sqlKey, PK[] ids, Object params) {
		internalInit();
		for (PK id : ids) {
			addTransactionData(id);
			evict(id);
		}
		preUpdate(sqlKey, ids, params);
		updateInternal(sqlKey, ids, params);
		postUpdate(sqlKey, ids, params);
		for (PK id : ids) {
			evict(id);
		}
	}
	/**
	 * 更新前处理。
	 * @param ids
	 */
	protected void preUpdate(String sqlKey, PK[] ids, Object params) {

	}

	/**
	 * 更新后处理。
	 * @param ids
	 */
	protected void postUpdate(String sqlKey, PK[] ids, Object params) {

	}

	protected void updateInternal(String sqlKey, PK[] ids, Object params) {
		getDao().updateByKey(sqlKey, params);
	}

	/**
	 * List counterpart of the array variant: the keyed statement runs once, with eviction of every
	 * id before and after it.
	 */
	public void update(String sqlKey, List<PK> ids, Object params) {
		internalInit();
		for (PK id : ids) {
			addTransactionData(id);
			evict(id);
		}
		preUpdate(sqlKey, ids, params);
		updateInternal(sqlKey, ids, params);
		postUpdate(sqlKey, ids, params);
		for (PK id : ids) {
			evict(id);
		}
	}

	/**
	 * 更新前处理。
	 * @param ids
	 */
	protected void preUpdate(String sqlKey, List<PK> ids, Object params) {

	}

	/**
	 * 更新后处理。
	 * @param ids
	 */
	protected void postUpdate(String sqlKey, List<PK> ids, Object params) {

	}

	protected void updateInternal(String sqlKey, List<PK> ids, Object params) {
		getDao().updateByKey(sqlKey, params);
	}

	/**
	 * Runs the keyed delete statement once for the whole array, evicting each id before and after
	 * it.
	 */
	public void delete(String sqlKey,PK[] ids, Object params) {
		internalInit();

		for (PK id : ids) {
			addTransactionData(id);
			evict(id);
		}
		preDelete(sqlKey, ids, params);
		deleteInternal(sqlKey, ids, params);
		postDelete(sqlKey, ids, params);
		for (PK id : ids) {
			evict(id);
		}
	}

	/**
	 * 删除前处理。
	 * @param ids
	 */
	protected void preDelete(String sqlKey, PK[] ids, Object params) {
	}

	/**
	 * 删除后处理。
	 * @param ids
	 */
	protected void postDelete(String sqlKey, PK[] ids, Object params) {
	}

	protected void deleteInternal(String sqlKey, PK[] ids, Object params) {
		getDao().deleteByKey(sqlKey, params);
	}

	/**
	 * List counterpart of the array delete; the DAO again receives only sqlKey and params.
	 */
	public void delete(String sqlKey, List<PK> ids, Object params) {
		internalInit();
		for (PK id : ids) {
			addTransactionData(id);
			evict(id);
		}

		preDelete(sqlKey, ids, params);
		deleteInternal(sqlKey, ids, params);
		postDelete(sqlKey, ids, params);

		for (PK id : ids) {
			evict(id);
		}
	}

	/**
	 * 删除前处理。
	 * @param ids
	 */
	protected void preDelete(String sqlKey, List<PK> ids, Object params) {

	}

	/**
	 * 删除后处理。
	 * @param ids
	 */
	protected void postDelete(String sqlKey, List<PK> ids, Object params) {

	}

	protected void deleteInternal(String sqlKey, List<PK> ids, Object params) {
		getDao().deleteByKey(sqlKey, params);
	}


	/**
	 * The old row is captured through preDeleteLog before anything is removed, because the query
	 * DAO can no longer return it afterwards; that snapshot then goes to postDeleteLog.
	 */
	@Override
	public void delete(PK id) {
		internalInit();
			P oldData = preDeleteLog(id);

			preDelete(id);

			addTransactionData(id);
			evict(id);

			deleteInternal(id);

			evict(id);

			postDelete(id);

			postDeleteLog(id, oldData);
	}

	/**
	 * 删除前处理。
	 * @param id
	 */
	protected void preDelete(PK id){

	}

	/**
	 * 获得原始数据
	 * @param id
	 * @return
	 */
	protected P preDeleteLog(PK id) {
		// Returns null when update logging is off, in which case postDeleteLog publishes nothing
		// either.
		P oldData = null;
		if(isUpdateLogOpenning()) {
			oldData = getQueryDao().get(id);
		}

		return oldData;
	}

	/**
	 * 删除后处理。
	 * @param id
	 */
	protected void postDelete(PK id){

	}

	/**
	 * Unlike the create and update models, this one sets uniqueValue to the id and sets neither a
	 * create time nor the compareSub flag.
	 */
	protected void postDeleteLog(PK id, P oldData) {
		if(isUpdateLogOpenning()) {
			DataLogModel model = Builder.of(DataLogModel::new)
					.with(DataLogModel::setCommand, DataCommand.REMOVE.getCode())
					.with(DataLogModel::setUserId, currentContext.getCurrentUserId())
					.with(DataLogModel::setUserFullName, currentContext.getCurrentUserFullName())
					.with(DataLogModel::setOrgId, currentContext.getCurrentOrgId())
					.with(DataLogModel::setPositionId, currentContext.getCurrentPositionId())
					.with(DataLogModel::setTenantId, TenantContext.getCurrentTenantId())
					.with(DataLogModel::setIp, currentContext.getCurrentUserIp())
					.with(DataLogModel::setUri, currentContext.getCurrentUri())
					.with(DataLogModel::setToken, currentContext.getCurrentAccessToken())
					.with(DataLogModel::setSpiClassName, getDataLoggerClassName())
					.with(DataLogModel::setUnique, getDataUniquePropertyName())
					.with(DataLogModel::setOldObject, oldData)
					.with(DataLogModel::setUniqueValue, id)
					.build();

			AppUtil.publishEvent(new DataLogEvent(model));
		}
	}

	/**
	 * 调用dao方法。
	 * @param id
	 */
	protected void deleteInternal(PK id){
		getDao().delete(id);
	}

	/**
	 * Deletes one id at a time through delete(PK), so each id gets its own hooks, eviction and log
	 * event. Null or empty input returns only after init has already run.
	 */
	@Override
	public void deleteByIds(PK... ids) {
		internalInit();
		if(ids==null || ids.length==0) {
			return;
		}

		preDeleteByIds(ids);

		for (PK id : ids) {
			delete(id);
		}

		postDeleteByIds(ids);
	}

	protected void preDeleteByIds(PK... ids) {

	}

	protected void postDeleteByIds(PK... ids) {

	}

	/**
	 * Removes all the ids with one keyed statement and then evicts the whole list once more; null
	 * or empty input returns after init.
	 */
	@Override
	public void removeByIdList(List<PK> ids) {
		internalInit();
		if(ids==null || ids.size()==0) {
			return;
		}

		preRemoveByIdList(ids);

		removeByIdListInternal(ids);

		evict(ids);

		postRemoveByIdList(ids);
	}

	/**
	 * Uses the statement key removeByIds with a params map holding the list under the key ids.
	 */
	protected void removeByIdListInternal(List<PK> ids) {
		delete("removeByIds", ids, b().a("ids", ids).p());
	}

	protected void preRemoveByIdList(List<PK> ids) {

	}

	protected void postRemoveByIdList(List<PK> ids) {

	}

	/**
	 * Array counterpart of removeByIdList, built on the same removeByIds statement.
	 */
	@Override
	public void removeByIdArray(PK... ids) {
		internalInit();
		if(ids==null || ids.length==0) {
			return;
		}

		preRemoveByIdArray(ids);

		removeByIdArrayInternal(ids);

		evict(ids);

		postRemoveByIdArray(ids);
	}

	protected void removeByIdArrayInternal(PK[] ids) {
		delete("removeByIds", ids, b().a("ids", ids).p());
	}

	protected void preRemoveByIdArray(PK... ids) {

	}

	protected void postRemoveByIdArray(PK... ids) {

	}

	protected void setQueryDao(IQueryDao<PK, P> queryDao) {
		this.queryDao = queryDao;
	}

	/**
	 * @return the functionGet
	 */
	protected Function<PK, P> getFunctionGet() {
		// Prefers an explicitly set function. Otherwise it returns getInternalFunctionGet, but
		// only when an internal query DAO exists, and returns null in all other cases.
		if (BeanUtils.isNotEmpty(functionGet)) {
			return functionGet;
		}

		if (BeanUtils.isNotEmpty(getInternalQueryDao())) {
			return this.getInternalFunctionGet();
		}

		return null;
	}

	protected Function<PK, P> getInternalFunctionGet() {
		return null;
	}

	/**
	 * @param functionGet the functionGet to set
	 */
	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	/**
	 * Resolution order is the setter value, then getInternalQueryDao. When both are empty, a
	 * BaseException with ERROR_QUERYDAO_NULL is thrown, so any path that reads needs one of them.
	 */
	protected IQueryDao<PK, P> getQueryDao() {
		if (BeanUtils.isNotEmpty(queryDao)) {
			return queryDao;
		}

		if (BeanUtils.isNotEmpty(getInternalQueryDao())) {
			return this.getInternalQueryDao();
		}

		throw new BaseException(StateEnum.ERROR_QUERYDAO_NULL.getCode(), StateEnum.ERROR_QUERYDAO_NULL.getText());
	}

	protected IQueryDao<PK, P> getInternalQueryDao() {
		return null;
	}

	protected void setDao(IDao<PK, P> dao) {
		this.dao = dao;
	}

	/**
	 * Resolution order is the setter value, then getInternalDao. When both are empty, a
	 * BaseException with ERROR_DAO_NULL is thrown, so every write path needs one of them.
	 */
	protected IDao<PK,P> getDao() {
		if (BeanUtils.isNotEmpty(dao)) {
			return dao;
		}

		if (BeanUtils.isNotEmpty(getInternalDao())) {
			return this.getInternalDao();
		}

		throw new BaseException(StateEnum.ERROR_DAO_NULL.getCode(), StateEnum.ERROR_DAO_NULL.getText());
	}

	protected IDao<PK,P> getInternalDao() {
		return null;
	}

	public IdGenerator getIdGenerator() {
		return idGenerator;
	}

	/**
	 * Returns a fresh MapBuilder on each call, used as b().a(key, value).p() to build statement
	 * params.
	 */
	protected MapBuilder b(){
		return new MapBuilder();
	}

	/**
	 * 根据ID列表分批删除。
	 *
	 * @param sqlKey
	 * @param params
	 * @param ids
	 * @param limit
	 */
	protected void deleteByIds(String sqlKey, Object params, List<PK> ids, Integer limit) {
		// A null limit falls back to the configured batch limit. Ids are accumulated and flushed
		// each time i % limit == limit - 1: with a limit of 100 and 250 ids, flushes happen at i =
		// 99 and i = 199, and the remaining 50 go out after the loop. Every chunk reuses the same
		// params object.
		if(null==limit){
			limit=this.limit;
		}
		int size = ids.size();
		List<PK> list = new ArrayList<PK>();
		for (int i = 0; i < size; i++) {
			list.add(ids.get(i));
			if (i % limit == limit - 1) {
				delete(sqlKey, list,params);
				list = new ArrayList<PK>();
			}
		}
		if (list.size() > 0) {
			delete(sqlKey, list,params);
		}
	}
}
