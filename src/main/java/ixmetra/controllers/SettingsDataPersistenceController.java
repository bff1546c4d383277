/*
 * Loads and saves the app's settings, layer states and image-filter values in one private
 * SharedPreferences file, and shares them through static fields. The constructor stores the
 * Application and sets fixed defaults on the shared Settings object. getPreferences reads each key
 * with a default, sets the first camera position once, and restores layer and filter state only
 * when the matching save flags are on. savePreferences does nothing until a load has finished; it
 * then writes layers, settings and filter values back in one batch. Doubles are stored as long bit
 * patterns, because SharedPreferences has no double type.
 */
package ixmetra.controllers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixmetra.data.Settings;
import com.ixmetra.maps.data.FilterValues;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;

import ixmetra.views.WorldWindowFragment;

public class SettingsDataPersistenceController {
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * One Settings instance for the whole process; other classes hold references to it, so it is
     * updated in place and not replaced.
     */
    public static Settings myApplicationData = new Settings();
    public static FilterValues filterValues = new FilterValues();

    /**
     * Static, so it stays true for the life of the process; the camera start values are copied
     * only on the first load.
     */
    static boolean startLoaded;
    static boolean prefsSaved;
    public static boolean filterPrefsLoaded;
    public static boolean showSystemWarningDialog=true;


    public static double zoomDownToAltitude=50000;
    public static double currentLongitude;
    public static double currentLatitude;

    static Application app;
    /**
     * Guards savePreferences: false until getPreferences reaches its end, so defaults cannot
     * overwrite stored values before they have been read.
     */
    public static boolean prefsLoaded;

    /**
     * Writes to static state, so each new instance replaces app and reapplies these defaults to
     * the shared Settings.
     */
    public SettingsDataPersistenceController(Application application, String DEVELOPER_KEY) {
        app=application;
        myApplicationData.setZoomDownToAltitude(zoomDownToAltitude);
        myApplicationData.setVideoDeveloperKey(DEVELOPER_KEY);
        myApplicationData.setAnimationUseFileElevations(false);

    }
    public static void getSystemWarning(){
        SharedPreferences prefs = app.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        showSystemWarningDialog=prefs.getBoolean("showSystemWarningDialog", true);

    }

