// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.graphics.Point;

import gov.nasa.worldwind.layers.Layer;

/** Queued during the layer pass, drawn after every layer with dc's current layer set to getLayer(). */
public interface OrderedRenderable extends Renderable
{
    double getDistanceFromEye();

    void pick(DrawContext dc, Point pickPoint);

    Layer getLayer();
}
