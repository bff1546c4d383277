// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.terrain;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;

/** The visible terrain of a globe, not exaggerated. */
public class Terrain
{
    protected final Globe globe;

    public Terrain(Globe globe)
    {
        this.globe = globe;
    }

    public Globe getGlobe()
    {
        return this.globe;
    }

    public Vec4 getSurfacePoint(Angle latitude, Angle longitude, double metersOffset)
    {
        return this.globe.computePointFromPosition(latitude, longitude,
            this.globe.getElevation(latitude, longitude) + metersOffset);
    }

    public Vec4 getSurfacePoint(Position position)
    {
        return this.getSurfacePoint(position.latitude, position.longitude, position.elevation);
    }

    public double getVerticalExaggeration()
    {
        return 1;
    }
}
