/*
 * Extends DialogSettings3 so that values live under a prefix built from the session's client code
 * and user name, which lets several users keep values for the same key. Each getter first looks
 * for the prefixed key and falls back to the bare key, so unprefixed values act as shared
 * defaults. Both string puts and removeItem apply the prefix, and the string puts are wrapped in
 * overridable before and after hooks that receive the caller's key. The other put overloads hand
 * the key to DialogSettings3 as given. Child sections are created as UserDialogSettings3 too.
 */
package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.io.Serializable;

/**
 * UserDialogSettings3
 * Met tous les préférences associées par l'utilisateur en fonction de la clé de la class.
 * Plusieurs utilisateurs peuvent avoir des préférences pour une même clé sans que cela ne créée d'incohérence
 * 
 *
 */
public class UserDialogSettings3 extends DialogSettings3 {
	private String keyPrefix;
	public UserDialogSettings3(String section) {
		super(section);
		// The prefix is computed once here, so a session change after construction does not alter
		// it.
		setKeyPrefix(getClientCodeUserNamePrefixFromSession());
	}
	public String getClientCodeUserNamePrefixFromSession() {
		// Via le client & l'utilisateur
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) return "";
		try {
			// Client code "C1" and user "u1" give "C1.u1.". Any exception, such as a missing
			// client or user, yields "", which leaves keys unprefixed.
			return session.getClient().getClientCode() + "." + session.getUser().getName() + ".";
		} catch (Exception e) {
			return "";
		}
	}
	public String getClientCodePrefixFromSession() {
		// Via le client
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) return "";
		try {
			return session.getClient().getClientCode() + ".";
		} catch (Exception e) {
			return "";
		}
	}
	
		
	public void setKeyPrefix(String prefix) {
		// Null is stored as "" so getNewKey never calls startsWith with null.
		this.keyPrefix = prefix == null ? "" :  prefix;
	}
	public String getKeyPrefix() {
		return keyPrefix;
	}

	@Override
	public String get(String key) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.get(key);
	}
	private boolean hasNewKey(String key) {
		return super.hasKey(getNewKey(key));
	}
	private String getNewKey(String key) {
		if (key == null) return null;
		// A key already carrying the prefix is kept, so "C1.u1.width" is not doubled. With an
		// empty prefix every key matches and passes unchanged.
		if (key.startsWith(keyPrefix)) 
			return key;
		else
			return keyPrefix + key;
	}

	@Override
	public boolean hasKey(String key) {
		// Either the per-user or the shared form of the key counts as present.
		if (hasNewKey(key) || super.hasKey(key))
			return true;
		else
			return false;
	}
	
	@Override
	public Serializable getSerializable(String key) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getSerializable(key);
	}
	@Override
	public void putIntArray(String key, int[] value) {
		super.putIntArray(key, value);
	}
	@Override
	public int[] getIntArray(String key) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getIntArray(key);
	}

	@Override
	public String[] getArray(String key) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getArray(key);
	}

	@Override
	public boolean getBoolean(String key) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getBoolean(key);
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getBoolean(key, def);
	}
	@Override
	public double getDouble(String key) throws NumberFormatException {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getDouble(key);
	}
	@Override
	public float getFloat(String key) throws NumberFormatException {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getFloat(key);
	}
	@Override
	public int getIntSafe(String key, int def) {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getIntSafe(key, def);
	}
	@Override
	public int getInt(String key) throws NumberFormatException {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getInt(key);
	}
	@Override
	public long getLong(String key) throws NumberFormatException {
		if (hasNewKey(key)) {
			key = getNewKey(key);
		} 
		return super.getLong(key);
	}
	
	@Override
	public void put(String key, Serializable value) {
		super.put(key, value);
	}
	@Override
	public void put(String key, double value) {
		super.put(key, value);
	}
	@Override
	public void put(String key, float value) {
		super.put(key, value);
	}
	@Override
	public void put(String key, int value) {
		super.put(key, value);
	}
	@Override
	public void put(String key, long value) {
		super.put(key, value);
	}
	
	@Override
	public void put(String key, String[] value) {
		// The old value comes through this.getArray, so it is the prefixed entry if one exists and
		// otherwise the shared one, the same value a reader would have seen.
		String[] oldValue = this.getArray(key);
		beforePutEvent(key, oldValue, value);
		
		// The write always targets the prefixed key and leaves any shared entry untouched. With
		// prefix "C1.u1.", key "width" is stored as "C1.u1.width".
		super.put(getNewKey(key), value);
		
		afterPutEvent(key, oldValue, value);
	}

	@Override
	final public void put(String key, String value) {
		String oldValue = this.get(key);
		beforePutEvent(key, oldValue, value);
		
		super.put(getNewKey(key), value);
		
		afterPutEvent(key, oldValue, value);
	}

	/**
	 * Hooks are empty here; subclasses override them to validate or observe the two string puts.
	 */
	protected void beforePutEvent(String key, String oldValue, String value) {}
	protected void beforePutEvent(String key, String[] oldValue, String[] value) {}

	protected void afterPutEvent(String key, String oldValue, String value) {}
	protected void afterPutEvent(String key,String[] oldValue, String[] value) {}

	@Override
	public void put(String key, boolean value) {
		super.put(key, value);
	}
 
	@Override
	protected DialogSettings3 newDialogSettings3(String sectionName) {
		return new UserDialogSettings3(sectionName);
	}
	@Override
	public void removeItem(String key) {
		// Both the shared and the per-user entry are removed. With an empty prefix both calls
		// target the same key.
		super.removeItem(key);
		
		super.removeItem(getNewKey(key));
	}
}
