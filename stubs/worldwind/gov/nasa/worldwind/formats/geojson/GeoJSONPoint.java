// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.formats.geojson;

import gov.nasa.worldwind.geom.Position;

/** A GeoJSON Point geometry. */
public class GeoJSONPoint
{
    protected final Position position;

    public GeoJSONPoint(Position position)
    {
        this.position = position;
    }

    public Position getPosition()
    {
        return this.position;
    }
}
