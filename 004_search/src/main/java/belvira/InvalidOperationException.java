package belvira;

/**
 * Thrown when a method is called while the object is not set up for it.
 */
public class InvalidOperationException extends IllegalStateException
{
	public InvalidOperationException(String message)
	{
		super(message);
	}
}
