package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * The kinds of text that templates and completion proposals are written for. The value is the
 * number stored with a template.
 */
public enum XCompletionProposalType {
	NOTE(1),
	LETTER(2);

	private final int value;

	private XCompletionProposalType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The type stored under value, or null when none is.
	 */
	public static XCompletionProposalType fromValue(Integer value) {
		for (XCompletionProposalType type : values()) {
			if (value != null && type.value == value)
				return type;
		}
		return null;
	}
}
