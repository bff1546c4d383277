/*
 * Checks what the app's cloud services fetch at start against the local servers, how place
 * coordinates are parsed, and what a failing fire service leaves behind. The services keep their
 * results in static fields that outlive each test, so startAndLoad resets the earthquake time
 * frame and the place list before starting the app. It then waits on the services' loaded flags
 * and the place count. The fire test points the service at a path the server does not answer, and
 * restores the address in a finally block so later tests fetch the real feed again.
 */
package ixmetra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixmetra.cloudinterface.IxmeTraCloudInterface;
import com.ixmetra.maps.data.Coordinate;
import com.ixmetra.maps.data.Location;
import com.ixmetra.maps.format.GpxWayPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixmetra.AppTestBase;
import ixmetra.MyApplicationEarth;
import stubs.servers.LocalServers;

/** The services' fetches from the app's start, against the local servers' data (stubs/servers/data). */
public class CloudServicesTest extends AppTestBase {

    /**
     * The place list is static and is cleared first, so the wait on five places cannot pass on a
     * previous test's leftovers.
     */
    private void startAndLoad() throws Exception {
        // The time frame is set before the app starts, so the first fetch asks for the hour feed:
        // every event of the last 60 minutes.
        EarthquakeCloudService.eqTimeFrame = "all_hour.geojson";
        IxmeTraCloudInterface.vecLocations.clear();
        startApp(39.74, -104.99);
        waitFor("the earthquakes, fires and places", () -> EarthquakeCloudService.earthquakesLoaded
                && FireCloudService.firesLoaded && IxmeTraCloudInterface.vecLocations.size() >= 5);
    }

    /** Within 5 minutes: the fetch may be made well before the check on a slow first start. */
    private static void assertAge(long minutes, GpxWayPoint point) {
        // The expected time is now minus minutes × 60000 ms, with a tolerance of 300000 ms (5
        // minutes); for 25 that is now − 1,500,000 ms. The point's name serves as the failure
        // message.
        assertEquals(point.getName(), System.currentTimeMillis() - minutes * 60000, point.getDate().getTime(), 300000);
    }

    @Test
    public void startFillsEarthquakesFiresAndPlaces() throws Exception {
        startAndLoad();
        // all_hour: the events of the last 60 minutes, of any magnitude
        List<GpxWayPoint> quakes = EarthquakeCloudService.earthquakesWayPointList;
        assertFalse(EarthquakeCloudService.earthquakesErrorReading);
        assertEquals(4, quakes.size());
        GpxWayPoint volcano = quakes.get(1);
        assertEquals("4.3", volcano.getName());
        assertEquals(4.3, volcano.getEarthquakeMagnitude().doubleValue(), 0);
        assertEquals("5 km SW of Volcano, Hawaii", volcano.getPlace());
        assertEquals(19.41, volcano.getLatitude(), 1e-9);
        assertEquals(-155.28, volcano.getLongitude(), 1e-9);
        assertEquals(0.6, volcano.getEarthquakeDepth(), 1e-9);
        assertEquals("green", volcano.getEarthquakeAlert());
        assertAge(25, volcano);
        // The local server sends a null alert for an empty alert field, and the app shows that as
        // "Unknown".
        assertEquals("a missing alert", "Unknown", quakes.get(0).getEarthquakeAlert());
        assertEquals("2.7", quakes.get(3).getName());

        List<GpxWayPoint> fires = FireCloudService.firesWayPointList;
        assertEquals(5, fires.size());
        GpxWayPoint canyon = fires.get(0);
        assertEquals("Canyon Ridge Fire", canyon.getName());
        assertEquals(34.28, canyon.getLatitude(), 1e-9);
        assertEquals(-118.45, canyon.getLongitude(), 1e-9);
        assertEquals("CA", canyon.getState());
        assertEquals("Active", canyon.getStatus());
        assertEquals("1250", canyon.getAcres());
        // The fire server sets the report date to now minus the data's hours × 3600000 ms, so 3 ×
        // 60 minutes is a 3-hour-old report.
        assertAge(3 * 60, canyon);
        assertEquals("Clark Fork Fire", fires.get(4).getName());

        ArrayList<Location> places = IxmeTraCloudInterface.vecLocations;
        assertEquals(5, places.size());
        Location everest = places.get(2);
        assertEquals("Mount Everest", everest.getName());
        assertEquals("Highest summit on Earth", everest.getDescription());
        assertEquals(27.9881, everest.getCoordinate().getLat(), 1e-9);
        assertEquals(86.925, everest.getCoordinate().getLng(), 1e-9);
        assertEquals("50000", everest.getZoom());
        assertEquals(30.0, everest.getPitch(), 0);
        assertEquals("Uluru", places.get(4).getName());
    }

    /** Place coordinates in whole degrees or in degrees,minutes,seconds, and a split value just south and west of 0. */
    @Test
    public void placeCoordinatesInEveryFormat() {
        Coordinate whole = MyApplicationEarth.ixmetraCloudInterface.parseCoord("28", "86.925");
        assertEquals(28, whole.getLat(), 0);
        assertEquals(86.925, whole.getLng(), 0);
        Coordinate dms = MyApplicationEarth.ixmetraCloudInterface.parseCoord("27,59,17", "86,55,30");
        // 27 + 59/60 + 17/3600 ≈ 27.98806; the longitude 86,55,30 gives 86 + 55/60 + 30/3600 =
        // 86.925 exactly.
        assertEquals(27 + 59 / 60.0 + 17 / 3600.0, dms.getLat(), 1e-9);
        assertEquals(86.925, dms.getLng(), 1e-9);

        // Both values lie between −1 and 0, where the whole-degree part is 0 and cannot carry a
        // sign; the checks show that switching to format 1 keeps the negative values.
        Coordinate split = new Coordinate();
        split.setLat(-0.5);
        split.setLng(-0.25);
        split.setFormat(1);
        assertEquals(-0.5, split.getLat(), 0);
        assertEquals(-0.25, split.getLng(), 0);
    }

    /** A failing incident service after a good load: the error is set and the fires are gone. */
    @Test
    public void failingFireServiceEmptiesTheList() throws Exception {
        startAndLoad();
        try {
            // The server has no handler for this path, so the JDK server answers 404.
            FireCloudService.urlFire = LocalServers.base + "/no_such_service";
            // The request is rebuilt because the address is read when the request is built, not
            // when it is sent.
            MyApplicationEarth.fireCloudInterface.buildFireRequest();
            MyApplicationEarth.fireCloudInterface.sendFireRequest();
            // the error is set before the list is emptied
            waitFor("the fire error, no fires", () -> FireCloudService.firesSiteError && FireCloudService.firesWayPointList.isEmpty());
            assertFalse(FireCloudService.firesLoaded);
        } finally {
            // Restores the address and rebuilds the request, since the static state carries into
            // later tests.
            FireCloudService.urlFire = MyApplicationEarth.urlFire;
            MyApplicationEarth.fireCloudInterface.buildFireRequest();
        }
    }
}
