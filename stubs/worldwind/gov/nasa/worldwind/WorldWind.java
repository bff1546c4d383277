// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.retrieve.RetrievalService;
import gov.nasa.worldwind.util.NetworkStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The shared services. */
public final class WorldWind
{
    /**
     * This stub roots the data file store in a fixed WorldWindData folder under the JVM temp
     * directory rather than in a configured store location.
     */
    private static final FileStore dataFileStore = new FileStore(new File(System.getProperty("java.io.tmpdir"), "WorldWindData"));
    private static final Map<String, MemoryCache> memoryCaches = new HashMap<String, MemoryCache>();
    private static final NetworkStatus networkStatus = new NetworkStatus();
    private static final RetrievalService retrievalService = new RetrievalService();

    private WorldWind()
    {
    }

    public static FileStore getDataFileStore()
    {
        return dataFileStore;
    }

    /** One cache per name, made on first use. */
    public static synchronized MemoryCache getMemoryCache(String name)
    {
        if (!memoryCaches.containsKey(name))
            memoryCaches.put(name, new MemoryCache());
        return memoryCaches.get(name);
    }

    public static NetworkStatus getNetworkStatus()
    {
        return networkStatus;
    }

    public static RetrievalService getRetrievalService()
    {
        return retrievalService;
    }
}
