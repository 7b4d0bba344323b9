/*
 * Declares a single callback that receives an arbitrary data object.
 */
package ca.ralvivio.ofys.ui.controls.form;

public interface IReferenceControl
{
	public void callback(Object data);
}
