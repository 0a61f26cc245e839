/*
 * Keeps documents in memory per index, in insertion order, and they are written only through
 * index. Lookups read them back filtered by poClass and ignore type, method and keyword. query
 * applies only EQUAL conditions, comparing the attribute that fieldSetting names with each
 * condition's value.
 */
package com.lc.ibps.base.framework.repository;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <pre>
 * 替身（stand-in）：代替Elasticsearch服务器的内存实现 {@link IbpsElasticsearchRepository}。
 * 文档按索引保存，由 {@link #index(String, Object)} 写入（代表建索引的一方）。
 * 列名为属性名的下划线形式加"_"，如 id -> id_。
 * </pre>
 */
public class InMemoryElasticsearchRepository implements IbpsElasticsearchRepository {

	private final Map<String, List<Object>> documents = new LinkedHashMap<>();

	/**
	 * 写入文档到索引。
	 */
	public synchronized void index(String index, Object document) {
		documents.computeIfAbsent(index, key -> new ArrayList<>()).add(document);
	}

	@Override
	public <P> List<P> findAll(String index, String type, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword) {
		return documents(index, poClass);
	}

	@Override
	public <P> List<P> findPaged(String index, String type, Page page, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword) {
		List<P> all = documents(index, poClass);
		int from = Math.min((page.getPageNo() - 1) * page.getPageSize(), all.size());
		return all.subList(from, Math.min(from + page.getPageSize(), all.size()));
	}

	@Override
	public <P> List<P> findByIds(String index, String type, List<?> ids, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword) {
		String idAttribute = createIdFieldAttributeSetting(poClass).values().iterator().next();
		return documents(index, poClass).stream().filter(document -> ids.contains(BeanUtil.getFieldValue(document, idAttribute))).toList();
	}

	@Override
	public <P> List<P> query(String index, String type, QueryFilter queryFilter, Class<P> poClass, Map<String, String> fieldSetting, String method, boolean keyword) {
		return documents(index, poClass).stream().filter(document -> queryFilter.getFieldLogic().stream()
				.filter(field -> field.op() == QueryOP.EQUAL)
				.allMatch(field -> Objects.equals(BeanUtil.getFieldValue(document, fieldSetting.get(field.field())), field.realValue()))).toList();
	}

	@Override
	public Map<String, String> createFieldAttributeSetting(Class<?> poClass) {
		Map<String, String> setting = new LinkedHashMap<>();
		for (Field field : ReflectUtil.getFields(poClass)) {
			if (!Modifier.isStatic(field.getModifiers())) {
				setting.put(StrUtil.toUnderlineCase(field.getName()) + "_", field.getName());
			}
		}
		return setting;
	}

	@Override
	public Map<String, String> createIdFieldAttributeSetting(Class<?> poClass) {
		Map<String, String> setting = new LinkedHashMap<>();
		createFieldAttributeSetting(poClass).forEach((column, attribute) -> {
			if ("id".equals(attribute)) {
				setting.put(column, attribute);
			}
		});
		return setting;
	}

	private synchronized <P> List<P> documents(String index, Class<P> poClass) {
		return documents.getOrDefault(index, List.of()).stream().filter(poClass::isInstance).map(poClass::cast).toList();
	}
}
