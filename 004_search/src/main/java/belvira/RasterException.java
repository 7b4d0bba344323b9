package belvira;

/**
 * Unchecked exception that wraps the failures of the underlying libraries.
 */
public class RasterException extends RuntimeException
{
	public RasterException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns a RuntimeException as it is, and wraps any other throwable.
	 */
	public static RuntimeException fromThrowable(Throwable t)
	{
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		return new RasterException(t.getMessage(), t);
	}
}