    public static void getPreferences() {
        // Both flags are cleared first; if the load returns early in the layer block, they stay
        // false and saving is blocked until a later load completes.
        filterPrefsLoaded=false;
        prefsLoaded=false;
        SharedPreferences prefs = app.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        myApplicationData.setSaveLayerPrefs((prefs.getBoolean("Settings-layerprefs", false)));
        myApplicationData.setSaveFilterPrefs((prefs.getBoolean("Settings-filterprefs", false)));
        myApplicationData.setSaveStartingLocationPrefs((prefs.getBoolean("Settings-startuplocation", false)));
        prefs.getBoolean("showSystemWarningDialog", true);
        myApplicationData.setSaveGpsPrefs((prefs.getBoolean("Settings-gpsprefs", false)));
        // Defaults apply when a key is missing: timeout 10, update distance 30, update time 15,
        // indicator altitudes 1000, range limit 32.
        myApplicationData.setGpsTimeout((prefs.getInt("Settings-MIN_WAIT_TIME_FOR_GPS_SYNC", 10)));
        myApplicationData.setGpsUpdateDistance((prefs.getInt("Settings-MIN_DISTANCE_CHANGE_FOR_UPDATES",30)));
        myApplicationData.setGpsUpdateTime((prefs.getInt("Settings-MIN_TIME_BW_UPDATES", 15)));
        myApplicationData.setFollowGpsLocationIndicator( prefs.getBoolean("Settings-follow_location_ind",true));
        myApplicationData.setFollowGpsLocationOrienteeringIndicator( prefs.getBoolean("Settings-follow_orienteering_ind",true));
        myApplicationData.setUseZoomToAltitudeLocationIndicator( prefs.getBoolean("Settings-zoom_to_alt_location_ind",false));
        myApplicationData.setUseZoomToAltitudeOrienteeringIndicator( prefs.getBoolean("Settings-zoom_to_alt_orienteering_ind",false));
        myApplicationData.setZoomToAltitudeLocationIndicator(prefs.getInt("Settings-zoom_to-location_alt", 1000));
        myApplicationData.setZoomToAltitudeOrienteeringIndicator(prefs.getInt("Settings-zoom_to-orienteering_alt", 1000));
        myApplicationData.setUseRangeLimit(prefs.getBoolean("Settings-use_range_limit",false));
        myApplicationData.setRangeLimit(prefs.getInt("Settings-range_limit",32));

        //load the location reference details
        Position position=new Position();
        // A missing coordinate reads the bits of 0.0, so a first run gives a reference position of
        // latitude 0 and longitude 0.
        double latitude = Double.longBitsToDouble(prefs.getLong("Settings-location_latitude", Double.doubleToLongBits(0)));
        double longitude = Double.longBitsToDouble(prefs.getLong("Settings-location_longitude", Double.doubleToLongBits(0)));
        position.set(Angle.fromDegrees(latitude),Angle.fromDegrees(longitude));
        myApplicationData.setReferencePosition(position);
        myApplicationData.setReferenceLocationType(prefs.getInt("Settings-location_referencetype",1));
        myApplicationData.setLocationName(prefs.getString("Settings-location_name","My Gps"));
        myApplicationData.setSaveLocationPrefs((prefs.getBoolean("Settings-location_saveprefs", false)));


        // When this flag is off, the Settings start values are left as they were rather than read
        // from storage; a missing altitude reads back as 8500000.
        if (myApplicationData.isSaveStartingLocationPrefs()) {
            myApplicationData.setStartLatitude(Double.longBitsToDouble(prefs.getLong("Startup-latitude", Double.doubleToLongBits(0))));
            myApplicationData.setStartLongitude(Double.longBitsToDouble(prefs.getLong("Startup-longitude", Double.doubleToLongBits(0))));
            myApplicationData.setStartAltitude(Double.longBitsToDouble(prefs.getLong("Startup-altitude", Double.doubleToLongBits(8500000))));
         }


        // Runs once per process, so a later reload does not move the camera back to the saved
        // start.
        if (!startLoaded) {
                WorldWindowFragment.lastLatitude = myApplicationData.getStartLatitude();
                WorldWindowFragment.lastLongitude = myApplicationData.getStartLongitude();
                WorldWindowFragment.lastAltitude = myApplicationData.getStartAltitude();
                startLoaded = true;
        }


        // Layer keys are the layer name plus a suffix, matching what savePreferences writes.
        if (myApplicationData.isSaveLayerPrefs()) {

            // A missing globe view or layer list returns at once, which skips the filter block
            // below and leaves prefsLoaded false.
            if (WorldWindowFragment.wwd == null) {
                return;
            }
            LayerList layers = WorldWindowFragment.wwd.getModel().getLayers();
            if (layers == null) {
                return;
            }
            for (int index = 0; index < layers.size(); index++) {
                // set the opacity slider setting
                double maxOpacity = Double.longBitsToDouble(prefs.getLong(layers.get(index).getName() + "-progress", Double.doubleToLongBits(1)));

                // set the layer manager setting
                boolean isLayerEnabled = prefs.getBoolean(layers.get(index).getName() + "-enabled", layers.get(index).isEnabled());
                layers.get(index).setOpacity(maxOpacity);
                layers.get(index).setEnabled(isLayerEnabled);

            }
        }
        // Each stored value goes both into filterValues and into the live filter layer, so
        // filterLayer must already exist when this flag is on.
        if (myApplicationData.isSaveFilterPrefs()){
            boolean flag_grey = prefs.getBoolean("FilterValue-grey", false);
            filterValues.setGrey(flag_grey);
            boolean  flag_blur = prefs.getBoolean("FilterValue-blur", false);
            filterValues.setBlur(flag_blur);
            boolean  flag_edge = prefs.getBoolean("FilterValue-edge", false);
            filterValues.setEdge(flag_edge);
            // Missing keys use edge 9.5, sharpen 5.5, brightness 0.0 and contrast 1.
            float  edgeAdjustVal = prefs.getFloat("FilterValue-edgeadjust", (float) 9.5);
            filterValues.setEdgeAdjust(edgeAdjustVal);
            boolean flag_sharpen = prefs.getBoolean("FilterValue-sharpen", false);
            filterValues.setSharpen(flag_sharpen);
            float flag_sharpenAdjust = prefs.getFloat("FilterValue-sharpenadjust", (float) 5.5);
            filterValues.setSharpenAdjust(flag_sharpenAdjust);

            boolean flag_brightness = prefs.getBoolean("FilterValue-brightness", false);
            filterValues.setBrightness(flag_brightness);
            float flag_brightnessAdjust = prefs.getFloat("FilterValue-brightnessadjust", (float) 0.0);
            filterValues.setBrightnessAdjust(flag_brightnessAdjust);

            boolean flag_contrast = prefs.getBoolean("FilterValue-contrast", false);
            filterValues.setContrast(flag_contrast);
            int flag_contrastAdjust = prefs.getInt("FilterValue-contrastadjust",1);
            filterValues.setContrastAdjust(flag_contrastAdjust);

            // The adjustment levels are set first, then each filter is switched on or off with its
            // flag.
            WorldWindowFragment.filterLayer.setContrast(flag_contrastAdjust);
            WorldWindowFragment.filterLayer.setBrightness(flag_brightnessAdjust);
            WorldWindowFragment.filterLayer.setSharpen(flag_sharpenAdjust);
            WorldWindowFragment.filterLayer.setEdge(edgeAdjustVal);

            WorldWindowFragment.filterLayer.enableBlur(flag_blur);
            WorldWindowFragment.filterLayer.enableSharpen(flag_sharpen);
            WorldWindowFragment.filterLayer.enableEdge(flag_edge);
            WorldWindowFragment.filterLayer.enableBrightness(flag_brightness);
            WorldWindowFragment.filterLayer.enableGrey(flag_grey);
            WorldWindowFragment.filterLayer.enableContrast(flag_contrast);

            // filterValues records the load, so other code can tell that the stored filter state
            // has been applied.
            filterPrefsLoaded=true;
            filterValues.setLoaded(filterPrefsLoaded);

        }

        prefsLoaded=true;
    }

