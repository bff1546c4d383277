/*
 * Bundles app-wide mutable state as public fields: start view coordinates, preference flags,
 * animation state and a location list. Two statics, an elevation flag and a table of position
 * lists keyed by string, are shared across all instances.
 */
package com.ixmetra.data;

import com.ixmetra.maps.data.Location;

import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyApplicationData {

    public boolean startuplocation = false;

    public boolean layerPrefs = false;
    public boolean filterPrefs = false;
    public double startlatitude=43.0;
    public double startlongitude=-116.0;
    public double startaltitude=8200000.0;

    /**
     * These are volatile so that a change made on one thread, such as pausing, is seen by the
     * animation thread without locking.
     */
    public volatile boolean animationPaused = false;
    public volatile boolean animationStopped = true;
    public boolean animationWasPlaying = false;

    public String DEVELOPER_KEY;
    public String videoID;

    public ArrayList<Location> vecLocations = new ArrayList<Location>();

    public double zoomDownToAltitude = 50000.0;

    public static boolean animationUseElevations = true;

    public static Hashtable<String, ArrayList<Position>> lines = new Hashtable<String, ArrayList<Position>>();

}
