/*
 * Declares a listener that is handed an IDataObject when one is received.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public interface ISearchTextListener
{
	void objectReceived(IDataObject dataObject);
}
