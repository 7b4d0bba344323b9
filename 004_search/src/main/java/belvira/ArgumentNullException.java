package belvira;

/**
 * Thrown when a required argument or value is null.
 */
public class ArgumentNullException extends IllegalArgumentException
{
	public ArgumentNullException(String paramName)
	{
		super(paramName);
	}
}
