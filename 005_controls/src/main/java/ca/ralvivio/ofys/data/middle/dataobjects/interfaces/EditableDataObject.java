package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.io.Serializable;

/**
 * A data object that remembers whether it is new or was changed since it was read.
 */
public abstract class EditableDataObject implements IDataObject, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isNew;

	private boolean isUpdated;

	public abstract void setId(Integer id);

	public void setNew() {
		isNew = true;
	}

	public void setUpdated() {
		isUpdated = true;
	}

	public boolean isDirty() {
		return isNew || isUpdated;
	}
}
