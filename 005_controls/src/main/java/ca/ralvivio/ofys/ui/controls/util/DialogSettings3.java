/*
 * Holds one named section of settings in two insertion-ordered maps: one for values by key, one
 * for child sections by name. It writes the whole tree to XML or reads it back. write turns each
 * section into a section element holding item, list and object elements followed by nested section
 * elements; read reverses this, building the children through newDialogSettings3. The numeric and
 * boolean getters parse the stored text, so a value put as one type can be read as another
 * whenever its text parses.
 */
package ca.ralvivio.ofys.ui.controls.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One section of settings: keys holding a text, an array of texts or any serializable value, and
 * named sub-sections. Numbers and booleans are kept as text. Saved as XML, where a serializable
 * value is written as the Base64 of its Java serialization.
 */
public class DialogSettings3 implements IDialogSettings3 {

	/**
	 * Fixed at construction: load ignores the name attribute of the root element, so the section
	 * keeps this name.
	 */
	private final String name;

	/**
	 * Values by key: a String, a String array, or another serializable value such as an int array.
	 * The order of first put is the order written, and putting a key again keeps its place.
	 */
	private final Map<String, Object> items = new LinkedHashMap<String, Object>();

	private final Map<String, IDialogSettings3> sections = new LinkedHashMap<String, IDialogSettings3>();

	public DialogSettings3(String sectionName) {
		name = sectionName;
	}

	/**
	 * Makes the sections added and loaded, so a subclass gets sections of its own kind.
	 */
	protected DialogSettings3 newDialogSettings3(String sectionName) {
		return new DialogSettings3(sectionName);
	}

	public IDialogSettings3 addNewSection(String sectionName) {
		DialogSettings3 section = newDialogSettings3(sectionName);
		addSection(section);
		return section;
	}

	public void addSection(IDialogSettings3 section) {
		sections.put(section.getName(), section);
	}

	public String getName() {
		return name;
	}

	public IDialogSettings3 getSection(String sectionName) {
		return sections.get(sectionName);
	}

	public IDialogSettings3[] getSections() {
		return sections.values().toArray(new IDialogSettings3[0]);
	}

	public void removeSection(String sectionName) {
		sections.remove(sectionName);
	}

	public String get(String key) {
		Object value = items.get(key);
		return value instanceof String ? (String) value : null;
	}

	public Serializable getSerializable(String key) {
		return (Serializable) items.get(key);
	}

	public String[] getArray(String key) {
		Object value = items.get(key);
		return value instanceof String[] ? (String[]) value : null;
	}

	public int[] getIntArray(String key) {
		Object value = items.get(key);
		// putIntArray stores the array as it is, so after a save and load it comes back from an
		// object element as an int array again.
		return value instanceof int[] ? (int[]) value : null;
	}

	public boolean getBoolean(String key) {
		// A missing key, or any text other than "true" ignoring case, gives false.
		return Boolean.parseBoolean(get(key));
	}

