// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.pick;

import android.graphics.Point;

import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;
import java.util.List;

/** Holds a layer's pickable objects. The stand-in runs no picking pass, so nothing is resolved. */
public class PickSupport
{
    protected final List<PickedObject> pickableObjects = new ArrayList<PickedObject>();

    public void clearPickList()
    {
        this.pickableObjects.clear();
    }

    public void addPickableObject(PickedObject po)
    {
        this.pickableObjects.add(po);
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
