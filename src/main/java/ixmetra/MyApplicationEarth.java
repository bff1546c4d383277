/*
 * Application subclass that builds the app's shared services at startup and exposes them through
 * static fields. onCreate stores the context and singleton, starts a daemon network-check thread,
 * creates each cloud service with its own folder under the cache directory, and builds the GPS
 * controller and the settings controller. getPreferences wires the services to the globe view when
 * it exists, then loads saved settings and pushes the GPS values into the location controller. It
 * needs onCreate to have run first, because it uses gpsController and the settings controller's
 * stored application.
 */
package ixmetra;

import android.content.Context;
import android.content.res.Configuration;

import com.ixmetra.CoreApplication;
import com.ixmetra.cloudinterface.IxmeTraAICloudInterface;
import com.ixmetra.cloudinterface.IxmeTraCloudInterface;
import com.ixmetra.data.Settings;
import com.ixmetra.data.VideoEntry;
import com.ixmetra.database.TreksDbInterface;
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.util.NetworkCheckThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ixmetra.controllers.SettingsDataPersistenceController;
import ixmetra.controllers.locationController;
import ixmetra.services.EarthquakeCloudService;
import ixmetra.services.FireCloudService;
import ixmetra.services.GpsCloudService;
import ixmetra.services.HEEventCloudService;
import ixmetra.views.WorldWindowFragment;

public class MyApplicationEarth   extends CoreApplication {
    private static MyApplicationEarth singleton;
    private static Context context;
    protected static ArrayList<GpxWayPoint> waypoints;
    public static List<VideoEntry> VIDEO_LIST;
    public static ArrayList<GpxWayPoint> wayPointLists = new ArrayList<GpxWayPoint>();
    public static boolean waypointsLoaded;
    /**
     * Shared with the network-check thread, which gets this same object, so other threads can read
     * availability without locking.
     */
    public static AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    public static IxmeTraCloudInterface ixmetraCloudInterface;
    public static IxmeTraAICloudInterface ixmetraAICloudInterface;
    public static EarthquakeCloudService earthquakeCloudInterface;
    public static HEEventCloudService heEventCloudInterface;
    public static FireCloudService fireCloudInterface;
    public static TreksDbInterface treksDbInterface;
    public static boolean enableLocationUpdates;
    public static boolean enableLayers = true;
    public static  String urlFire = "https://services.example/arcgis/rest/services/Incidents/query?where=1%3D1&outFields=*&f=json";
    public static  String url = IxmeTraCloudInterface.url;
    public static String videoID;
    public static String DEVELOPER_KEY;


    public static SettingsDataPersistenceController settingsDataPersistenceController;
    public static locationController gpsController;
    public static MyApplicationEarth getInstance() {
        return singleton;
    }

    /**
     * Steps run in order: context and singleton are set before the service constructors call
     * getAppContext(), and the settings controller is built last so it receives a non-null
     * singleton.
     */
    public void onCreate() {
        super.onCreate();
        treksDbInterface = new TreksDbInterface(this);
        context = getApplicationContext();
        singleton = this;
        setShowNetworkStatus(true);
        // Each service gets a separate cache folder, so their HTTP caches never share files.
        earthquakeCloudInterface = new EarthquakeCloudService(new File(getAppContext().getCacheDir(), "earthquake-http-cache"));
        heEventCloudInterface = new HEEventCloudService(new File(getAppContext().getCacheDir(), "heevent-http-cache"));
        ixmetraCloudInterface = new IxmeTraCloudInterface(url,new File(getAppContext().getCacheDir(), "http-cache"));
        ixmetraAICloudInterface = new IxmeTraAICloudInterface(url,new File(getAppContext().getCacheDir(), "ai-http-cache"));
        fireCloudInterface=new FireCloudService(urlFire,new File(getAppContext().getCacheDir(), "fire-http-cache"));
        gpsController = new locationController();
        gpsController.setServiceReference(new GpsCloudService());
        // The controller copies singleton into its static app field; every later settings read or
        // save depends on this call.
        settingsDataPersistenceController = new SettingsDataPersistenceController(singleton,DEVELOPER_KEY);

       }

