// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** A latitude/longitude box. */
public class Sector
{
    public static final Sector FULL_SPHERE = new Sector(Angle.fromDegrees(-90), Angle.fromDegrees(90),
        Angle.fromDegrees(-180), Angle.fromDegrees(180));

    public final Angle minLatitude;
    public final Angle maxLatitude;
    public final Angle minLongitude;
    public final Angle maxLongitude;

    /**
     * Null angles are accepted here, where the SDK's Sector throws IllegalArgumentException.
     */
    public Sector(Angle minLatitude, Angle maxLatitude, Angle minLongitude, Angle maxLongitude)
    {
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
    }

    public double getDeltaLatDegrees()
    {
        return this.maxLatitude.degrees - this.minLatitude.degrees;
    }

    public double getDeltaLonDegrees()
    {
        return this.maxLongitude.degrees - this.minLongitude.degrees;
    }

    public boolean intersects(Sector that)
    {
        return that.maxLatitude.degrees >= this.minLatitude.degrees && that.minLatitude.degrees <= this.maxLatitude.degrees
            && that.maxLongitude.degrees >= this.minLongitude.degrees && that.minLongitude.degrees <= this.maxLongitude.degrees;
    }
}
