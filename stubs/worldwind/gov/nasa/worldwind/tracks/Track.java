// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.tracks;

import java.util.List;

public interface Track
{
    List<TrackSegment> getSegments();
}
