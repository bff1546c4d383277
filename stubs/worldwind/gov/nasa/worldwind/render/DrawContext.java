// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.graphics.Point;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.terrain.Terrain;

import java.util.ArrayDeque;
import java.util.Queue;

/** What one frame draws with. The stand-in runs no picking pass. */
public class DrawContext
{
    protected View view;
    protected Globe globe;
    protected Terrain visibleTerrain;
    protected GpuResourceCache gpuResourceCache;
    protected Layer currentLayer;
    /**
     * A first-in first-out queue, so eye distance plays no part in the drawing order; the SDK
     * sorts ordered renderables by distance from the eye, farthest first.
     */
    protected final Queue<OrderedRenderable> orderedRenderables = new ArrayDeque<OrderedRenderable>();

    public View getView()
    {
        return this.view;
    }

    public void setView(View view)
    {
        this.view = view;
    }

    public Globe getGlobe()
    {
        return this.globe;
    }

    public void setGlobe(Globe globe)
    {
        this.globe = globe;
        this.visibleTerrain = new Terrain(globe);
    }

    public Terrain getVisibleTerrain()
    {
        return this.visibleTerrain;
    }

    public GpuResourceCache getGpuResourceCache()
    {
        return this.gpuResourceCache;
    }

    public void setGpuResourceCache(GpuResourceCache gpuResourceCache)
    {
        this.gpuResourceCache = gpuResourceCache;
    }

    public Layer getCurrentLayer()
    {
        return this.currentLayer;
    }

    public void setCurrentLayer(Layer layer)
    {
        this.currentLayer = layer;
    }

    public int getViewportWidth()
    {
        return (int) this.view.getViewport().width;
    }

    public int getViewportHeight()
    {
        return (int) this.view.getViewport().height;
    }

    public boolean isPickingMode()
    {
        return false;
    }

    public Point getPickPoint()
    {
        return null;
    }

    public int getPickColor(Point point)
    {
        return 0;
    }

    public void addOrderedRenderable(OrderedRenderable orderedRenderable)
    {
        this.orderedRenderables.add(orderedRenderable);
    }

    /** The next queued ordered renderable, in the order added, or null. */
    public OrderedRenderable pollOrderedRenderable()
    {
        return this.orderedRenderables.poll();
    }
}
