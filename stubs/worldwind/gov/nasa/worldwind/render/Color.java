// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

/** An RGBA colour, components 0..1. */
public class Color
{
    public final double r, g, b, a;

    public Color(double r, double g, double b, double a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public static Color red()
    {
        return new Color(1, 0, 0, 1);
    }
}
