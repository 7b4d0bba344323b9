package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * A data object, known by its id.
 */
public interface IDataObject {

	Integer getId();
}
