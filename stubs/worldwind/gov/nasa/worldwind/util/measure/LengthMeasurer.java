// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util.measure;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

/** Length of a path of positions along great circles, measured anew on each call. */
public class LengthMeasurer
{
    protected Iterable<? extends Position> positions;

    public LengthMeasurer()
    {
    }

    public LengthMeasurer(Iterable<? extends Position> positions)
    {
        this.positions = positions;
    }

    public void setPositions(Iterable<? extends Position> positions)
    {
        this.positions = positions;
    }

    /** The globe's terrain is flat, so following it changes nothing. */
    public void setFollowTerrain(boolean followTerrain)
    {
    }

    /** Metres on the globe's radius. */
    public double getLength(Globe globe)
    {
        double radians = 0;
        Position previous = null;
        if (this.positions != null)
        {
            for (Position p : this.positions)
            {
                if (previous != null)
                {
                    double lat1 = Math.toRadians(previous.latitude.degrees), lat2 = Math.toRadians(p.latitude.degrees);
                    double sinLat = Math.sin((lat2 - lat1) / 2);
                    double sinLon = Math.sin(Math.toRadians(p.longitude.degrees - previous.longitude.degrees) / 2);
                    double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
                    radians += 2 * Math.asin(Math.sqrt(Math.min(1, h)));
                }
                previous = p;
            }
        }
        return radians * globe.getRadius();
    }
}
