// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.event;

import android.graphics.Point;

import gov.nasa.worldwind.geom.Position;

import java.util.EventObject;

/** The position under a screen point changed. */
public class PositionEvent extends EventObject
{
    private final Position position;

    public PositionEvent(Object source, Point screenPoint, Position previousPosition, Position position)
    {
        super(source);
        this.position = position;
    }

    public Position getPosition()
    {
        return this.position;
    }
}
