package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the templates and counts their uses. The application server that keeps them
 * for the whole program is not part of this library: this client keeps them in memory, for the
 * life of the process, and like the server hands out copies. A template with no user is global;
 * one with a user belongs to the client.
 */
public class TemplateAccessorClient {

	private static final TemplateAccessorClient instance = new TemplateAccessorClient();

	private final Map<Integer, XTemplate> templates = new LinkedHashMap<Integer, XTemplate>();

	private final Map<Integer, Integer> uses = new HashMap<Integer, Integer>();

	private int lastId = 0;

	public static TemplateAccessorClient getInstance() {
		return instance;
	}

	/**
	 * The templates of a type whose name contains text, ignoring case and accents, most used
	 * first. A null type or a blank text matches every template.
	 */
	public synchronized List<XTemplate> find(XCompletionProposalType type, String text) {
		return select(type == null ? null : type.getValue(), text, null, null, null);
	}

	public synchronized List<XTemplate> getAll(int type) {
		return select(type, null, null, null, null);
	}

	/**
	 * The global templates of a type, most used first; text, first and max may be null for no
	 * filter, from the first, without limit.
	 */
	public synchronized List<XTemplate> findMostUsedGlobal(Integer type, String text, Integer first, Integer max) {
		return select(type, text, Boolean.TRUE, first, max);
	}

	/**
	 * The client's templates of a type, most used first, as findMostUsedGlobal.
	 */
	public synchronized List<XTemplate> findMostUsedClient(Integer type, String text, Integer first, Integer max) {
		return select(type, text, Boolean.FALSE, first, max);
	}

	private List<XTemplate> select(Integer type, String text, Boolean global, Integer first, Integer max) {
		List<XTemplate> found = new ArrayList<XTemplate>();
		String wanted = StringUtils.isBlank(text) ? null : text.trim();
		for (XTemplate template : templates.values()) {
			if (type != null && !type.equals(template.getType()))
				continue;
			if (global != null && global != (template.getUserId() == null))
				continue;
			if (wanted != null && !org.apache.commons.lang3.StringUtils.containsIgnoreCase(
							org.apache.commons.lang3.StringUtils.stripAccents(template.getName()),
							org.apache.commons.lang3.StringUtils.stripAccents(wanted)))
				continue;
			found.add(copy(template));
		}
		found.sort(Comparator.comparing((XTemplate t) -> uses.getOrDefault(t.getId(), 0)).reversed());
		int from = Math.min(first == null ? 0 : first, found.size());
		int to = max == null ? found.size() : Math.min(found.size(), from + max);
		return new ArrayList<XTemplate>(found.subList(from, to));
	}

	public synchronized String getText(Integer id) {
		XTemplate template = templates.get(id);
		return template == null ? null : template.getText();
	}

	/**
	 * Stores the template; one with a null or -1 id gets a new id.
	 */
	public synchronized void save(XTemplate template) {
		if (StringUtils.isBlank(template.getName()))
			throw new IllegalArgumentException("Le gabarit doit avoir un nom.");
		if (template.getId() == null || template.getId() == -1)
			template.setId(++lastId);
		templates.put(template.getId(), copy(template));
	}

	private static XTemplate copy(XTemplate template) {
		XTemplate copy = new XTemplate();
		copy.setId(template.getId());
		copy.setName(template.getName());
		copy.setText(template.getText());
		copy.setType(template.getType());
		copy.setType2();
		copy.setIsHtml(template.getIsHtml());
		copy.setUserId(template.getUserId());
		return copy;
	}

	public synchronized void delete(Integer id) {
		if (templates.remove(id) == null)
			throw new IllegalArgumentException("Le gabarit " + id + " n'existe pas.");
		uses.remove(id);
	}

	/**
	 * Counts one use of the template, which moves it up in the most used.
	 */
	public synchronized void use(Integer id) {
		uses.merge(id, 1, Integer::sum);
	}
}
