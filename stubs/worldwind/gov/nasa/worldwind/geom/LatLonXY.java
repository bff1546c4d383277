// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** A grid sample: a location and its pixel, with the elevation an elevation model fills in. */
public class LatLonXY
{
    public final LatLon location;
    public final int x;
    public final int y;
    public double elevation;

    public LatLonXY(LatLon location, int x, int y)
    {
        this.location = location;
        this.x = x;
        this.y = y;
    }
}
