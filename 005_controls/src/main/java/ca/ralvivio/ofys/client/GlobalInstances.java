package ca.ralvivio.ofys.client;

import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

/**
 * What the running program shares: the session of the signed-in user, null until one signs in.
 */
public class GlobalInstances {

	private XSession session;

	public XSession getSession() {
		return session;
	}

	public void setSession(XSession session) {
		this.session = session;
	}

	/**
	 * False when no one is signed in.
	 */
	public boolean hasRight(XRight right) {
		return session != null && session.hasRight(right);
	}
}
