// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Position;

public interface WorldWindow
{
    Model getModel();

    View getView();

    /** Asks for a frame; any thread. */
    void redraw();

    void addPositionListener(PositionListener listener);

    /** The position under the centre of the view, or null. */
    Position getCurrentPosition();
}
