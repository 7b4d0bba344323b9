/*
 * Declares a nested settings store made of named sections, each holding key/value items read back
 * as strings, arrays, numbers, booleans or Serializable objects. Values are written through
 * overloaded put methods, and a tree can be loaded from or saved to a reader, writer or file name.
 */
package ca.ralvivio.ofys.ui.controls.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

public interface IDialogSettings3 {
	
	IDialogSettings3 addNewSection(String sectionName);

	String get(String key);

	Serializable getSerializable(String key);
	
	String[] getArray(String key);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean def);

	/**
	 * The numeric getters declare NumberFormatException, so callers should expect it when a stored
	 * value does not parse as the requested type.
	 */
	double getDouble(String key) throws NumberFormatException;

	float getFloat(String key) throws NumberFormatException;

	int getInt(String key) throws NumberFormatException;

	long getLong(String key) throws NumberFormatException;

	String getName();

	IDialogSettings3 getSection(String sectionName);

	IDialogSettings3[] getSections();

	void load(Reader reader) throws IOException;

	void load(String fileName) throws IOException;

	void put(String key, String[] value);

	void put(String key, double value);

	void put(String key, float value);

	void put(String key, int value);

	void put(String key, long value);

	void put(String key, String value);

	void put(String key, boolean value);

	void put(String key, Serializable value);
	
	boolean hasKey(String key);

	void save(Writer writer) throws IOException;

	void save(String fileName) throws IOException;

	void clear();

	Set<Map.Entry<String, Object>> items();

	void removeSection(String sectionName); 
	
	void removeItem(String key);
}
