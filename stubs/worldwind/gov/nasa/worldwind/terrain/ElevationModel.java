// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.terrain;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLonXY;
import gov.nasa.worldwind.geom.Sector;

import java.util.List;

/** Flat terrain: every elevation is 0 m. */
public class ElevationModel
{
    public double getElevation(Angle latitude, Angle longitude)
    {
        return 0;
    }

    /** Fills the elevation of each sample; returns the resolution achieved. */
    public double getElevationsXY(Sector sector, List<LatLonXY> samples, double targetResolution, double minElevation,
        double maxElevation)
    {
        synchronized (samples)
        {
            for (LatLonXY s : samples)
                s.elevation = this.getElevation(s.location.latitude, s.location.longitude);
        }
        return targetResolution;
    }
}
