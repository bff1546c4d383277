// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** A mutable position: latitude, longitude and elevation in metres. */
public class Position extends LatLon
{
    public double elevation;
    // Track playback values of a point (degrees, rates); -1 means not recorded.
    public double heading = -1;
    public double tilt = -1;
    public double roll = -1;
    public double rate = -1;
    public double hdgrate = -1;
    public double tiltrate = -1;
    public double rollrate = -1;
    /** Camera range for the point, in metres. */
    public double altitude;

    public Position()
    {
        this(Angle.fromDegrees(0), Angle.fromDegrees(0), 0);
    }

    public Position(Angle latitude, Angle longitude, double elevation)
    {
        super(latitude, longitude);
        this.elevation = elevation;
    }

    public static Position fromDegrees(double latitude, double longitude, double elevation)
    {
        return new Position(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), elevation);
    }

    public double getAltitude()
    {
        return this.altitude;
    }

    public Position set(Angle latitude, Angle longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public Position setDegrees(double latitude, double longitude)
    {
        return this.set(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
    }

    public Position setDegrees(double latitude, double longitude, double elevation)
    {
        this.elevation = elevation;
        return this.setDegrees(latitude, longitude);
    }
}