    public static void savePreferences() {
                // Returns before a load has completed, so the defaults in memory do not overwrite
                // saved preferences.
                if (!prefsLoaded){
                    return;
                }
                SharedPreferences.Editor editor = app.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                if (editor != null) {
                    // save layer details
                    if (WorldWindowFragment.wwd == null) {
                        return;
                    }
                    LayerList layers = WorldWindowFragment.wwd.getModel().getLayers();
                    // Null layers and layers with a null name are skipped, since the name forms
                    // every key.
                    for (int index = 0; index < layers.size(); index++) {
                        Layer currentLayer = layers.get(index);
                        if (currentLayer == null) {
                            continue;
                        }
                        String name = currentLayer.getName();
                        boolean enabled = currentLayer.isEnabled();
                        double progress = currentLayer.getOpacity();

                        if (currentLayer.getName() != null) {
                            editor.putString(name + "-name", name);
                            editor.putBoolean(name + "-enabled", enabled);
                            // Opacity is stored as raw bits, and longBitsToDouble in
                            // getPreferences restores the exact value.
                            editor.putLong(name + "-progress", Double.doubleToRawLongBits(progress));
                        }
                    }

                    // save startup position details
                    editor.putLong("Startup-latitude", Double.doubleToRawLongBits(myApplicationData.getStartLatitude()));
                    editor.putLong("Startup-longitude", Double.doubleToRawLongBits(myApplicationData.getStartLongitude()));
                    editor.putLong("Startup-altitude", Double.doubleToRawLongBits(myApplicationData.getStartAltitude()));
                    editor.putBoolean("Settings-startuplocation", myApplicationData.isSaveStartingLocationPrefs());
                   editor.putBoolean("Settings-layerprefs", myApplicationData.isSaveLayerPrefs());
                    editor.putBoolean("Settings-filterprefs",myApplicationData.isSaveFilterPrefs());
                   editor.putBoolean("Settings-gpsprefs",myApplicationData.isSaveGpsPrefs());
                    editor.putInt("Settings-MIN_WAIT_TIME_FOR_GPS_SYNC", myApplicationData.getGpsTimeout());
                    editor.putInt("Settings-MIN_DISTANCE_CHANGE_FOR_UPDATES", myApplicationData.getGpsUpdateDistance());
                    editor.putInt("Settings-MIN_TIME_BW_UPDATES", myApplicationData.getGpsUpdateTime());
                    editor.putBoolean("Settings-follow_location_ind", myApplicationData.isFollowGpsLocationIndicator());
                    editor.putBoolean("Settings-follow_orienteering_ind", myApplicationData.isFollowGpsLocationOrienteeringIndicator());
                    editor.putBoolean("Settings-zoom_to_alt_location_ind",myApplicationData.isUseZoomToAltitudeLocationIndicator());
                    editor.putBoolean("Settings-zoom_to_alt_orienteering_ind",myApplicationData.isUseZoomToAltitudeOrienteeringIndicator());
                    editor.putInt("Settings-zoom_to-location_alt",myApplicationData.getZoomToAltitudeLocationIndicator());
                    editor.putInt("Settings-zoom_to-orienteering_alt",myApplicationData.getZoomToAltitudeOrienteeringIndicator());
                    editor.putBoolean("Settings-use_range_limit",myApplicationData.isUseRangeLimit());
                    // When the range limit is off, the stored limit is left unchanged, so it comes
                    // back if the limit is turned on again.
                    if (myApplicationData.isUseRangeLimit()){
                        editor.putInt("Settings-range_limit",myApplicationData.getRangeLimit());
                    }
                    //save the location reference details
                    editor.putInt("Settings-location_referencetype",myApplicationData.getReferenceLocationType());
                    editor.putString("Settings-location_name",myApplicationData.getLocationName());
                    Position position=myApplicationData.getReferencePosition();
                    // With no reference position, the earlier coordinates stay in storage.
                    if (position != null){
                        editor.putLong("Settings-location_latitude", Double.doubleToRawLongBits(position.getLatitude().getDegrees()));
                        editor.putLong("Settings-location_longitude", Double.doubleToRawLongBits(position.getLongitude().getDegrees()));

                    }
                    editor.putBoolean("Settings-location_saveprefs", myApplicationData.isSaveLocationPrefs());
                    //save the current filter values

                    editor.putBoolean("FilterValue-grey", WorldWindowFragment.filterLayer.isGrey());
                    editor.putBoolean("FilterValue-blur", WorldWindowFragment.filterLayer.isBlur());
                    editor.putBoolean("FilterValue-edge", WorldWindowFragment.filterLayer.isEdge());
                    editor.putFloat("FilterValue-edgeadjust", WorldWindowFragment.filterLayer.edgeVal);
                    editor.putBoolean("FilterValue-sharpen", WorldWindowFragment.filterLayer.isSharpen());
                    editor.putFloat("FilterValue-sharpenadjust", WorldWindowFragment.filterLayer.sharpenVal);

                    editor.putBoolean("FilterValue-brightness", WorldWindowFragment.filterLayer.isBrightness());
                    editor.putFloat("FilterValue-brightnessadjust", WorldWindowFragment.filterLayer.brightnessVal);

                    editor.putBoolean("FilterValue-contrast", WorldWindowFragment.filterLayer.isContrast());
                    editor.putInt("FilterValue-contrastadjust", WorldWindowFragment.filterLayer.contrastVal);
                    editor.putBoolean("showSystemWarningDialog", showSystemWarningDialog);

                    // apply() commits to the in-memory preferences at once and writes to disk in
                    // the background, so this call does not block.
                    editor.apply();
                    prefsSaved=true;




                }
            }

    /**
     * Returns the static shared Settings, so every instance returns the same object.
     */
    public Settings getSettings() {
        return myApplicationData;
    }
}
