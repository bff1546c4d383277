/*
 * Holds user settings in private or package-private fields, each with a getter and setter pair
 * that stores or returns the value with no validation or persistence. The setters assign
 * references as given, so objects passed in, such as the location list or Positions, stay shared
 * with the caller. Several groups share a pattern: a save flag, GPS timing values, and the two
 * indicator groups, each with a follow flag, a use-zoom flag and a target value.
 */
package com.ixmetra.data;

import com.ixmetra.maps.data.Location;

import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;

public class Settings {

    /**
     * This stays null until setVecLocations runs. The cloud interface passes its static list, so
     * its later clear-and-refill shows through here.
     */
    private ArrayList<Location> vecLocations;

    private boolean saveLayerPrefs = false;
    private boolean saveFilterPrefs = false;
    private boolean saveStartingLocationPrefs = false;

    /**
     * This has no initializer, so it reads 0.0 until set; MyApplicationData keeps a separate
     * default of 50000.0, and nothing here copies it.
     */
    private double zoomDownToAltitude;

    private boolean animationUseFileElevations = false;

    /**
     * These defaults (40, -117 and 2,600,000) differ from MyApplicationData's start values, and
     * neither class reads the other's.
     */
    private double startLatitude = 40.0;
    private double startLongitude = -117.0;
    private double startAltitude = 2.6E06;

    /**
     * These three ints read 0 until set. They are package-private, so code in the same package can
     * change them without the setters.
     */
    int gpsUpdateTime;
    int gpsUpdateDistance;
    int gpsTimeout;

    private boolean saveGpsPrefs = false;

    /**
     * The default is 1; the meaning of each type value is defined outside this class.
     */
    int referenceLocationType = 1;
    Position referencePosition = null;

    /**
     * Each indicator group pairs a follow flag, a flag for whether to use the zoom value, and a
     * zoom value of 1000. Each getter and setter touches only its own field.
     */
    boolean followGpsLocationIndicator=true;
    boolean useZoomToAltitudeLocationIndicator=false;
    int zoomToAltitudeLocationIndicator = 1000;
    boolean followGpsLocationOrienteeringIndicator=true;
    boolean useZoomToAltitudeOrienteeringIndicator=false;
    int zoomToAltitudeOrienteeringIndicator = 1000;

    String videoDeveloperKey;

    boolean saveLocationPrefs=false;
    int findLocationDialogMode=1;

    /**
     * The accessors sit above the field declaration, which Java allows; posLocation is null until
     * set.
     */
    public Position getPosLocation() {
        return posLocation;
    }

    public void setPosLocation(Position posLocation) {
        this.posLocation = posLocation;
    }

    String locationName="";
    Position posLocation=null;

    /**
     * rangeLimit keeps its value of 1 whether useRangeLimit is on or off, and this class does not
     * link the two.
     */
    boolean useRangeLimit = false;
    int rangeLimit = 1;

    /**
     * Returns the stored list itself, so changes made by the caller affect every holder of that
     * list.
     */
    public ArrayList<Location> getVecLocations() {
        return vecLocations;
    }

    public void setVecLocations(ArrayList<Location> vecLocations) {
        this.vecLocations = vecLocations;
    }

    public boolean isSaveLayerPrefs() {
        return saveLayerPrefs;
    }

    public void setSaveLayerPrefs(boolean saveLayerPrefs) {
        this.saveLayerPrefs = saveLayerPrefs;
    }

    public boolean isSaveFilterPrefs() {
        return saveFilterPrefs;
    }

    public void setSaveFilterPrefs(boolean saveFilterPrefs) {
        this.saveFilterPrefs = saveFilterPrefs;
    }

    public boolean isSaveStartingLocationPrefs() {
        return saveStartingLocationPrefs;
    }

