/*
 * Supplies BookDao as both the write and the query DAO to AbstractDomain and names its cache
 * "book", the same name BookRepository returns.
 */
package example;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 示例领域：写书，缓存名为"book"。
 */
@Service
public class BookDomain extends AbstractDomain<String, Book> {

	private static final long serialVersionUID = 1L;

	/**
	 * Field injection leaves the DAO null until Spring has populated this bean.
	 */
	@Autowired
	private BookDao bookDao;

	@Override
	protected IDao<String, Book> getInternalDao() {
		return bookDao;
	}

	@Override
	protected IQueryDao<String, Book> getInternalQueryDao() {
		return bookDao;
	}

	@Override
	public String getInternalCacheName() {
		return "book";
	}
}
