/*
 * Writes a small GPX document to a temporary file, reads it with GpxReader and checks the result.
 * Tracks must come back with their segments and points in document order, and waypoints with name,
 * position, elevation, description and symbol, including one placed after the tracks. It also
 * checks that a waypoint refuses a null name with IllegalArgumentException.
 */
package com.ixmetra.maps.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.nasa.worldwind.tracks.Track;
import gov.nasa.worldwind.tracks.TrackPoint;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GpxReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTracksSegmentsPointsAndWaypoints() throws Exception {
        File gpx = tmp.newFile("walk.gpx");
        // Two tracks: the first named, with segments of two points and one point; the second
        // unnamed, with one point. One waypoint comes before the tracks with padded name text, the
        // other after them with only a name.
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <wpt lat=\"43.61\" lon=\"-116.21\">\n  <ele>842.5</ele>\n  <name> Spring </name>\n"
                + "  <desc>Water all year</desc>\n  <sym>Flag</sym>\n </wpt>\n"
                + " <trk><name>Loop</name>\n"
                + "  <trkseg><trkpt lat=\"43.60\" lon=\"-116.20\"><ele>800</ele></trkpt><trkpt lat=\"43.62\" lon=\"-116.22\"/></trkseg>\n"
                + "  <trkseg><trkpt lat=\"43.63\" lon=\"-116.23\"/></trkseg>\n </trk>\n"
                + " <trk><trkseg><trkpt lat=\"44.0\" lon=\"-115.0\"/></trkseg></trk>\n"
                + " <wpt lat=\"43.7\" lon=\"-116.3\"><name>Summit</name></wpt>\n"
                + "</gpx>\n").getBytes(StandardCharsets.UTF_8));
        GpxReader reader = new GpxReader();
        reader.readFile(gpx.getAbsolutePath());

        List<Track> tracks = reader.getTracks();
        assertEquals(2, tracks.size());
        assertEquals(2, tracks.get(0).getSegments().size());
        List<TrackPoint> first = tracks.get(0).getSegments().get(0).getPoints();
        assertEquals(2, first.size());
        // A delta of 0 demands the exact literal written in the file.
        assertEquals(43.62, first.get(1).getLatitude(), 0);
        assertEquals(-116.22, first.get(1).getLongitude(), 0);
        assertEquals(43.63, tracks.get(0).getSegments().get(1).getPoints().get(0).getLatitude(), 0);
        assertEquals(-115.0, tracks.get(1).getSegments().get(0).getPoints().get(0).getLongitude(), 0);

        List<GpxWayPoint> waypoints = reader.getWaypoints();
        assertEquals(2, waypoints.size());
        GpxWayPoint spring = waypoints.get(0);
        // The spaces around the name in the file are trimmed.
        assertEquals("Spring", spring.getName());
        assertEquals(43.61, spring.getLatitude(), 0);
        assertEquals(-116.21, spring.getLongitude(), 0);
        assertEquals(842.5, spring.getElevation(), 0);
        assertEquals("Water all year", spring.getDescription());
        assertEquals("Flag", spring.getSymbol());
        // The waypoint after the tracks is still collected, second in document order.
        assertEquals("Summit", waypoints.get(1).getName());
        assertEquals(-116.3, waypoints.get(1).getLongitude(), 0);
        // setName rejects null instead of storing it.
        try {
            spring.setName(null);
            fail("a null name accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
