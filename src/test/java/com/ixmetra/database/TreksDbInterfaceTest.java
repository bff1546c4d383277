/*
 * Checks that the trek database keeps a trek with its one track and that track's points, refuses a
 * second trek with a taken name, lists treks by name, and deletes one trek with all its rows while
 * another trek stays whole. Treks are built in memory and written through addTrek. They are read
 * back through getTrekList, getTrack and getTrackPoints using the ids the listing hands out, then
 * removed with deleteTrek.
 */
package com.ixmetra.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixmetra.data.TrackImpl;
import com.ixmetra.data.TrekImpl;

import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plain Application: the app's own would start its network checks and fetches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreksDbInterfaceTest {

    /** A trek of one track through the given latitudes at longitude -116.2, as the tracker saves it. */
    private static TrekImpl trek(String name, double... lats) {
        ArrayList<Position> positions = new ArrayList<>();
        // Altitude 0 and one shared longitude leave latitude as the only thing that differs
        // between points, so the lats helper below is enough to check their order.
        for (double lat : lats) positions.add(Position.fromDegrees(lat, -116.2, 0));
        TrackImpl track = new TrackImpl();
        track.setName(name);
        track.setPositions(positions);
        TrekImpl trek = new TrekImpl();
        trek.setName(name);
        trek.setDesc(name + " walk");
        trek.getTracks().add(track);
        return trek;
    }

    /**
     * Latitudes in list order, in a plain array so assertArrayEquals can compare them with a
     * tolerance.
     */
    private static double[] lats(ArrayList<Position> positions) {
        double[] lats = new double[positions.size()];
        for (int i = 0; i < lats.length; i++) lats[i] = positions.get(i).latitude.degrees;
        return lats;
    }

    @Test
    public void storesListsAndDeletesATrekWithItsTrackAndPoints() {
        TreksDbInterface db = new TreksDbInterface(RuntimeEnvironment.getApplication());
        db.addTrek(trek("Ridge", 43.6, 43.61, 43.62));
        db.addTrek(trek("Valley", 43.5, 43.49));
        // The two-string overload returns -1 when the name is already stored, and that is the trek
        // id the check after the next line looks for.
        assertEquals("a name is stored once", -1, db.addTrek("Ridge", "again"));
        // A whole trek under the taken name: if it went in as id -1 with its track, getTrack below
        // would find that track.
        db.addTrek(trek("Ridge", 44.0));
        assertTrue("no track is kept for the refused trek", db.getTrack(new String[] {"-1"}).isEmpty());

        // The list is keyed by trek name, so two entries also confirm that neither refused Ridge
        // was added.
        Hashtable<String, TrekImpl> list = db.getTrekList();
        assertEquals(2, list.size());
        TrekImpl ridge = list.get("Ridge");
        assertEquals("Ridge walk", ridge.getDesc());
        assertEquals(1, ridge.getTracks().size());
        // Track ids are taken from the listing as the database assigned them; they are the keys
        // for the point queries.
        long ridgeTrack = ridge.getTracks().get(0).getId(), valleyTrack = list.get("Valley").getTracks().get(0).getId();
        assertEquals(-116.2, db.getTrackPoints(ridgeTrack).get(0).longitude.degrees, 1e-9);
        assertArrayEquals(new double[] {43.6, 43.61, 43.62}, lats(db.getTrackPoints(ridgeTrack)), 1e-9);

        db.deleteTrek(ridge);
        list = db.getTrekList();
        assertFalse(list.containsKey("Ridge"));
        // getTrack takes trek ids as strings, here the deleted trek's own id.
        assertTrue(db.getTrack(new String[] {String.valueOf(ridge.getId())}).isEmpty());
        assertTrue(db.getTrackPoints(ridgeTrack).isEmpty());
        // the other trek keeps its track and points
        assertEquals(1, list.get("Valley").getTracks().size());
        // The stored order 43.5 then 43.49 runs downward, so the points come back in the order
        // they were added, not in rising latitude.
        assertArrayEquals(new double[] {43.5, 43.49}, lats(db.getTrackPoints(valleyTrack)), 1e-9);
    }
}