	public boolean getBoolean(String key, boolean def) {
		String value = get(key);
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public double getDouble(String key) throws NumberFormatException {
		return Double.parseDouble(number(key));
	}

	public float getFloat(String key) throws NumberFormatException {
		return Float.parseFloat(number(key));
	}

	public int getInt(String key) throws NumberFormatException {
		// The text must be an integer: after put(key, 2.5) the text is "2.5" and getInt throws
		// NumberFormatException.
		return Integer.parseInt(number(key));
	}

	/**
	 * def when the key is missing or does not hold an int.
	 */
	public int getIntSafe(String key, int def) {
		try {
			// After put("w", 2.5), getIntSafe("w", 10) gives 10.
			return getInt(key);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String key) throws NumberFormatException {
		return Long.parseLong(number(key));
	}

	private String number(String key) {
		String value = get(key);
		// Double.parseDouble throws NullPointerException on null, so this makes a missing key a
		// NumberFormatException for every numeric getter, which getIntSafe relies on.
		if (value == null)
			throw new NumberFormatException("No setting for the key \"" + key + "\"");
		return value;
	}

	public void put(String key, String[] value) {
		// The array is stored, not copied, so changing it later changes the setting; getArray
		// returns that same array.
		items.put(key, value);
	}

	public void putIntArray(String key, int[] value) {
		items.put(key, value);
	}

	public void put(String key, double value) {
		// Numbers and booleans are stored as their String.valueOf text, so get returns that text
		// too: put(key, 1.0) followed by get gives "1.0".
		items.put(key, String.valueOf(value));
	}

	public void put(String key, float value) {
		items.put(key, String.valueOf(value));
	}

	public void put(String key, int value) {
		items.put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		items.put(key, String.valueOf(value));
	}

	public void put(String key, String value) {
		items.put(key, value);
	}

	public void put(String key, boolean value) {
		items.put(key, String.valueOf(value));
	}

	public void put(String key, Serializable value) {
		items.put(key, value);
	}

	public boolean hasKey(String key) {
		return items.containsKey(key);
	}

	public void clear() {
		// Drops both values and child sections; read relies on this so that loading replaces
		// rather than merges.
		items.clear();
		sections.clear();
	}

	public Set<Map.Entry<String, Object>> items() {
		// A read-only view of the live map, so it reflects later puts; the arrays inside are the
		// stored ones.
		return Collections.unmodifiableMap(items).entrySet();
	}

	public void removeItem(String key) {
		items.remove(key);
	}

	/**
	 * Replaces what this section holds with what the reader gives.
	 */
	public void load(Reader reader) throws IOException {
		try {
			// Only the root element is read, into this section; its children become this section's
			// values and sections.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(reader));
			read(document.getDocumentElement());
		} catch (IOException e) {
			// I/O failures pass through unchanged. Parser setup, XML and deserialization errors,
			// such as an unknown class in an object element, are wrapped in an IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void load(String fileName) throws IOException {
		try (Reader reader = Files.newBufferedReader(new File(fileName).toPath(), StandardCharsets.UTF_8)) {
			load(reader);
		}
	}

	public void save(Writer writer) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(write(document));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Makes the file's folder when it is missing.
	 */
	public void save(String fileName) throws IOException {
		File file = new File(fileName);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			save(writer);
		}
	}

	private Element write(Document document) throws IOException {
		Element section = document.createElement("section");
		section.setAttribute("name", name == null ? "" : name);
		for (Map.Entry<String, Object> item : items.entrySet()) {
			Element element;
			if (item.getValue() instanceof String[]) {
				element = document.createElement("list");
				for (String value : (String[]) item.getValue()) {
					Element child = document.createElement("item");
					// A null entry gets no value attribute, which read turns back into null; an
					// empty string keeps the attribute.
					if (value != null)
						child.setAttribute("value", value);
					element.appendChild(child);
				}
			} else if (item.getValue() instanceof String || item.getValue() == null) {
				element = document.createElement("item");
				if (item.getValue() != null)
					element.setAttribute("value", (String) item.getValue());
			} else {
				element = document.createElement("object");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(item.getValue());
				}
				element.setAttribute("value", Base64.getEncoder().encodeToString(bytes.toByteArray()));
			}
			element.setAttribute("key", item.getKey());
			section.appendChild(element);
		}
		for (IDialogSettings3 child : sections.values()) {
			if (child instanceof DialogSettings3)
				section.appendChild(((DialogSettings3) child).write(document));
		}
		return section;
	}

	private void read(Element section) throws Exception {
		clear();
		NodeList children = section.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text and whitespace nodes between elements, such as the indentation that save adds,
			// are skipped.
			if (!(node instanceof Element))
				continue;
			Element element = (Element) node;
			String key = element.getAttribute("key");
			String value = element.hasAttribute("value") ? element.getAttribute("value") : null;
			switch (element.getTagName()) {
			case "item":
				items.put(key, value);
				break;
			case "list":
				List<String> values = new ArrayList<String>();
				// Finds item elements at any depth; save writes them only as direct children of
				// the list.
				NodeList listItems = element.getElementsByTagName("item");
				for (int j = 0; j < listItems.getLength(); j++) {
					Element listItem = (Element) listItems.item(j);
					values.add(listItem.hasAttribute("value") ? listItem.getAttribute("value") : null);
				}
				items.put(key, values.toArray(new String[0]));
				break;
			case "object":
				try (ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
					items.put(key, in.readObject());
				}
				break;
			case "section":
				// Nested sections are built by newDialogSettings3, so a subclass reads sections of
				// its own kind, and each is read recursively; a later section with the same name
				// replaces an earlier one.
				DialogSettings3 child = newDialogSettings3(element.getAttribute("name"));
				child.read(element);
				sections.put(child.getName(), child);
				break;
			}
		}
	}
}
