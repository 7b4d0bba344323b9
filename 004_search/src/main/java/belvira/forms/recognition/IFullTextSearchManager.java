package belvira.forms.recognition;

import java.util.List;

/**
 * Indexes and searches form pages by repository, form, page number and content.
 */
public interface IFullTextSearchManager
{
	void upsert(FullTextSearchItem item);

	void upsert(Iterable<FullTextSearchItem> items);

	void index();

	void delete(FullTextSearchItem item);

	void delete(Iterable<FullTextSearchItem> items);

	List<FullTextSearchItem> select(FullTextSearchItem item);

	List<FullTextSearchItem> search(FullTextSearchItem item);
}
