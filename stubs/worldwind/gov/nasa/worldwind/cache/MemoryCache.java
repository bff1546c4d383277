// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An unbounded key/value cache. */
public class MemoryCache
{
    private final Map<Object, Cacheable> entries = new ConcurrentHashMap<Object, Cacheable>();

    public boolean contains(Object key)
    {
        return this.entries.containsKey(key);
    }

    public Cacheable get(Object key)
    {
        return this.entries.get(key);
    }

    public boolean put(Object key, Cacheable value)
    {
        this.entries.put(key, value);
        return true;
    }
}
