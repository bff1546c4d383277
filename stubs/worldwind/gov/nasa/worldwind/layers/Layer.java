// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.layers;

import gov.nasa.worldwind.WWObject;
import gov.nasa.worldwind.render.DrawContext;

public interface Layer extends WWObject
{
    /** The "gov.nasa.worldwind.avkey.DisplayName" value, else toString(). */
    String getName();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    double getOpacity();

    void setOpacity(double opacity);

    void setPickEnabled(boolean pickEnabled);

    /** Called by the window each frame with dc's current layer set to this layer. */
    void render(DrawContext dc);
}
