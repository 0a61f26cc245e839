package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：Elasticsearch读取接口
 * fieldSetting为字段（列名）到属性名的映射；keyword表示是否需要关键字。
 * </pre>
 */
public interface IbpsElasticsearchRepository {

	<P> List<P> findAll(String index, String type, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword);

	<P> List<P> findPaged(String index, String type, Page page, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword);

	<P> List<P> findByIds(String index, String type, List<?> ids, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword);

	<P> List<P> query(String index, String type, QueryFilter queryFilter, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword);

	/**
	 * 创建字段（列名）到属性名的映射。
	 */
	Map<String, String> createFieldAttributeSetting(Class<?> poClass);

	/**
	 * 创建主键字段（列名）到属性名的映射。
	 */
	Map<String, String> createIdFieldAttributeSetting(Class<?> poClass);
}
