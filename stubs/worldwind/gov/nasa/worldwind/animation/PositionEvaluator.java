// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.animation;

import android.animation.TypeEvaluator;

import gov.nasa.worldwind.geom.Position;

/** Linear interpolation of latitude, longitude and elevation; fraction 1 gives the end exactly. */
public class PositionEvaluator implements TypeEvaluator<Position>
{
    public Position evaluate(float fraction, Position start, Position end)
    {
        double f = fraction;
        return Position.fromDegrees((1 - f) * start.latitude.degrees + f * end.latitude.degrees,
            (1 - f) * start.longitude.degrees + f * end.longitude.degrees,
            (1 - f) * start.elevation + f * end.elevation);
    }
}
