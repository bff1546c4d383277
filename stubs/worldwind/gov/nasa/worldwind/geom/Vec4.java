// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/**
 * This stub keeps only x, y and z; the SDK's Vec4 also carries a w component.
 */
public class Vec4
{
    public double x;
    public double y;
    public double z;

    public Vec4()
    {
    }

    public Vec4(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec4 add3(Vec4 v)
    {
        return new Vec4(this.x + v.x, this.y + v.y, this.z + v.z);
    }

    public Vec4 subtract3(Vec4 v)
    {
        return new Vec4(this.x - v.x, this.y - v.y, this.z - v.z);
    }

    public Vec4 multiply3(double s)
    {
        return new Vec4(this.x * s, this.y * s, this.z * s);
    }

    public double dot3(Vec4 v)
    {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    public Vec4 cross3(Vec4 v)
    {
        return new Vec4(this.y * v.z - this.z * v.y, this.z * v.x - this.x * v.z, this.x * v.y - this.y * v.x);
    }

    public double distanceTo3(Vec4 v)
    {
        Vec4 d = this.subtract3(v);
        return Math.sqrt(d.dot3(d));
    }

    public Angle angleBetween3(Vec4 v)
    {
        double c = this.dot3(v) / Math.sqrt(this.dot3(this) * v.dot3(v));
        return Angle.fromRadians(Math.acos(Math.max(-1, Math.min(1, c))));
    }
}
