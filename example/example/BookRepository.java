/*
 * Gives AbstractRepository the same BookDao bean for reads that BookDomain uses for writes, under
 * the same cache name "book".
 */
package example;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 示例仓库：读书，缓存名为"book"。
 */
@Repository
public class BookRepository extends AbstractRepository<String, Book, BookDomain> {

	@Autowired
	private BookDao bookDao;

	@Override
	protected IQueryDao<String, Book> getQueryDao() {
		return bookDao;
	}

	@Override
	public String getInternalCacheName() {
		return "book";
	}
}
