/*
 * Downloads a GeoJSON event feed, keeps only points with magnitude at least 4 and elevation at
 * most 1, and shows each kept point as a balloon icon on a World Wind renderable layer.
 * sendRequest runs a download on a new thread, applies a visibility filter that also records the
 * newest and largest visible event, then restarts a Timer. That Timer counts down to a re-download
 * every five minutes. Results are shared through static fields (the waypoint list, load and error
 * flags, the largest event's position). A daemon network-check thread updates the shared
 * availability flag.
 */
package ixmetra.services;

import android.os.Looper;
import android.view.WindowManager;

import com.ixmetra.data.Settings;
import com.ixmetra.data.Timeline;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.maps.render.MyIcons;
import com.ixmetra.utils.GeoJSONLoader;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.formats.geojson.GeoJSONPoint;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.util.NetworkCheckThread;

import java.io.File;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

import ixmetra.dialogs.FindHEEventDistanceDialog;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HEEventCloudService {

    WorldWindowGLSurfaceView wwd;
    RenderableLayer nukeDetLayer;
    Settings myApplicationData;
    WindowManager.LayoutParams attrs;
    FindHEEventDistanceDialog findHEEventDistanceDialog;
    /**
     * Static, so every instance and the network-check thread started in startNetCheckThread share
     * one flag, which that thread is given to update.
     */
    public static AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    /**
     * Passed to the NetworkCheckThread together with isNetworkAvailable.
     */
    protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
    protected Thread netCheckThread;
    private Date lastUpdate;
    NetworkCheckThread nct;

    private Vector<Timeline> vecTimelines;

    //** Earthquakes shake **//
    OkHttpClient client;
    /**
     * Newest visible icon by event time, kept across downloads; applyNukFilter only replaces it
     * with a later one, and sendRequest does not reset it.
     */
    public static MyIcons latestMyIconsEq;
    public Date lastUpdaterEvent;
    private Timer updater;

    /**
     * Replaced by a new list at the start of each buildEarthquakeLayer, then filled by
     * addEarthquake while the feed is parsed.
     */
    public static ArrayList<GpxWayPoint> earthquakesWayPointList;
    /**
     * False while a download is running; true only once the loader has parsed the whole feed
     * without an exception.
     */
    public static boolean earthquakesLoaded = false;
    public static boolean earthquakesFromCache = false;
    public static boolean earthquakesErrorReading = false;

    /**
     * Position of the largest-magnitude visible icon, written in applyNukFilter only when a
     * magnitude beats biggestEqMag, which sendRequest resets to 0.
     */
    public static double biggestLat = 0;
    public static double biggestLng = 0;
    double biggestEqMag = 0;

    /**
     * Countdown to the next timed download in "(mm:ss)" form, refreshed by the timer task.
     */
    public String downloadTime = "";
    /**
     * Number of icons left visible by the last applyNukFilter pass.
     */
    public int magFilterCount = 0;

    //cache
    File cacheFile;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the maximum size of the response cache directory.
     */
    public static final int SIZE_OF_CACHE = 10 * 1024 * 1024; // 10 MiB
    static Cache responseCache;

    public static double eqMin = 1.5;
    public static String eqTimeFrame = "2.5_month.geojson";
    /**
     * Set by the time frame tab. While it is null, each request is built from
     * EarthquakeCloudService.usgsFeedBase and eqTimeFrame.
     */
    public static String url;
    protected static final String USGS_EARTHQUAKE_MAGNITUDE = "mag";
    protected static final String USGS_EARTHQUAKE_TIME = "time";
    protected static final String USGS_EARTHQUAKE_PLACE = "place";
    protected static final String USGS_EARTHQUAKE_ALERT = "alert";
    protected static final String USGS_EARTHQUAKE_DETAIL = "detail";

    final String SHAPE_NONE = "gov.nasa.worldwind.avkey.ShapeNone";


    protected static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
    protected static final long MILLISECONDS_PER_HOUR = 60 * 60 * 1000;
    protected static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * cacheFile must be stored before init, because init builds the response Cache from it.
     */
    public HEEventCloudService(File cacheFile) {
        this.cacheFile = cacheFile;
        init();
    }

    /**
     * wwd is used for icon creation and redraws, and the dialog is told about new positions and
     * update times.
     */
    public void setReferences(WorldWindowGLSurfaceView wwd, Settings myApplicationData, FindHEEventDistanceDialog findHEEventDistanceDialog) {
        this.wwd = wwd;
        this.myApplicationData = myApplicationData;
        this.findHEEventDistanceDialog = findHEEventDistanceDialog;
    }

    public void setReferences(FindHEEventDistanceDialog findHEEventDistanceDialog) {
        this.findHEEventDistanceDialog = findHEEventDistanceDialog;
    }

    /**
     * Starts the network-check thread, then builds an HTTP client whose pool keeps at most 2 idle
     * connections for 5 seconds and whose responses go through the 10 MiB disk cache.
     */
    public void init() {

        setShowNetworkStatus(true);

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // use the platform's default trust managers
        try {
            // Null key and trust managers and a null random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        responseCache = new Cache(this.cacheFile, SIZE_OF_CACHE);

        client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(2, 5, TimeUnit.SECONDS))
                .cache(responseCache).build();

    }

    /**
     * Clears the biggest magnitude and status flags before the worker starts, so readers see a
     * fresh load in progress rather than the previous result.
     */
    public void sendRequest() {
        biggestEqMag = 0;
        earthquakesLoaded = false;
        earthquakesErrorReading = false;
        new Thread(new Task()).start();
    }

    /**
     * Fixed order: download, then filter the layer, then tell the dialog, then restart the
     * countdown; the filter has to follow the download because the download rebuilds the icons.
     */
    class Task implements Runnable {
        public void run() {
            // A non-null url set by the time frame tab wins over the base feed plus eqTimeFrame.
            update(url != null ? url : EarthquakeCloudService.usgsFeedBase + eqTimeFrame);

            if (nukeDetLayer != null) {
                // Skips the filter when the download produced no icons.
                if (nukeDetLayer.getRenderables().iterator().hasNext()) {
                    applyNukFilter();
                }

                if (findHEEventDistanceDialog != null) {
                    findHEEventDistanceDialog.updatePositionStatus();
                }
            }

            // Restarting here makes the five-minute countdown run from the end of a manual
            // request.
            earthquakeTimerInit();
        }
    }

    /**
     * Each call cancels the previous Timer, creates a new one and resets lastUpdaterEvent.
     */
    public void earthquakeTimerInit() {
        // The countdown is measured from this moment; the timer task resets it again each time it
        // starts a download.
        lastUpdaterEvent = new Date();

        if (updater != null) {
            updater.cancel();
        }
        updater = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Date currentTime = new Date();
                long msElapsed = currentTime.getTime() - lastUpdaterEvent.getTime();

                // 300000 ms is five minutes; for example msElapsed 125000 leaves 175000, giving 2
                // minutes, 55000 left, 55 seconds, so "(02:55)".
                if (msElapsed >= 300000) {
                    lastUpdaterEvent = new Date();
                    startEarthquakeDownload();
                } else {
                    long leftMilli = 300000 - msElapsed;
                    int no_minutes = (int)Math.floor(leftMilli / (double)MILLISECONDS_PER_MINUTE);
                    leftMilli -= no_minutes * MILLISECONDS_PER_MINUTE;
                    int no_seconds = (int)(leftMilli / 1000);
                    downloadTime =  String.format("(%1$02d:%2$02d)", no_minutes, no_seconds);
                }
            }
        };

        // First check after 5 seconds, then every 10 seconds, so a download starts between 300 and
        // 310 seconds after the reset.
        updater.schedule(timerTask, 5 * 1000, 10 * 1000);
    }

    /**
     * Runs the download on its own named thread so the Timer thread keeps ticking the countdown.
     */
    private void startEarthquakeDownload () {
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                downloadEarthquakes();
            }
        }, "Earthquakes download");

        worker.start();
    }

    /**
     * Unlike Task, a timed download neither reapplies the filter nor restarts the timer; it only
     * records lastUpdate when a layer is attached.
     */
    private void downloadEarthquakes () {
        update(url != null ? url : EarthquakeCloudService.usgsFeedBase + eqTimeFrame);

        if (nukeDetLayer == null) {
            return;
        }

        if (nukeDetLayer != null) {
            lastUpdate = new Date();
        }

    }

    /**
     * An icon stays visible only when its magnitude is at least 4 and its depth value is at least
     * 0; every other MyIcons is hidden.
     */
    private void applyNukFilter() {

        magFilterCount = 0;

        for (Object r : nukeDetLayer.getRenderables()) {
            if (r instanceof MyIcons) {

                MyIcons eq = (MyIcons) r;

                // Icons with no magnitude are skipped and keep whatever visibility they had.
                if (eq.getEarthquakeMagnitude() == null) {
                    System.out.println("EarthquakeCloudService.applyMagnitudeFilter() magnitude is null");
                    continue;
                }

                Number eqTime = eq.getEarthquakeTime();
                Number eqMag = eq.getEarthquakeMagnitude();
                Number eqDepth = eq.getEarthquakeDepth();

                boolean mag = eqMag.doubleValue() >= 4;
                boolean underPlanet = eqDepth.doubleValue() >= 0;

                eq.setVisible(mag && underPlanet);

                if (mag && underPlanet) {
                    magFilterCount++;

                    // When either time is null the current latest icon is kept.
                    if (latestMyIconsEq != null) {
                        Number temp = latestMyIconsEq.getEarthquakeTime();
                        if (temp != null && eqTime != null) {
                            if (temp.longValue() < eqTime.longValue()) {
                                latestMyIconsEq = eq;
                            }
                        }
                    } else {
                        latestMyIconsEq = eq;
                    }

                    if (eqMag != null) {
                        // Strict comparison keeps the first icon seen among equal magnitudes; the
                        // position comes from the icon's first waypoint.
                        if (biggestEqMag < eqMag.doubleValue()) {
                            biggestLat = eq.getWaypoints().get(0).getLatitude();
                            biggestLng = eq.getWaypoints().get(0).getLongitude();
                            biggestEqMag = eqMag.doubleValue();
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized so a manual request and a timed download cannot rebuild the layer at the same
     * time; a malformed URL or any other exception is printed and the call returns.
     */
    public synchronized void update(String urlString) {
        try {
            URL u = new URL(urlString.trim());
            this.buildEarthquakeLayer(u);
        } catch (Exception e) {
            System.out.println("EarthquakeCloudService.update() ex:" + e);
            return;
        }
    }

    private void buildEarthquakeLayer(URL u) {

        // Each shown caller runs this on a fresh thread; Looper.prepare throws if the thread
        // already has a Looper, and update catches and prints that.
        Looper.prepare();

        GeoJSONLoader geo = new GeoJSONLoader() {
            // Each feed point goes to addEarthquake instead of onto the layer; an exception for
            // one point drops only that point.
            protected void addRenderableForPoint(GeoJSONPoint point, RenderableLayer layer, AVList avList) {
                try {
                    addEarthquake(point, avList);
                }catch (Exception e){
                }
            }
        };

        try {
            earthquakesWayPointList = new ArrayList<GpxWayPoint>();

            earthquakesLoaded = false;
            // The layer passed here is not filled by the override, since points go into
            // earthquakesWayPointList.
            geo.addSourceGeometryToLayer(u, nukeDetLayer);
            earthquakesLoaded = true;

        }catch (Exception e){
            System.out.println("HEEventCloudService.buildEarthquakeLayer() ex:" + e);
            earthquakesLoaded = false;
            earthquakesErrorReading = true;
        }

        try {
            if (findHEEventDistanceDialog != null) {
                // The last-update text is set through the dialog's Handler, so it runs on that
                // Handler's thread rather than on this worker.
                findHEEventDistanceDialog.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (findHEEventDistanceDialog.ft3 != null) {
                            findHEEventDistanceDialog.ft3.updateLastUpdateText(new Date());
                        }

                    }
                });
            }


            // Runs after a failed parse too, so a failed download leaves the layer empty.
            if (nukeDetLayer != null) {
                nukeDetLayer.removeAllRenderables();
                this.loadNukLayerIcons(earthquakesWayPointList);
            }
        }catch (Exception e){
            System.out.println("HEEventCloudService.buildEarthquakeLayer() ex:" + e);
        }
    }

    /**
     * nukeDetLayer must be set before a direct call. Each waypoint becomes its own MyIcons with a
     * one-element list; an empty list only clears the layer and skips the redraw.
     */
    public void loadNukLayerIcons(ArrayList<GpxWayPoint> wayPointList) {

        nukeDetLayer.removeAllRenderables();

        if (wayPointList.size() > 0) {
            for (int i = 0; i < wayPointList.size(); i++) {
                ArrayList<GpxWayPoint> gpw = new ArrayList<GpxWayPoint>();
                gpw.add(wayPointList.get(i));

                MyIcons eq = new MyIcons(wwd, "images/heeventballoon.png", "gov.nasa.worldwind.avkey.ClampToGround", gpw, "");

                this.addNukIconRenderables(eq);
            }

            if (wwd != null)
                wwd.redraw();
        }
    }

    public void setLayerReference(RenderableLayer nukeDetLayer) {
        this.nukeDetLayer = nukeDetLayer;
    }

    public void addNukIconRenderables(MyIcons tempMyIcons) {
        if (nukeDetLayer != null) {
            nukeDetLayer.addRenderable(tempMyIcons);
        }
    }

    private void addEarthquake(GeoJSONPoint point, AVList properties) {

        // A missing magnitude makes doubleValue throw below, and the override in
        // buildEarthquakeLayer then drops the point.
        Number magnitude = (Number) properties.getValue(USGS_EARTHQUAKE_MAGNITUDE);
        Number time = (Number) properties.getValue(USGS_EARTHQUAKE_TIME);
        String place = (String) properties.getValue(USGS_EARTHQUAKE_PLACE);
        String alert = (String) properties.getValue(USGS_EARTHQUAKE_ALERT);
        // Missing place and alert become "Unknown" and a missing detail becomes an empty string,
        // so the waypoint never gets nulls in those fields.
        if (place == null) {
            place = "Unknown";
        }

        if (alert == null) {
            alert = "Unknown";
        }

        String detail = (String) properties.getValue(USGS_EARTHQUAKE_DETAIL);
        if (detail == null) {
            detail = "";
        }

        double mag = magnitude.doubleValue();
        boolean isStron = mag >= 4;
        // Example: magnitude 4.0 at elevation 0 is kept, magnitude 3.9 or elevation 2 is dropped.
        boolean isUnderground = point.getPosition().elevation <= 1;

        if (isStron && isUnderground) {

            // The waypoint's name is the magnitude written as text.
            GpxWayPoint gpxPoint = new GpxWayPoint(String.valueOf(magnitude),
                                                    place,
                                                    detail,
                                                    point.getPosition().latitude.degrees,
                                                    point.getPosition().longitude.degrees,
                                                    magnitude,
                                                    time,
                                                    point.getPosition().elevation,
                                                    alert);

            // Without a time the waypoint keeps no date.
            if (time != null) {
                gpxPoint.setDate(new Date((time.longValue())));
            }

            earthquakesWayPointList.add(gpxPoint);
        }

    }

    /**
     * True always replaces the thread, interrupting any running one first; false interrupts and
     * forgets it.
     */
    public void setShowNetworkStatus(boolean showNetworkStatus) {
        if (showNetworkStatus) // start the shared network thread if necessary
        {
            if (this.netCheckThread != null)
                this.netCheckThread.interrupt();
            this.netCheckThread = this.startNetCheckThread();
        } else if (this.netCheckThread != null) {
            this.netCheckThread.interrupt();
            this.netCheckThread = null;
        }
    }

    /**
     * Daemon so the check thread does not keep the process alive.
     */
    protected NetworkCheckThread startNetCheckThread() {
        this.nct = new NetworkCheckThread(this.showNetworkStatus, this.isNetworkAvailable, null);
        this.nct.setDaemon(true);
        this.nct.start();

        return this.nct;
    }


    public void setAttrs(WindowManager.LayoutParams att) {
        this.attrs = att;
    }

    public WindowManager.LayoutParams getAttrs() {
        return attrs;
    }
}