    /**
     * Calling this before onCreate fails: gpsController would be null, and the settings controller
     * would have no application.
     */
    public static void getPreferences(){

        // initialise the service interface references
        if (WorldWindowFragment.wwd != null) {
            ixmetraAICloudInterface.setReferences(WorldWindowFragment.wwd);
            // myApplicationData is handed over before it is loaded, but this is the same Settings
            // object that the next call fills in place, so the services see the loaded values.
            ixmetraCloudInterface.setReferences(WorldWindowFragment.wwd,SettingsDataPersistenceController.myApplicationData);
            earthquakeCloudInterface.setReferences(WorldWindowFragment.wwd, SettingsDataPersistenceController.myApplicationData, WorldWindowFragment.findEarthquakeDistanceDialog);
            heEventCloudInterface.setReferences(WorldWindowFragment.wwd, SettingsDataPersistenceController.myApplicationData, WorldWindowFragment.findHEEventDistanceDialog);
            fireCloudInterface.setReferences(WorldWindowFragment.wwd, SettingsDataPersistenceController.myApplicationData);
        }
        SettingsDataPersistenceController.getPreferences();
        Settings myApplicationData = SettingsDataPersistenceController.myApplicationData;
        gpsController.setMinWaitTimeForGpsSync(myApplicationData.getGpsTimeout());
        // The stored update time is multiplied by 1000, so the default of 15 becomes 15000 here.
        gpsController.setMinTimeBetweenUpdates(myApplicationData.getGpsUpdateTime() * 1000);
        gpsController.setMinDistanceBetweenUpdates(myApplicationData.getGpsUpdateDistance());
        gpsController.setFollowLocationIndicator(myApplicationData.isFollowGpsLocationIndicator());
        gpsController.setFollowOrienteeringIndicator(myApplicationData.isFollowGpsLocationOrienteeringIndicator());
        gpsController.setLocationIndicatorAltitude(myApplicationData.getZoomToAltitudeLocationIndicator());
        gpsController.setOrienteeringIndicatorAltitude(myApplicationData.getZoomToAltitudeOrienteeringIndicator());
        gpsController.setUseZoomToAltitudeLocationIndicator(myApplicationData.isUseZoomToAltitudeLocationIndicator());
        gpsController.setUseZoomToAltitudeOrientationIndicator(myApplicationData.isUseZoomToAltitudeOrienteeringIndicator());
        // These three setters are static, so the reference location is shared by all location
        // controllers rather than set on gpsController alone.
        locationController.setReferenceLocationType(myApplicationData.getReferenceLocationType());
        locationController.setLocationName(myApplicationData.getLocationName());
        locationController.setReferencePosition(myApplicationData.getReferencePosition());



    }
    public static void savePreferences(){
        SettingsDataPersistenceController.savePreferences();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getAppContext() {
        return MyApplicationEarth.context;
    }

    protected Thread netCheckThread;
    protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
    NetworkCheckThread nct;

    /**
     * Set whether the Network availability should be monitored and subsequently displayed
     *
     * @param state true if Network status should be displayed, otherwise false
     */
    public void setShowNetworkStatus(boolean state) {
        if (state) {
            if (netCheckThread != null) netCheckThread.interrupt();
            netCheckThread = startNetCheckThread();
        } else {
            if (netCheckThread != null) netCheckThread.interrupt();
            netCheckThread = null;
        }
    }

    /**
     * showNetworkStatus is set by a field initializer, which runs before onCreate, so the thread
     * never receives a null flag. Daemon status means this thread does not keep the JVM alive.
     */
    protected NetworkCheckThread startNetCheckThread() {
        // Create and run the thread as a daemon
        nct=new NetworkCheckThread(showNetworkStatus, isNetworkAvailable, null);
        nct.setDaemon(true);
        nct.start();
        return nct;
    }
}
