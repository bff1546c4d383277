// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.exception;

public class WWRuntimeException extends RuntimeException
{
    public WWRuntimeException(String message)
    {
        super(message);
    }

    public WWRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
