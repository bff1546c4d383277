package ixmetra.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.CategoryLayerItem;
import com.ixmetra.data.TrekState;
import com.ixmetra.dialogs.AIDialog;
import com.ixmetra.dialogs.FileChooserFragment;
import com.ixmetra.dialogs.FilterDialog;
import com.ixmetra.dialogs.FindLocationDialog;
import com.ixmetra.dialogs.NewLayerManagerDialog;
import com.ixmetra.dialogs.TrackerDialog;
import com.ixmetra.maps.data.Rectangle;
import com.ixmetra.maps.format.GpxReader;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.maps.layers.AndroidLocatorLayer;
import com.ixmetra.maps.layers.CenterLongLatLayer;
import com.ixmetra.maps.layers.ColorElevationRangeLayer;
import com.ixmetra.maps.layers.FilterLayer;
import com.ixmetra.maps.layers.LocationAndMagCompassLayer;
import com.ixmetra.maps.layers.LocationLayer;
import com.ixmetra.maps.layers.MapCenterCrosshairsLayer;
import com.ixmetra.maps.layers.MapDrawingCenterCrosshairsLayer;
import com.ixmetra.maps.layers.NetworkStatusBarLayer;
import com.ixmetra.maps.utils.RectangleBuilder;
import com.ixmetra.maps.utils.TrekLineBuilder;
import com.ixmetra.utils.BuildLines;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.tracks.Track;
import gov.nasa.worldwind.tracks.TrackPoint;
import gov.nasa.worldwind.tracks.TrackSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import ixmetra.MyApplicationEarth;
import ixmetra.controllers.SettingsDataPersistenceController;
import ixmetra.controllers.locationController;
import ixmetra.dialogs.FindDistanceDialog;
import ixmetra.dialogs.FindEarthquakeDistanceDialog;
import ixmetra.dialogs.FindFireDistanceDialog;
import ixmetra.dialogs.FindHEEventDistanceDialog;
import ixmetra.dialogs.SettingsDialog;
import ixmetra.services.FireCloudService;

/**
 * The map page: builds the globe view and every layer, hands them to the services and the GPS
 * controller, and opens the map's dialogs (from the menu list and from its own options menu).
 * The globe view and the layers the dialogs read are static, so the last created page owns them.
 */
public class WorldWindowFragment extends Fragment {

    public static int listType;
    public static WorldWindowGLSurfaceView wwd;
    public static FilterLayer filterLayer;
    public static MapDrawingCenterCrosshairsLayer drawlineLayer;
    public static RenderableLayer distanceLayer;
    public static LocationManager lm;
    /** The start position, set by the first preferences load. */
    public static double lastLatitude, lastLongitude, lastAltitude;

    public static FindDistanceDialog findDistanceDialog;
    public static FindFireDistanceDialog findFiresDialog;
    public static FindEarthquakeDistanceDialog findEarthquakeDistanceDialog;
    public static FindHEEventDistanceDialog findHEEventDistanceDialog;

    public TrekLineBuilder newTrekBuildLines;
    public SettingsDialog settingsDialog;

    RenderableLayer fireLayer, earthquakeLayer, heEventLayer, placesLayer, aiLayer, gpxLayer;
    LocationLayer locationLayer;
    LocationAndMagCompassLayer compassLayer;
    AndroidLocatorLayer locatorLayer;
    NetworkStatusBarLayer networkStatusLayer;
    Layer[] statusLayers, dataLayers;
    RectangleBuilder rectangleBuilder;
    SensorManager sensorManager;
    TrekState trekState = new TrekState();
    Vector<String> trailFiles = new Vector<String>(1, 1);
    // Every layer with its category, as the layer manager groups them
    ArrayList<CategoryLayerItem> layerGroups = new ArrayList<CategoryLayerItem>();

