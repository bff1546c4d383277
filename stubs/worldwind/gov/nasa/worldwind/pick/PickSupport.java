// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.pick;

import android.graphics.Point;

import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.DrawContext;

/** A layer's picking helper. The stand-in runs no picking pass, so nothing is kept or resolved. */
public class PickSupport
{
    public void clearPickList()
    {
    }

    public void addPickableObject(PickedObject po)
    {
    }

    public void beginPicking(DrawContext dc)
    {
    }

    public void endPicking(DrawContext dc)
    {
    }

    public void resolvePick(DrawContext dc, Point pickPoint, Layer layer)
    {
    }
}
