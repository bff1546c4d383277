// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

public class LatLon
{
    public Angle latitude;
    public Angle longitude;

    public LatLon(Angle latitude, Angle longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLon fromDegrees(double latitude, double longitude)
    {
        return new LatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
    }

    public Angle getLatitude()
    {
        return this.latitude;
    }

    public Angle getLongitude()
    {
        return this.longitude;
    }

    /** Initial great-circle bearing from p1 to p2, degrees clockwise from north in (-180, 180]. */
    public static Angle greatCircleAzimuth(LatLon p1, LatLon p2)
    {
        double lat1 = Math.toRadians(p1.latitude.degrees);
        double lat2 = Math.toRadians(p2.latitude.degrees);
        double dLon = Math.toRadians(p2.longitude.degrees - p1.longitude.degrees);
        double az = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
            Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return Angle.fromDegrees(az == -180 ? 180 : az);
    }
}
