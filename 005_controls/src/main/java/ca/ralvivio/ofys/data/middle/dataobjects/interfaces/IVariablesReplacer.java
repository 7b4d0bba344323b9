package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Replaces the variables written in a text, such as the name, with the values of a T.
 */
public interface IVariablesReplacer<T> {

	String replaceVariables(String text);
}
