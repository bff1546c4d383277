// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** A view frustum given by the eye, its unit axes, the half-angle tangents and near/far distances. */
public class Frustum
{
    private final Vec4 eye, right, up, forward;
    private final double tanH, tanV, near, far;

    public Frustum(Vec4 eye, Vec4 right, Vec4 up, Vec4 forward, double tanH, double tanV, double near, double far)
    {
        this.eye = eye;
        this.right = right;
        this.up = up;
        this.forward = forward;
        this.tanH = tanH;
        this.tanV = tanV;
        this.near = near;
        this.far = far;
    }

    public boolean contains(Vec4 point)
    {
        return this.intersects(point, 0);
    }

    /** True when the sphere of the given centre and radius is not wholly outside a plane. */
    public boolean intersects(Vec4 center, double radius)
    {
        Vec4 d = center.subtract3(this.eye);
        double x = Math.abs(d.dot3(this.right)), y = Math.abs(d.dot3(this.up)), z = d.dot3(this.forward);
        return z >= this.near - radius && z <= this.far + radius
            && x - z * this.tanH <= radius * Math.sqrt(1 + this.tanH * this.tanH)
            && y - z * this.tanV <= radius * Math.sqrt(1 + this.tanV * this.tanV);
    }
}
