/*
 * Holds a fixed geographic location as a point of interest, with the key-value attributes
 * inherited from WWObjectImpl.
 */
package com.ixmetra.maps.poi;

import gov.nasa.worldwind.WWObjectImpl;
import gov.nasa.worldwind.geom.LatLon;

/**
 * A basic point of interest implementation.
 */
public class BasicPointOfInterest extends WWObjectImpl implements PointOfInterest {

    protected final LatLon latlon;

    public BasicPointOfInterest(LatLon latlon) {
        this.latlon = latlon;
    }

    @Override
    public LatLon getLatlon() {
        return latlon;
    }

    @Override
    public String toString() {
        // Prefers the display-name attribute when it is set, and otherwise uses the coordinates'
        // string form.
        String displayName = this.getStringValue("gov.nasa.worldwind.avkey.DisplayName");
        return displayName != null ? displayName : this.latlon.toString();
    }
}
