/*
 * Checks Measure's search for the nearest waypoint against distances and bearings worked out here
 * from unit vectors on a sphere of radius R. Measure writes each measured waypoint's distance and
 * bearing into its crowdistance and crowangle fields and keeps the shortest distance, which the
 * test reads after the call. With a metre limit, the search returns null when no eligible waypoint
 * lies within it.
 */
package com.ixmetra.maps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MeasureTest {

    /**
     * Radius in metres of the sphere behind the expected values; the asserts allow 1 m against
     * Measure's figures.
     */
    static final double R = 6378137;

    /** Unit vector of a latitude and longitude in degrees. */
    static double[] unit(double lat, double lon) {
        double la = Math.toRadians(lat), lo = Math.toRadians(lon);
        // x and y lie in the equatorial plane and z points to the north pole; the result has
        // length 1.
        return new double[] {Math.cos(la) * Math.cos(lo), Math.cos(la) * Math.sin(lo), Math.sin(la)};
    }

    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** Great-circle metres as the angle between the unit vectors, atan2(|a x b|, a . b). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double[] a = unit(lat1, lon1), b = unit(lat2, lon2);
        double cx = a[1] * b[2] - a[2] * b[1], cy = a[2] * b[0] - a[0] * b[2], cz = a[0] * b[1] - a[1] * b[0];
        // atan2 of the cross product's length and the dot product gives the central angle
        // precisely at every separation, where acos of the dot product alone loses precision for
        // nearby points.
        return R * Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot(a, b));
    }

    /** Initial bearing, 0..360 clockwise from north: the target's components along the start's east and north. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double la = Math.toRadians(lat1), lo = Math.toRadians(lon1);
        // east and north are the unit tangents at the start, so atan2(east part, north part)
        // measures clockwise from north; adding 360 before % 360 turns -90 into 270.
        double[] east = {-Math.sin(lo), Math.cos(lo), 0};
        double[] north = {-Math.sin(la) * Math.cos(lo), -Math.sin(la) * Math.sin(lo), Math.cos(la)};
        double[] b = unit(lat2, lon2);
        return (Math.toDegrees(Math.atan2(dot(b, east), dot(b, north))) + 360) % 360;
    }

    @Test
    public void nearestWaypointWithDistanceAndBearing() {
        Position denver = Position.fromDegrees(39.74, -104.99, 0);
        GpxWayPoint boulder = new GpxWayPoint("Boulder", 40.015, -105.27, 0);
        GpxWayPoint springs = new GpxWayPoint("Colorado Springs", 38.83, -104.82, 0);
        GpxWayPoint filtered = new GpxWayPoint("Filtered out", 39.75, -104.98, 0);
        // Closest of all to the start, but marked as not meeting the criteria, so the search skips
        // it.
        filtered.setMeetsMagnitudeCriteria(false);
        // At the start itself, distance 0, which the search does not return.
        GpxWayPoint here = new GpxWayPoint("Here", 39.74, -104.99, 0);
        ArrayList<GpxWayPoint> points = new ArrayList<>(Arrays.asList(springs, filtered, here, boulder));

        Measure measure = new Measure();
        // the nearest one that meets the criteria and is not at the start itself
        assertSame(boulder, measure.getShortestWaypointDistance(new Globe(), denver, points));
        double toBoulder = metres(39.74, -104.99, 40.015, -105.27);
        assertEquals(toBoulder, boulder.crowdistance, 1);
        assertEquals(toBoulder, measure.getShortestDistance(), 1);
        // north-west, a negative azimuth brought into 0..360
        assertEquals(bearing(39.74, -104.99, 40.015, -105.27), boulder.crowangle, 0.01);
        assertEquals(metres(39.74, -104.99, 38.83, -104.82), springs.crowdistance, 1);
        assertEquals(bearing(39.74, -104.99, 38.83, -104.82), springs.crowangle, 0.01);
        assertEquals("a filtered waypoint is not measured", 0, filtered.crowdistance, 0);

        // none within the limit
        assertNull(new Measure().getShortestWaypointDistance(new Globe(), denver, points, (int) toBoulder - 1000));
        // A limit 1 km above the distance to the nearest waypoint lets it through, so the limit is
        // compared with the measured distance.
        assertSame(boulder, new Measure().getShortestWaypointDistance(new Globe(), denver, points, (int) toBoulder + 1000));
    }
}
