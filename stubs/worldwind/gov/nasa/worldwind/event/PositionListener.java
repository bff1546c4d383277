// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.event;

public interface PositionListener
{
    void moved(PositionEvent event);
}