    public void setSaveStartingLocationPrefs(boolean saveStartingLocationPrefs) {
        this.saveStartingLocationPrefs = saveStartingLocationPrefs;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getStartAltitude() {
        return startAltitude;
    }

    public void setStartAltitude(double startAltitude) {
        this.startAltitude = startAltitude;
    }

    public int getGpsTimeout() {
        return gpsTimeout;
    }

    public void setGpsTimeout(int gpsTimeout) {
        this.gpsTimeout = gpsTimeout;
    }

    public int getGpsUpdateDistance() {
        return gpsUpdateDistance;
    }

    public void setGpsUpdateDistance(int gpsUpdateDistance) {
        this.gpsUpdateDistance = gpsUpdateDistance;
    }

    public int getGpsUpdateTime() {
        return gpsUpdateTime;
    }

    public void setGpsUpdateTime(int gpsUpdateTime) {
        this.gpsUpdateTime = gpsUpdateTime;
    }

    public double getZoomDownToAltitude() {
        return zoomDownToAltitude;
    }

    public void setZoomDownToAltitude(double zoomDownToAltitude) {
        this.zoomDownToAltitude = zoomDownToAltitude;
    }

    public String getVideoDeveloperKey() {
        return videoDeveloperKey;
    }

    public void setVideoDeveloperKey(String videoDeveloperKey) {
        this.videoDeveloperKey = videoDeveloperKey;
    }

    public boolean isAnimationUseFileElevations() {
        return animationUseFileElevations;
    }

    public void setAnimationUseFileElevations(boolean animationUseFileElevations) {
        this.animationUseFileElevations = animationUseFileElevations;
    }

    public boolean isSaveGpsPrefs() {
        return saveGpsPrefs;
    }

    public void setSaveGpsPrefs(boolean saveGpsPrefs) {
        this.saveGpsPrefs = saveGpsPrefs;
    }

    public boolean isFollowGpsLocationIndicator() {
        return followGpsLocationIndicator;
    }

    public void setFollowGpsLocationIndicator(boolean followGpsLocationIndicator) {
        this.followGpsLocationIndicator = followGpsLocationIndicator;
    }

    public boolean isUseZoomToAltitudeLocationIndicator() {
        return useZoomToAltitudeLocationIndicator;
    }

    public void setUseZoomToAltitudeLocationIndicator(boolean useZoomToAltitudeLocationIndicator) {
        this.useZoomToAltitudeLocationIndicator = useZoomToAltitudeLocationIndicator;
    }

    public int getZoomToAltitudeLocationIndicator() {
        return zoomToAltitudeLocationIndicator;
    }

    public void setZoomToAltitudeLocationIndicator(int zoomToAltitudeLocationIndicator) {
        this.zoomToAltitudeLocationIndicator = zoomToAltitudeLocationIndicator;
    }

    public boolean isFollowGpsLocationOrienteeringIndicator() {
        return followGpsLocationOrienteeringIndicator;
    }

    public void setFollowGpsLocationOrienteeringIndicator(boolean followGpsLocationOrienteeringIndicator) {
        this.followGpsLocationOrienteeringIndicator = followGpsLocationOrienteeringIndicator;
    }

    public boolean isUseZoomToAltitudeOrienteeringIndicator() {
        return useZoomToAltitudeOrienteeringIndicator;
    }

    public void setUseZoomToAltitudeOrienteeringIndicator(boolean useZoomToAltitudeOrienteeringIndicator) {
        this.useZoomToAltitudeOrienteeringIndicator = useZoomToAltitudeOrienteeringIndicator;
    }

    public int getZoomToAltitudeOrienteeringIndicator() {
        return zoomToAltitudeOrienteeringIndicator;
    }

    public void setZoomToAltitudeOrienteeringIndicator(int zoomToAltitudeOrienteeringIndicator) {
        this.zoomToAltitudeOrienteeringIndicator = zoomToAltitudeOrienteeringIndicator;
    }

    public int getReferenceLocationType() {
        return referenceLocationType;
    }

    public void setReferenceLocationType(int referenceLocationType) {
        this.referenceLocationType = referenceLocationType;
    }

    /**
     * Null by default, so callers must handle the case where no reference position has been set.
     */
    public Position getReferencePosition() {
        return referencePosition;
    }

    public void setReferencePosition(Position referencePosition) {
        this.referencePosition = referencePosition;
    }

    public int getFindLocationDialogMode() {
        return findLocationDialogMode;
    }

    public void setFindLocationDialogMode(int findLocationDialogMode) {
        this.findLocationDialogMode = findLocationDialogMode;
    }

    public boolean isSaveLocationPrefs() {
        return saveLocationPrefs;
    }

    public void setSaveLocationPrefs(boolean saveLocationPrefs) {
        this.saveLocationPrefs = saveLocationPrefs;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean isUseRangeLimit() {
        return useRangeLimit;
    }

    public void setUseRangeLimit(boolean useRangeLimit) {
        this.useRangeLimit = useRangeLimit;
    }

    public int getRangeLimit() {
        return rangeLimit;
    }

    public void setRangeLimit(int rangeLimit) {
        this.rangeLimit = rangeLimit;
    }
}
