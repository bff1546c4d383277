// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.layers;

import android.graphics.Point;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WWObjectImpl;
import gov.nasa.worldwind.render.DrawContext;

public abstract class AbstractLayer extends WWObjectImpl implements Layer
{
    protected volatile boolean enabled = true;
    protected volatile double opacity = 1;
    protected double maxActiveAltitude = Double.MAX_VALUE;

    public String getName()
    {
        Object name = this.getValue("gov.nasa.worldwind.avkey.DisplayName");
        return name != null ? name.toString() : this.toString();
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public double getOpacity()
    {
        return this.opacity;
    }

    public void setOpacity(double opacity)
    {
        this.opacity = opacity;
    }

    /** The stand-in runs no picking pass. */
    public void setPickEnabled(boolean pickEnabled)
    {
    }

    /** Eye altitude (m) above which the layer is not drawn. */
    public void setMaxActiveAltitude(double maxActiveAltitude)
    {
        this.maxActiveAltitude = maxActiveAltitude;
    }

    public void render(DrawContext dc)
    {
        // Only the enabled flag and the maximum eye altitude decide drawing here, and a null dc
        // throws NullPointerException where the SDK throws IllegalArgumentException.
        if (this.enabled && ((BasicView) dc.getView()).getCurrentEyePosition().elevation <= this.maxActiveAltitude)
            this.doRender(dc);
    }

    protected abstract void doRender(DrawContext dc);

    protected void doPick(DrawContext dc, Point pickPoint)
    {
    }
}
