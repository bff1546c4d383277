// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

public class MemoryCalculator
{
    /** The app's memory class in bytes, set by the app at start. */
    public static long memoryClass;
}
