/*
 * Starts a Spring context with the cache properties set to true, then runs books through save, two
 * reads, update, delete and a filtered query, printing each result.
 */
package example;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.context.StubCurrentContext;
import com.lc.ibps.api.base.query.IQueryFilterCreateService;

import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * 示例：保存、读取（第二次来自缓存）、更新、删除、查询。
 */
public class ExampleMain {

	public static void main(String[] args) {
		// The property source goes in first so it overrides any other source with the same keys;
		// closing the context at the end of the try destroys the beans, including DisruptorEngine,
		// whose shutdown stops its thread.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// 开启全局缓存与本类缓存、列表缓存。
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("example",
					Map.of("j2cache.enabled", "true", "cache.default.enabled", "true", "cache.default.list.enabled", "true")));
			// Registered before scan and refresh so the bean exists when the scanned beans are
			// wired.
			context.registerBean(CurrentContext.class, () -> new StubCurrentContext("1", "Example User", "10", "100", "127.0.0.1", "/example", "token"));
			context.scan("com.lc.ibps", "example");
			context.refresh();

			BookDomain domain = context.getBean(BookDomain.class);
			BookRepository repository = context.getBean(BookRepository.class);

			Book first = new Book("Journey to the West");
			Book second = new Book("Water Margin");
			domain.save(first);
			domain.save(second);
			System.out.println("saved two books with generated ids: " + first.getId() + ", " + second.getId());

			System.out.println("first read (from the DAO): " + repository.get(first.getId()).getTitle());
			// Looks the first id up in the repository's cache directly, between the two reads.
			boolean cached = repository.getCache(first.getId(), false) != null;
			System.out.println("second read (from the J2Cache cache: " + cached + "): " + repository.get(first.getId()).getTitle());

			first.setTitle("Journey to the West, 2nd edition");
			domain.update(first);
			System.out.println("read after update: " + repository.get(first.getId()).getTitle());

			domain.delete(second.getId());
			System.out.println("deleted " + second.getId() + ", read gives: " + repository.get(second.getId()));

			System.out.println("books left: " + repository.query(context.getBean(IQueryFilterCreateService.class).createDefaultFilter()));
		}
	}
}
