/*
 * Records, per transaction, the cache keys written inside it, so that cache reads and writes can
 * skip those keys until the transaction ends. addTransactionData lazily binds a key set to the
 * transaction synchronization resources and registers a hook that unbinds the set after
 * completion. isNotTransactionData checks the same cacheName:key string against that set, so both
 * methods must build keys the same way.
 */
package com.lc.ibps.base.framework.tx;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <pre>
 * 描述：事务数据助手：记录当前事务中写入的缓存键，事务完成前这些键既不读缓存也不写缓存
 * </pre>
 */
public class TransactionHelper {

	/**
	 * Class-name key under which the key set is bound as a synchronization resource.
	 */
	private static final String RESOURCE_KEY = TransactionHelper.class.getName();

	/**
	 * 记录当前事务中写入的键，事务外不记录。
	 */
	@SuppressWarnings("unchecked")
	public static void addTransactionData(String cacheName, String key) {
		// Without active synchronization there is no afterCompletion hook to unbind a set, so
		// nothing is recorded and isNotTransactionData then reports true for every key.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			return;
		}
		Set<String> keys = (Set<String>) TransactionSynchronizationManager.getResource(RESOURCE_KEY);
		// The first write in a transaction creates the set, binds it and registers the cleanup
		// once; later writes in the same transaction reuse the bound set.
		if (keys == null) {
			keys = new HashSet<>();
			TransactionSynchronizationManager.bindResource(RESOURCE_KEY, keys);
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCompletion(int status) {
					// Runs on commit and rollback alike, and unbindResourceIfPossible tolerates an
					// already unbound resource, so the next transaction on this thread starts with
					// no recorded keys.
					TransactionSynchronizationManager.unbindResourceIfPossible(RESOURCE_KEY);
				}
			});
		}
		// Entries have the form cacheName:key; for example, cache book and key 42 give book:42.
		keys.add(StringUtil.build(cacheName, ":", key));
	}

	/**
	 * 键是否不属于当前事务写入的数据。
	 */
	@SuppressWarnings("unchecked")
	public static boolean isNotTransactionData(String cacheName, String key) {
		Set<String> keys = (Set<String>) TransactionSynchronizationManager.getResource(RESOURCE_KEY);
		// A missing set, either outside a transaction or before any write, means every key may use
		// the cache.
		return keys == null || !keys.contains(StringUtil.build(cacheName, ":", key));
	}
}
