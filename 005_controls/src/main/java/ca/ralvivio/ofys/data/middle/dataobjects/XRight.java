package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * Rights a session may hold.
 */
public enum XRight {
	SEE_ALL_TEMPLATE
}
