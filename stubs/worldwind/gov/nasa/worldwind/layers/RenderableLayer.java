// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.layers;

import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Draws its renderables; they may be added and removed from any thread. */
public class RenderableLayer extends AbstractLayer
{
    protected final List<Renderable> renderables = new CopyOnWriteArrayList<Renderable>();

    public void addRenderable(Renderable renderable)
    {
        this.renderables.add(renderable);
    }

    public void removeAllRenderables()
    {
        this.renderables.clear();
    }

    public Iterable<Renderable> getRenderables()
    {
        return this.renderables;
    }

    @Override
    protected void doRender(DrawContext dc)
    {
        for (Renderable renderable : this.renderables)
            renderable.render(dc);
    }
}
