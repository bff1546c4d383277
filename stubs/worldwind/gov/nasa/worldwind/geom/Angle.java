// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** An immutable angle; degrees are not normalized. */
public class Angle
{
    public final double degrees;

    private Angle(double degrees)
    {
        this.degrees = degrees;
    }

    public static Angle fromDegrees(double degrees)
    {
        return new Angle(degrees);
    }

    public static Angle fromRadians(double radians)
    {
        return new Angle(Math.toDegrees(radians));
    }

    public double getDegrees()
    {
        return this.degrees;
    }

    public Angle addDegrees(double degrees)
    {
        return new Angle(this.degrees + degrees);
    }

    public double tanHalfAngle()
    {
        return Math.tan(Math.toRadians(this.degrees) / 2);
    }
}
