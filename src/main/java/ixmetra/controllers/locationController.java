/*
 * Keeps location-tracking and map-indicator settings and passes a few calls through to a
 * GpsCloudService. Apart from the service and the two layer references, every setting lives in a
 * static field, so all instances read and write one shared copy. The indicator setters store the
 * new value first. Then, only if the matching layer has been attached, they push it to that layer.
 * Call setServiceReference before setContextAndManager or getProviderName. Attach the layers
 * before changing indicator settings, since setLocationLayer and setLocationAndMagCompassLayer
 * only store the reference and do not resend earlier values.
 */
package ixmetra.controllers;

import android.content.Context;
import android.location.LocationManager;

import com.ixmetra.maps.layers.LocationAndMagCompassLayer;
import com.ixmetra.maps.layers.LocationLayer;

import gov.nasa.worldwind.geom.Position;

import ixmetra.services.GpsCloudService;

public class locationController {
    /**
     * Null until setServiceReference runs; setContextAndManager and getProviderName use it without
     * a null check, so they throw NullPointerException before then.
     */
    GpsCloudService gpsCloudService;
    /**
     * Per-instance, unlike the settings; the location indicator setters forward to it only while
     * it is non-null.
     */
    LocationLayer locationLayer;
    LocationAndMagCompassLayer locationAndMagCompassLayer;
    /**
     * Static, so a value set through one instance is what every instance's getter returns.
     */
    private static long MIN_WAIT_TIME_FOR_GPS_SYNC = 20;

    public void setServiceReference(GpsCloudService gpsCloudService) {
        this.gpsCloudService = gpsCloudService;
    }

    public void setContextAndManager(Context context, LocationManager locationManager) {
        gpsCloudService.setContext(context, locationManager);
    }

    public String getProviderName(LocationManager locationManager) {
        return gpsCloudService.getProviderName(locationManager);
    }

    //minimum change in distance between locations
    private static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 30; //meters

    /**
     * Replaces the shared static value for all instances; there is no range check, so zero or
     * negative values are stored as given.
     */
    public void setMinDistanceBetweenUpdates(long minDistanceForUpdates) {
        MIN_DISTANCE_CHANGE_FOR_UPDATES = minDistanceForUpdates;
    }

    public long getMinDistanceBetweenUpdates() {
        return MIN_DISTANCE_CHANGE_FOR_UPDATES;
    }

    //minimum time between updates in milliseconds
    private static long MIN_TIME_BW_UPDATES = 3000; //miliseconds

    /**
     * Takes milliseconds, matching the 3000 default, which is three seconds; like the other
     * setters it accepts any long.
     */
    public void setMinTimeBetweenUpdates(long minTimeBeteenUpdates) {
        MIN_TIME_BW_UPDATES = minTimeBeteenUpdates;
    }

    public long getMinTimeBetweenUpdates() {
        return MIN_TIME_BW_UPDATES;
    }

    public void setMinWaitTimeForGpsSync(long minSyncTime) {
        MIN_WAIT_TIME_FOR_GPS_SYNC = minSyncTime;
    }

    public long getMinWaitTimeForGpsSync() {
        return MIN_WAIT_TIME_FOR_GPS_SYNC;
    }

    public GpsCloudService getService() {
        return gpsCloudService;
    }

    public LocationLayer getLocationLayer() {
        return locationLayer;
    }

    public void setLocationLayer(LocationLayer locationLayer) {
        this.locationLayer = locationLayer;
    }

    public LocationAndMagCompassLayer getLocationAndMagCompassLayer() {
        return locationAndMagCompassLayer;
    }

    public void setLocationAndMagCompassLayer(LocationAndMagCompassLayer LocationAndMagCompassLayer) {
        this.locationAndMagCompassLayer = LocationAndMagCompassLayer;
    }

    //location indicator properties
    private static long LOCATION_INDICATOR_ALTITUDE = 1000;
    /**
     * These static flags start false until their setters run.
     */
    private static boolean followLocationIndicator;
    private static boolean useZoomToAltitudeLocationIndicator;
    //orienteering indicator properties
    private static long ORIENTEERING_INDICATOR_ALTITUDE = 1000;
    private static boolean followOrienteeringIndicator;
    private static boolean useZoomToAltitudeOrientationIndicator;
    //reference location type and position properties
    private static int referenceLocationType = 1;

