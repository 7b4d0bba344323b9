package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Leaves the text as it is, for when there is nothing to take values from.
 */
public class IdentityVariablesReplacer implements IVariablesReplacer<Object> {

	public String replaceVariables(String text) {
		return text;
	}
}
