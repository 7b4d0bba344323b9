/*
 * Static string helpers. toInt32 throws NumberFormatException on null or non-numeric text, as
 * Integer.parseInt does.
 */
package belvira.internal;

/**
 * String helpers shared by the library.
 */
public final class StringHelper
{
	private StringHelper()
	{
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static String fromInt32(int value)
	{
		return Integer.toString(value);
	}

	public static int toInt32(String value)
	{
		return Integer.parseInt(value);
	}
}
