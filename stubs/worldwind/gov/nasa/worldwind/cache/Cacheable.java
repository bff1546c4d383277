// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.cache;

/** Marks what a MemoryCache holds. */
public interface Cacheable
{
}
