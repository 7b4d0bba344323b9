package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * The client (the office) a session works for.
 */
public class XClient {

	private final String clientCode;

	public XClient(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getClientCode() {
		return clientCode;
	}
}