    /**
     * Null until setReferencePosition is called, so getReferencePosition returns null before that.
     */
    private static Position referencePosition;
    private static String locationName = "My Gps";

    /**
     * Static even though its setter is an instance method: it returns the last value set through
     * any instance, 1000 by default.
     */
    public static long getLocationIndicatorAltitude() {
        return LOCATION_INDICATOR_ALTITUDE;
    }

    /**
     * Stores first, then forwards to setFollowGpsAltitude; with no layer attached, the value sits
     * only in the static field.
     */
    public void setLocationIndicatorAltitude(long locationIndicatorAltitude) {
        locationController.LOCATION_INDICATOR_ALTITUDE = locationIndicatorAltitude;
        if (locationLayer != null)
            locationLayer.setFollowGpsAltitude(locationIndicatorAltitude);
    }

    public static long getOrienteeringIndicatorAltitude() {
        return ORIENTEERING_INDICATOR_ALTITUDE;
    }

    /**
     * Same store-then-forward order as setLocationIndicatorAltitude, but it targets the compass
     * layer.
     */
    public void setOrienteeringIndicatorAltitude(long orienteeringIndicatorAltitude) {
        locationController.ORIENTEERING_INDICATOR_ALTITUDE = orienteeringIndicatorAltitude;
        if(locationAndMagCompassLayer != null)
            locationAndMagCompassLayer.setFollowGpsAltitude(orienteeringIndicatorAltitude);
    }

    public boolean isFollowLocationIndicator() {
        return followLocationIndicator;
    }

    /**
     * The flag is static and shared by instances, but only this instance's attached layer gets
     * setFollowGpsLocation.
     */
    public void setFollowLocationIndicator(boolean followLocationIndicator) {
        locationController.followLocationIndicator = followLocationIndicator;
        if(locationLayer != null)
            locationLayer.setFollowGpsLocation(followLocationIndicator);
    }

    public boolean isFollowOrienteeringIndicator() {
        return followOrienteeringIndicator;
    }

    public void setFollowOrienteeringIndicator(boolean followOrienteeringIndicator) {
        locationController.followOrienteeringIndicator = followOrienteeringIndicator;
        if(locationAndMagCompassLayer != null)
            locationAndMagCompassLayer.setFollowGpsLocation(followOrienteeringIndicator);
    }

    public static boolean isUseZoomToAltitudeLocationIndicator() {
        return useZoomToAltitudeLocationIndicator;
    }

    /**
     * Maps to the layer's setUseFollowGpsAltitude, not to the altitude value itself.
     */
    public void setUseZoomToAltitudeLocationIndicator(boolean useZoomToAltitudeLocationIndicator) {
        locationController.useZoomToAltitudeLocationIndicator = useZoomToAltitudeLocationIndicator;
        if(locationLayer != null)
            locationLayer.setUseFollowGpsAltitude(useZoomToAltitudeLocationIndicator);
    }

    public boolean isUseZoomToAltitudeOrientationIndicator() {
        return useZoomToAltitudeOrientationIndicator;
    }

    public void setUseZoomToAltitudeOrientationIndicator(boolean useZoomToAltitudeOrientationIndicator) {
        locationController.useZoomToAltitudeOrientationIndicator = useZoomToAltitudeOrientationIndicator;
        if(locationAndMagCompassLayer != null)
            locationAndMagCompassLayer.setUseFollowGpsAltitude(useZoomToAltitudeOrientationIndicator);
    }

    public static int getReferenceLocationType() {
        return referenceLocationType;
    }

    /**
     * Static and layer-free, so no layer is told of the change.
     */
    public static void setReferenceLocationType(int referenceLocationType) {
        locationController.referenceLocationType = referenceLocationType;
    }

    public static Position getReferencePosition() {
        return referencePosition;
    }

    public static void setReferencePosition(Position referencePosition) {
        locationController.referencePosition = referencePosition;
    }

    public static String getLocationName() {
        return locationName;
    }

    public static void setLocationName(String locationName) {
        locationController.locationName = locationName;
    }
}
