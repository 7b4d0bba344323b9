package ca.ralvivio.util1;

/**
 * A boolean that can be changed after it is handed on, so a caller sees the new value.
 */
public class MutableBoolean extends org.apache.commons.lang3.mutable.MutableBoolean {

	private static final long serialVersionUID = 1L;

	public MutableBoolean(boolean value) {
		super(value);
	}
}
