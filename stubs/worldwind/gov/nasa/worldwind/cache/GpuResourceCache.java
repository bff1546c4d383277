// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.cache;

import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.GpuTexture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** GPU programs and textures by key. */
public class GpuResourceCache
{
    /**
     * Unbounded here; the SDK's cache has a capacity and evicts entries.
     */
    private final Map<Object, Object> entries = new ConcurrentHashMap<Object, Object>();

    public GpuProgram getProgram(Object key)
    {
        Object o = this.entries.get(key);
        return o instanceof GpuProgram ? (GpuProgram) o : null;
    }

    public GpuTexture getTexture(Object key)
    {
        Object o = this.entries.get(key);
        return o instanceof GpuTexture ? (GpuTexture) o : null;
    }

    public void put(Object key, GpuProgram program)
    {
        this.entries.put(key, program);
    }

    public void put(Object key, GpuTexture texture)
    {
        this.entries.put(key, texture);
    }
}
