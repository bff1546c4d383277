// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.tracks;

public interface TrackPoint
{
    /** Degrees. */
    double getLatitude();

    double getLongitude();
}
