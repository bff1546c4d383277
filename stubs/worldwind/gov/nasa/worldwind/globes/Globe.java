// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.globes;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.terrain.ElevationModel;

/**
 * A sphere of Earth's equatorial radius with flat terrain. Model coordinates: origin at the centre,
 * y toward the north pole, z toward latitude 0 longitude 0, x toward longitude 90 east.
 */
public class Globe
{
    protected final double radius = 6378137;
    protected final ElevationModel elevationModel = new ElevationModel();

    public double getRadius()
    {
        return this.radius;
    }

    public Vec4 computePointFromPosition(Angle latitude, Angle longitude, double metersElevation)
    {
        double r = this.radius + metersElevation;
        double lat = Math.toRadians(latitude.degrees), lon = Math.toRadians(longitude.degrees);
        return new Vec4(r * Math.cos(lat) * Math.sin(lon), r * Math.sin(lat), r * Math.cos(lat) * Math.cos(lon));
    }

    public Vec4 computePointFromPosition(Position position)
    {
        return this.computePointFromPosition(position.latitude, position.longitude, position.elevation);
    }

    public Vec4 computePointFromPosition(LatLon location, double metersElevation)
    {
        return this.computePointFromPosition(location.latitude, location.longitude, metersElevation);
    }

    public double getElevation(Angle latitude, Angle longitude)
    {
        return this.elevationModel.getElevation(latitude, longitude);
    }

    public double getElevation(LatLon location)
    {
        return this.getElevation(location.latitude, location.longitude);
    }

    /** Radians per elevation sample: one arc second. */
    public double getBestResolution(Sector sector)
    {
        return Math.toRadians(1 / 3600d);
    }

    public ElevationModel getElevationModel()
    {
        return this.elevationModel;
    }
}
