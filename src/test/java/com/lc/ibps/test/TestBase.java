/*
 * Builds one Spring context, once when the class loads, shared by all test classes. It holds a
 * property source backed by PROPERTIES so tests can change settings while running, a fixed current
 * user, an in-memory search repository, and a listener that collects DataLogEvents into EVENTS.
 * Each test instance takes the repository, domain, DAO and cache channel from that context.
 * resetState restores the default settings, empties the DAO, the book and ibps.deleting cache
 * regions and EVENTS, and clears the tenant settings before each test.
 */
package com.lc.ibps.test;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.context.StubCurrentContext;
import com.lc.ibps.base.framework.data.logger.event.DataLogEvent;
import com.lc.ibps.base.framework.repository.InMemoryElasticsearchRepository;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import example.Book;
import example.BookDomain;
import example.BookRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * 测试基类：一个扫描 com.lc.ibps 与示例的 Spring 上下文，配置项可按测试修改。
 */
public abstract class TestBase {

	/** 每个测试开始时的配置项；上下文创建时即用于 @Value 默认值。 */
	private static final Map<String, Object> DEFAULTS = Map.of("j2cache.enabled", "true", "cache.default.enabled", "true");

	/**
	 * Tests may put or remove keys here; as a ConcurrentHashMap it rejects null keys and values.
	 */
	protected static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<>(DEFAULTS);

	protected static final List<DataLogEvent> EVENTS = new CopyOnWriteArrayList<>();

	protected static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext();

	static {
		// Added first, so these values take precedence over every other property source in the
		// environment.
		CONTEXT.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", PROPERTIES));
		CONTEXT.registerBean(CurrentContext.class, () -> new StubCurrentContext("u1", "User One", "o1", "p1", "127.0.0.1", "/books", "t0k"));
		CONTEXT.registerBean(InMemoryElasticsearchRepository.class);
		// Registered before refresh, so events published while beans start are collected as well.
		CONTEXT.addApplicationListener((ApplicationListener<DataLogEvent>) EVENTS::add);
		CONTEXT.scan("com.lc.ibps", "example");
		// Refresh comes after every registration and the scan, so all the beans above are part of
		// the started context.
		CONTEXT.refresh();
		CONTEXT.registerShutdownHook();
	}

	protected BookRepository repository = CONTEXT.getBean(BookRepository.class);

	protected BookDomain domain = CONTEXT.getBean(BookDomain.class);

	protected TestBookDao dao = CONTEXT.getBean(TestBookDao.class);

	protected CacheChannel cache = J2CacheUtil.getChannel();

	@BeforeEach
	void resetState() {
		// Clearing before putAll also drops keys a test added, not only values it changed.
		PROPERTIES.clear();
		PROPERTIES.putAll(DEFAULTS);
		EVENTS.clear();
		dao.reset();
		cache.clear("book");
		cache.clear("ibps.deleting");
		TenantContext.setCurrentTenantId(null);
		TenantContext.setIgnoreAll(false);
		TenantContext.setIgnoreOne(false);
	}

	/** 像Spring一样为自建的实例注入配置与依赖。 */
	protected static <T> T wire(T bean) {
		// Fills the @Autowired and @Value members of an object the context did not create, using
		// this context's beans and properties.
		CONTEXT.getAutowireCapableBeanFactory().autowireBean(bean);
		return bean;
	}

	/** 存一本书到DAO（不经缓存）。 */
	protected Book stored(String id, String title) {
		Book book = new Book(title);
		book.setId(id);
		dao.create(book);
		return book;
	}

	/** 缓存中的值。 */
	protected Object cached(String id) {
		// The key comes from repository.getPKString, the same function the repository uses, so the
		// lookup matches what it cached.
		return cache.get("book", repository.getPKString(id)).getValue();
	}
}
