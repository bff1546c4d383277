// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import java.util.Arrays;
import java.util.logging.Logger;

/** Messages are their keys (with any arguments appended); errors go to the "gov.nasa.worldwind" logger. */
public class Logging
{
    protected static final Logger logger = Logger.getLogger("gov.nasa.worldwind");

    public static String getMessage(String key)
    {
        return key;
    }

    public static String getMessage(String key, Object... args)
    {
        return key + " " + Arrays.toString(args);
    }

    public static void error(String message)
    {
        logger.severe(message);
    }
}
