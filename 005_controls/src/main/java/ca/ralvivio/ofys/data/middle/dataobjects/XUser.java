/*
 * Immutable user record whose Integer id may be null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * The user of a session.
 */
public class XUser {

	private final Integer id;

	private final String name;

	public XUser(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
