/*
 * Declares a two-way conversion of Double values between two named units.
 */
package ca.ralvivio.ofys.ui.controls.form;

public interface INumberConverter
{
	public Double convert(Double value);
	public Double inverse(Double value);
	public String getFromUnitText();	
	public String getToUnitText();
}
