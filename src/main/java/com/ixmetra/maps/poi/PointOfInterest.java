/*
 * Declares a World Wind object that reports a geographic location.
 */
package com.ixmetra.maps.poi;

import gov.nasa.worldwind.WWObject;
import gov.nasa.worldwind.geom.LatLon;

public interface PointOfInterest extends WWObject
{
    public LatLon getLatlon();
}