    /**
     * fileNames are GPX files drawn and read when the map is built; null for none.
     */
    public static WorldWindowFragment newInstance(String[] fileNames) {
        WorldWindowFragment fragment = new WorldWindowFragment();
        Bundle args = new Bundle();
        args.putStringArray("fileNames", fileNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        wwd = new WorldWindowGLSurfaceView(getActivity());
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        layerGroups.clear();

        // Drawing order: the filter layer captures what the layers before it have drawn.
        addLayer("Maps", "Elevation range", new ColorElevationRangeLayer()).setEnabled(false);
        gpxLayer = addLayer("Lines", "GPX tracks", new RenderableLayer());
        distanceLayer = addLayer("Lines", "Distance line", new RenderableLayer());
        aiLayer = addLayer("Lines", "AI rectangles", new RenderableLayer());
        // The trek drawing layer is switched on when a drawing starts
        drawlineLayer = addLayer("Lines", "Trek drawing", new MapDrawingCenterCrosshairsLayer(wwd));
        drawlineLayer.setEnabled(false);
        filterLayer = addLayer("Filters", "Filters", new FilterLayer(wwd));
        fireLayer = addLayer("Icons", "Wildfires", new RenderableLayer());
        earthquakeLayer = addLayer("Icons", "Earthquakes", new RenderableLayer());
        heEventLayer = addLayer("Icons", "HE events", new RenderableLayer());
        placesLayer = addLayer("Icons", "Places", new RenderableLayer());
        locationLayer = addLayer("Location", "Location", new LocationLayer(wwd, getActivity()));
        // The orienteering compass is switched by the menu's orientation row
        compassLayer = addLayer("Location", "Orienteering compass", new LocationAndMagCompassLayer(wwd, getActivity()));
        compassLayer.setEnabled(false);
        locatorLayer = addLayer("Location", "Locator", new AndroidLocatorLayer(wwd, lm));
        locatorLayer.setEnabled(false);
        statusLayers = new Layer[] {addLayer("Status", "Center crosshairs", new MapCenterCrosshairsLayer(wwd)),
                addLayer("Status", "Center position", new CenterLongLatLayer(wwd)),
                networkStatusLayer = addLayer("Status", "Network status", new NetworkStatusBarLayer(wwd))};
        dataLayers = new Layer[] {gpxLayer, distanceLayer, aiLayer, fireLayer, earthquakeLayer, heEventLayer, placesLayer};
        newTrekBuildLines = new TrekLineBuilder(wwd, drawlineLayer);
        rectangleBuilder = new RectangleBuilder(wwd, aiLayer);

        MyApplicationEarth.fireCloudInterface.setLayerReference(fireLayer);
        MyApplicationEarth.earthquakeCloudInterface.setLayerReference(earthquakeLayer);
        MyApplicationEarth.heEventCloudInterface.setLayerReference(heEventLayer);
        MyApplicationEarth.ixmetraCloudInterface.setLayerReference(placesLayer);
        MyApplicationEarth.gpsController.setLocationLayer(locationLayer);
        MyApplicationEarth.gpsController.setLocationAndMagCompassLayer(compassLayer);

        // Gives the services wwd and applies the saved settings to the layers, then the camera
        // goes to the loaded start position.
        MyApplicationEarth.getPreferences();
        GoToMapPosition(lastLatitude, lastLongitude, lastAltitude);

        MyApplicationEarth.ixmetraCloudInterface.sendRequest();
        MyApplicationEarth.earthquakeCloudInterface.sendRequest();
        MyApplicationEarth.heEventCloudInterface.sendRequest();
        // Fires fetched before their layer was set go on it now; a later fetch adds its own.
        if (FireCloudService.firesLoaded) MyApplicationEarth.fireCloudInterface.loadExistingFires();

        String[] fileNames = getArguments().getStringArray("fileNames");
        if (fileNames != null) {
            for (String fileName : fileNames) {
                new BuildLines().buildlines(wwd, gpxLayer, new File(fileName), trailFiles);
                loadGpx(new File(fileName));
            }
        }
        return wwd;
    }

    /**
     * Names the layer (the name is its settings key and its row in the layer manager), adds it to
     * the globe and to its category.
     */
    <T extends Layer> T addLayer(String category, String name, T layer) {
        layer.setValue("gov.nasa.worldwind.avkey.DisplayName", name);
        wwd.getModel().getLayers().add(layer);
        CategoryLayerItem item = new CategoryLayerItem();
        item.setCategory(category);
        item.setLayer(layer);
        layerGroups.add(item);
        return layer;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
        for (SensorEventListener listener : new SensorEventListener[] {locationLayer, compassLayer}) {
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(locationLayer);
        sensorManager.unregisterListener(compassLayer);
        for (LocationListener listener : locationListeners()) lm.removeUpdates(listener);
    }

    /** The layers go with the globe view: their status receivers, network timer and check thread stop. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationLayer.dispose();
        compassLayer.dispose();
        networkStatusLayer.dispose();
    }

    LocationListener[] locationListeners() {
        return new LocationListener[] {MyApplicationEarth.gpsController.getService(), locationLayer, compassLayer, locatorLayer};
    }

    /**
     * Registers the GPS service and the location layers for fixes while location is permitted.
     * The distance dialogs remove the service when they close, so each of them calls this first.
     */
    void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        locationController gps = MyApplicationEarth.gpsController;
        for (LocationListener listener : locationListeners()) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, gps.getMinTimeBetweenUpdates(), gps.getMinDistanceBetweenUpdates(), listener);
        }
    }

    public static void GoToMapPosition(GpxWayPoint wp, double altitude) {
        GoToMapPosition(wp.getLatitude(), wp.getLongitude(), altitude);
    }

    /**
     * Centres the camera on the position, seen from altitude metres away.
     */
    public static void GoToMapPosition(double latitude, double longitude, double altitude) {
        BasicView view = (BasicView) wwd.getView();
        view.setLookAtPosition(Position.fromDegrees(latitude, longitude, 0));
        view.setRange(altitude);
        wwd.redraw();
    }

    /**
     * 1 full: every status and data layer; 2 medium: the data layers (icons, lines) without the
     * status overlays; 3 simple: the globe and the location only.
     */
    public void setView(int view) {
        for (Layer layer : statusLayers) layer.setEnabled(view == 1);
        for (Layer layer : dataLayers) layer.setEnabled(view < 3);
        locationLayer.setEnabled(true);
        wwd.redraw();
    }

    /**
     * Draws the AI answer on the AI layer. level is the trigger level; with useFilters only the
     * rectangles whose circle, line or rectangle score reaches it (for the chosen shapes) are drawn.
     */
    public void addAIRectangles(ArrayList<Rectangle> rectangles, double level, boolean useFilters, boolean circleFilter, boolean lineFilter, boolean rectFilter) {
        for (Rectangle rectangle : rectangles) rectangle.getProbabilites().setTriggerLevel(level);
        rectangleBuilder.clear();
        rectangleBuilder.setUseTriggers(useFilters);
        rectangleBuilder.setUseTriggerCircle(circleFilter);
        rectangleBuilder.setUseTriggerLine(lineFilter);
        rectangleBuilder.setUseTriggerRectangle(rectFilter);
        rectangleBuilder.addRectangles(rectangles);
    }

    public void showAIDialog() {
        BasicView view = (BasicView) wwd.getView();
        Position center = view.getLookAtPosition();
        AIDialog.newInstance(aiLayer, center.getLatitude().degrees, center.getLongitude().degrees, view.getRange(), view.getTilt().degrees)
                .show(getFragmentManager(), "aiDialog");
    }

    public void showOrientationLayer() {
        compassLayer.setEnabled(!compassLayer.isEnabled());
        wwd.redraw();
    }

    public void showFilterDialog() {
        FilterDialog.newInstance(wwd, filterLayer, SettingsDataPersistenceController.myApplicationData.isSaveFilterPrefs())
                .show(getFragmentManager(), "filterDialog");
    }

    public void showFiresDialog() {
        startLocationUpdates();
        findFiresDialog = FindFireDistanceDialog.newInstance(wwd, MyApplicationEarth.fireCloudInterface, MyApplicationEarth.gpsController.getService(), fireLayer);
        findFiresDialog.show(getFragmentManager(), "findFiresDialog");
    }

    public void showEarthquakesDialog() {
        startLocationUpdates();
        findEarthquakeDistanceDialog = FindEarthquakeDistanceDialog.newInstance(wwd, MyApplicationEarth.earthquakeCloudInterface, MyApplicationEarth.gpsController.getService(), earthquakeLayer);
        MyApplicationEarth.earthquakeCloudInterface.setReferences(findEarthquakeDistanceDialog);
        findEarthquakeDistanceDialog.show(getFragmentManager(), "findEarthquakesDialog");
    }

    public void showHEEventsDialog() {
        startLocationUpdates();
        findHEEventDistanceDialog = FindHEEventDistanceDialog.newInstance(wwd, MyApplicationEarth.heEventCloudInterface, MyApplicationEarth.gpsController.getService(), heEventLayer);
        MyApplicationEarth.heEventCloudInterface.setReferences(findHEEventDistanceDialog);
        findHEEventDistanceDialog.show(getFragmentManager(), "findHEEventsDialog");
    }

    public void showSettingsDialog() {
        settingsDialog = SettingsDialog.newInstance(SettingsDataPersistenceController.myApplicationData);
        settingsDialog.setReferences(wwd, SettingsDataPersistenceController.myApplicationData);
        settingsDialog.show(getFragmentManager(), "settingsDialog");
    }

    /**
     * Mode 1 flies the map to the chosen place; mode 2 makes it the settings' reference location.
     */
    public void showFindLocationDialog(int mode) {
        SettingsDataPersistenceController.myApplicationData.setFindLocationDialogMode(mode);
        FindLocationDialog.newInstance(wwd, SettingsDataPersistenceController.myApplicationData)
                .show(getFragmentManager(), "findLocation");
    }

    /**
     * Opens the GPX file chooser over the pager. The chooser draws the chosen file's tracks; this
     * page keeps them and the file's waypoints, and closes the chooser.
     */
    void showFileChooser() {
        FileChooserFragment chooser = new FileChooserFragment(wwd, gpxLayer, trailFiles);
        getFragmentManager().beginTransaction().add(android.R.id.content, chooser, "fileChooser").addToBackStack(null).commit();
        // Its listener list exists only once its view is created
        getFragmentManager().executePendingTransactions();
        chooser.addListener(new FileChooserFragment.OnFileSelectedListener() {
            @Override
            public void onFileSelected(Fragment source, File file) {
                loadGpx(file);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onFileSelected(Fragment source, File folder, String name) {
            }
        });
    }

    /**
     * Puts the file's tracks in the trek state's lines, under the file name (numbered after the
     * first), and its waypoints in the waypoint list.
     */
    void loadGpx(File file) {
        GpxReader reader = new GpxReader();
        try {
            reader.readFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int n = 0;
        for (Track track : reader.getTracks()) {
            ArrayList<Position> positions = new ArrayList<Position>();
            for (TrackSegment segment : track.getSegments()) {
                for (TrackPoint point : segment.getPoints()) {
                    positions.add(Position.fromDegrees(point.getLatitude(), point.getLongitude(), 0));
                }
            }
            trekState.lines.put(n++ == 0 ? file.getName() : file.getName() + " " + n, positions);
        }
        MyApplicationEarth.wayPointLists.addAll(reader.getWaypoints());
        MyApplicationEarth.waypointsLoaded = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, 1, 1, R.string.options_item1);
        menu.add(Menu.NONE, 2, 2, R.string.options_item2);
        menu.add(Menu.NONE, 3, 3, R.string.options_item3);
        menu.add(Menu.NONE, 4, 4, R.string.options_item4);
        menu.add(Menu.NONE, 5, 5, R.string.options_item5);
        menu.add(Menu.NONE, 12, 12, R.string.options_item12);
    }

    /**
     * Item ids are the numbers of their title strings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showFindLocationDialog(1);
                return true;
            case 2:
                TrackerDialog trackerDialog = TrackerDialog.newInstance();
                trackerDialog.setReferences(wwd, gpxLayer, trailFiles, trekState);
                trackerDialog.show(getFragmentManager(), "trackerDialog");
                return true;
            case 3:
                showFileChooser();
                return true;
            case 4:
                NewLayerManagerDialog layerManager = NewLayerManagerDialog.newInstance(wwd);
                layerManager.setGroups(layerGroups);
                layerManager.show(getFragmentManager(), "layerManagerDialog");
                return true;
            case 5:
                startLocationUpdates();
                findDistanceDialog = new FindDistanceDialog();
                findDistanceDialog.show(getFragmentManager(), "findDistanceDialog");
                return true;
            case 12:
                showSettingsDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
