// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;

import gov.nasa.worldwind.animation.PositionEvaluator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Frustum;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;

/**
 * A look-at camera: the eye is range metres from the look-at position, turned by heading
 * (clockwise from north) and tilted from straight down by tilt. Perspective with a 45 degree
 * horizontal field of view. Changes may come from any thread; each one asks the window to redraw.
 */
public class BasicView implements View
{
    protected Position lookAtPosition = new Position();
    protected double range = 1.5e7;
    protected Angle heading = Angle.fromDegrees(0);
    protected Angle tilt = Angle.fromDegrees(0);
    protected final Angle fieldOfView = Angle.fromDegrees(45);
    protected Rect viewport = new Rect(0, 0, 800, 1280);
    protected final Globe globe = new Globe();
    /** Set by the window that owns this view. */
    WorldWindow wwd;

    // The camera, remade from the state above on each change: eye point and unit right/up/forward axes.
    private Vec4 eye, right, up, forward;

    public BasicView()
    {
        this.computeCamera();
    }

    protected synchronized void computeCamera()
    {
        double lat = Math.toRadians(this.lookAtPosition.latitude.degrees);
        double lon = Math.toRadians(this.lookAtPosition.longitude.degrees);
        double h = Math.toRadians(this.heading.degrees), t = Math.toRadians(this.tilt.degrees);
        Vec4 normal = new Vec4(Math.cos(lat) * Math.sin(lon), Math.sin(lat), Math.cos(lat) * Math.cos(lon));
        Vec4 north = new Vec4(-Math.sin(lat) * Math.sin(lon), Math.cos(lat), -Math.sin(lat) * Math.cos(lon));
        Vec4 east = new Vec4(Math.cos(lon), 0, -Math.sin(lon));
        Vec4 ahead = north.multiply3(Math.cos(h)).add3(east.multiply3(Math.sin(h)));
        this.forward = normal.multiply3(-Math.cos(t)).add3(ahead.multiply3(Math.sin(t)));
        this.up = ahead.multiply3(Math.cos(t)).add3(normal.multiply3(Math.sin(t)));
        this.right = this.forward.cross3(this.up);
        this.eye = this.globe.computePointFromPosition(this.lookAtPosition).subtract3(this.forward.multiply3(this.range));
    }

    /** Called by each setter, under the lock. */
    protected void changed()
    {
        this.computeCamera();
        if (this.wwd != null)
            this.wwd.redraw();
    }

    /** Focal length in pixels. */
    protected double focal()
    {
        return this.viewport.width / 2 / this.fieldOfView.tanHalfAngle();
    }

    protected double horizonDistance()
    {
        double r = this.globe.getRadius();
        return Math.sqrt(Math.max(1, this.eye.dot3(this.eye) - r * r));
    }

    public synchronized void setLookAtPosition(Position position)
    {
        this.lookAtPosition = new Position(position.latitude, position.longitude, position.elevation);
        this.changed();
    }

    public synchronized Position getLookAtPosition()
    {
        return this.lookAtPosition;
    }

    public synchronized void setRange(double range)
    {
        this.range = range;
        this.changed();
    }

    public synchronized double getRange()
    {
        return this.range;
    }

    public synchronized void setHeading(Angle heading)
    {
        this.heading = heading;
        this.changed();
    }

    public synchronized Angle getHeading()
    {
        return this.heading;
    }

    public synchronized void setTilt(Angle tilt)
    {
        this.tilt = tilt;
        this.changed();
    }

    public synchronized Angle getTilt()
    {
        return this.tilt;
    }

    public Angle getLookAtHeading(Globe globe)
    {
        return this.getHeading();
    }

    public Angle getLookAtTilt(Globe globe)
    {
        return this.getTilt();
    }

    public Angle getFieldOfView()
    {
        return this.fieldOfView;
    }

    public synchronized Rect getViewport()
    {
        return this.viewport;
    }

    synchronized void setViewport(int width, int height)
    {
        this.viewport = new Rect(0, 0, width, height);
    }

    public synchronized Vec4 getEyePoint()
    {
        return this.eye;
    }

    public synchronized Position getCurrentEyePosition()
    {
        double r = Math.sqrt(this.eye.dot3(this.eye));
        return Position.fromDegrees(Math.toDegrees(Math.asin(this.eye.y / r)), Math.toDegrees(Math.atan2(this.eye.x, this.eye.z)),
            r - this.globe.getRadius());
    }

    public synchronized Frustum getFrustumInModelCoordinates()
    {
        double tanH = this.fieldOfView.tanHalfAngle();
        return new Frustum(this.eye, this.right, this.up, this.forward, tanH,
            tanH * this.viewport.height / this.viewport.width, 1, this.horizonDistance());
    }

    public synchronized void project(Vec4 modelPoint, Vec4 result)
    {
        Vec4 d = modelPoint.subtract3(this.eye);
        double z = d.dot3(this.forward), f = this.focal();
        result.x = this.viewport.width / 2 + f * d.dot3(this.right) / z;
        result.y = this.viewport.height / 2 + f * d.dot3(this.up) / z;
        result.z = (z - 1) / (this.horizonDistance() - 1);
    }

    public synchronized boolean computePositionFromScreenPoint(Globe globe, Point point, Position result)
    {
        double f = this.focal();
        Vec4 ray = this.forward.add3(this.right.multiply3((point.x - this.viewport.width / 2) / f))
            .add3(this.up.multiply3((this.viewport.height - point.y - this.viewport.height / 2) / f));
        // Nearest intersection of eye + s * ray with the sphere.
        double a = ray.dot3(ray), b = 2 * this.eye.dot3(ray);
        double c = this.eye.dot3(this.eye) - globe.getRadius() * globe.getRadius();
        double disc = b * b - 4 * a * c;
        double s = (-b - Math.sqrt(disc)) / (2 * a);
        if (disc < 0 || s < 0)
            return false;
        Vec4 p = this.eye.add3(ray.multiply3(s));
        result.setDegrees(Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, p.y / globe.getRadius())))),
            Math.toDegrees(Math.atan2(p.x, p.z)), 0);
        return true;
    }

    /** Track playback builds its own animators, so the target is not needed. */
    public void autopilot(Position position)
    {
    }

    public Animator moveToAnimatorPosition(Position from, Position to)
    {
        ValueAnimator animator = ValueAnimator.ofObject(new PositionEvaluator(), from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setLookAtPosition((Position) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public Animator moveToAnimatorRange(double from, double to)
    {
        ValueAnimator animator = ValueAnimator.ofFloat((float) from, (float) to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setRange((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public Animator moveToAnimatorHeading(Angle from, Angle to)
    {
        ValueAnimator animator = ValueAnimator.ofFloat((float) from.degrees, (float) to.degrees);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setHeading(Angle.fromDegrees((Float) animation.getAnimatedValue()));
            }
        });
        return animator;
    }

    public Animator moveToAnimatorTilt(Angle from, Angle to)
    {
        ValueAnimator animator = ValueAnimator.ofFloat((float) from.degrees, (float) to.degrees);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setTilt(Angle.fromDegrees((Float) animation.getAnimatedValue()));
            }
        });
        return animator;
    }
}
