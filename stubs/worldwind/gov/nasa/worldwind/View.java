// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import android.graphics.Point;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Frustum;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;

public interface View
{
    Vec4 getEyePoint();

    Angle getHeading();

    /** The horizontal field of view. */
    Angle getFieldOfView();

    Rect getViewport();

    Frustum getFrustumInModelCoordinates();

    /** Writes the window coordinates of a model point (origin bottom-left, z depth 0..1 from near to far) into result. */
    void project(Vec4 modelPoint, Vec4 result);

    /** Writes into result the globe position under a screen point (origin top-left); false if it shows no globe. */
    boolean computePositionFromScreenPoint(Globe globe, Point point, Position result);
}
