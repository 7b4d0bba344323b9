package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.ArrayList;

/**
 * A list of editable data objects; it is dirty when one of them is.
 */
public class EditableDataObjectList<T extends EditableDataObject> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public boolean isDirty() {
		for (T object : this) {
			if (object != null && object.isDirty())
				return true;
		}
		return false;
	}
}
