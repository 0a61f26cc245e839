/*
 * An entity holding one title beside the id inherited from AbstractPo; BookDao keeps it in memory
 * and copies it by serialization.
 */
package example;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 示例实体：书。
 */
public class Book extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	private String title;

	public Book() {
	}

	public Book(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return getId() + ":" + title;
	}
}
