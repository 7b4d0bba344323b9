package ca.ralvivio.ofys.data.middle.dataobjects;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * The signed-in user, the client worked for and the rights granted. The program that signs in
 * builds it; this library only reads it.
 */
public class XSession {

	private final XUser user;

	private final XClient client;

	private final Set<XRight> rights = EnumSet.noneOf(XRight.class);

	public XSession(XUser user, XClient client, XRight... rights) {
		this.user = user;
		this.client = client;
		this.rights.addAll(Arrays.asList(rights));
	}

	public XUser getUser() {
		return user;
	}

	public XClient getClient() {
		return client;
	}

	public boolean hasRight(XRight right) {
		return rights.contains(right);
	}
}
