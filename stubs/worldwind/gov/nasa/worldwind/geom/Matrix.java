// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.geom;

/** A 4x4 matrix, row-major. Factories return new matrices; *AndSet methods change and return this. */
public class Matrix
{
    public final double[] m;

    private Matrix(double... m)
    {
        this.m = m;
    }

    public static Matrix fromIdentity()
    {
        return fromScale(1, 1, 1);
    }

    public static Matrix fromScale(double x, double y, double z)
    {
        return new Matrix(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1);
    }

    public static Matrix fromTranslation(double x, double y, double z)
    {
        return new Matrix(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
    }

    public static Matrix fromRotationX(Angle angle)
    {
        double c = Math.cos(Math.toRadians(angle.degrees)), s = Math.sin(Math.toRadians(angle.degrees));
        return new Matrix(1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0, 0, 0, 0, 1);
    }

    public static Matrix fromRotationZ(Angle angle)
    {
        double c = Math.cos(Math.toRadians(angle.degrees)), s = Math.sin(Math.toRadians(angle.degrees));
        return new Matrix(c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
    }

    public Matrix multiplyAndSet(Matrix matrix)
    {
        return this.multiplyAndSet(this, matrix);
    }

    /** this = a x b */
    public Matrix multiplyAndSet(Matrix a, Matrix b)
    {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++)
                    r[i * 4 + j] += a.m[i * 4 + k] * b.m[k * 4 + j];
        System.arraycopy(r, 0, this.m, 0, 16);
        return this;
    }

    public Matrix setOrthographic(double left, double right, double bottom, double top, double near, double far)
    {
        System.arraycopy(new double[] {
            2 / (right - left), 0, 0, -(right + left) / (right - left),
            0, 2 / (top - bottom), 0, -(top + bottom) / (top - bottom),
            0, 0, -2 / (far - near), -(far + near) / (far - near),
            0, 0, 0, 1}, 0, this.m, 0, 16);
        return this;
    }
}
