/*
 * Fetches a JSON list of fire incidents over HTTP through an OkHttp client with a 10 MiB disk
 * cache, turns each feature into a GpxWayPoint, and puts one fire icon per waypoint on a World
 * Wind renderable layer. The constructor runs init, which starts a network-check daemon thread,
 * builds the client and the GET request, and at once launches the fetch on a new thread. Results
 * and status land in public static fields (firesWayPointList, firesLoaded, firesSiteError,
 * firesFromCache), so every instance shares and overwrites them. The map view and layer come later
 * through setReferences and setLayerReference; if the layer is set after the fetch finished,
 * loadExistingFires draws the last fetched list.
 */
package ixmetra.services;

import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixmetra.data.Settings;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.maps.render.MyIcons;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.util.NetworkCheckThread;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import ixmetra.data.FireList;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FireCloudService {

    NetworkCheckThread nct;
    /**
     * Static, so every instance and its NetworkCheckThread share the same flag;
     * startNetCheckThread hands it to the thread together with showNetworkStatus.
     */
    public static AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    WorldWindowGLSurfaceView wwd;
    RenderableLayer fireLocationsLayer;

    Settings myApplicationData;
    ArrayList<GpxWayPoint> gpxWayPointList;

    OkHttpClient client; // connection to store,retrieve  file
    /**
     * Static: each new instance's buildFireRequest replaces the request for all instances.
     */
    public static Request requestFire; // the request

    public static String urlFire;

    /**
     * Written in executex: true when no response came back or World Wind reports the network as
     * unavailable.
     */
    public static boolean firesFromCache;
    public static boolean firesLoaded;
    /**
     * Set true by executex when there is no response, a 404 or 500, JSON that Gson rejects, or a
     * null parse result; reset to false at the start of each Task.
     */
    public static boolean firesSiteError;
    static Cache responseCache;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of on-disk HTTP cache.
     */
    public  final static int SIZE_OF_CACHE = 10 * 1024 * 1024;
    protected Thread netCheckThread;

    protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
    WindowManager.LayoutParams attrs;
    Gson gson = new Gson();
    /**
     * Created empty by each init and then refilled in place by loadWaypointList.
     */
    public static ArrayList<GpxWayPoint> firesWayPointList;
    File cacheFile;

    /**
     * urlFire and cacheFile must be set before init, because init builds the cache and request
     * from them and starts the fetch straight away.
     */
    public FireCloudService(String fUrl,File cacheFile) {
        urlFire=fUrl;
        this.cacheFile=cacheFile;
        init();
    }
    public void setReferences(WorldWindowGLSurfaceView wwd,Settings myApplicationData){
        this.wwd=wwd;
        this.myApplicationData=myApplicationData;
    }


    public void init() {
        this.setShowNetworkStatus(true);

        firesWayPointList = new ArrayList<GpxWayPoint>();

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        TrustManager[] trustAllCerts = new TrustManager[]{new TrustEveryoneManager()};
        try {
            sslContext.init(null, trustAllCerts, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The client gets this cache so that the max-stale header on the request can be answered
        // from stored responses.
        responseCache = new okhttp3.Cache(cacheFile, SIZE_OF_CACHE);

        // Keeps at most 2 idle connections, each dropped after 5 seconds idle.
        client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(2, 5, TimeUnit.SECONDS))
                .cache(responseCache)
                .build();

         // The request must exist before sendFireRequest, since the Task thread's executex calls
         // client.newCall(requestFire).
         buildFireRequest();
         sendFireRequest();

    }//end init


    /**
     * max-stale = 60 * 60 * 24 = 86,400 seconds, so OkHttp may answer from a cached response up to
     * 24 hours past its freshness.
     */
    public  void buildFireRequest() {
        requestFire = new Request.Builder()
                .header("Cache-Control", "max-stale=" + (60 * 60 * 24)) /**24 hours*/
                .url(urlFire)
                .get()
                .build();
    }


    /**
     * Refills the existing static list instead of replacing it, so any holder of that list sees
     * the new contents; an empty input leaves it empty. firesWayPointList must already exist,
     * which init ensures.
     */
    public static void loadWaypointList(ArrayList<GpxWayPoint>waypoints){
       firesWayPointList.clear();
        for(int i=0;i<waypoints.size();i++){
            firesWayPointList.add(waypoints.get(i));
        }
    }

    public void sendFireRequest() {
        // Cleared before the thread starts, so a reader never sees the previous run's true while
        // the new fetch is in flight.
        firesLoaded = false;
        new Thread(new Task()).start();
    }

    public void setLayerReference(RenderableLayer fireLocationsLayer){
        this.fireLocationsLayer=fireLocationsLayer;
    }

    /**
     * gpxWayPointList stays null until the first Task has finished, so calling this earlier draws
     * nothing.
     */
    public void loadExistingFires() {
        if (gpxWayPointList != null) {
            loadFireLayerIcons(gpxWayPointList);
        }
    }
    
    /**
     * Runs the blocking fetch off the caller's thread. firesLoaded becomes true only when at least
     * one waypoint was parsed, so an empty feature list leaves it false even without a site error.
     */
    class Task implements Runnable {

        @Override
        public void run() {

            firesSiteError=false;
            firesLoaded=false;
            gpxWayPointList = executex();
            loadWaypointList(gpxWayPointList);
            if(gpxWayPointList.size()>0){
                firesLoaded=true;
            }
            if(fireLocationsLayer!=null){
                loadFireLayerIcons(gpxWayPointList);
            }
        }
    }

    /**
     * Each waypoint gets its own MyIcons holding a one-element list. Icons already on the layer are
     * removed first, so a second call replaces them.
     */
    public void loadFireLayerIcons(ArrayList<GpxWayPoint> arr){
        String iconPath = "images/fireballoon.png";
        // Without a layer nothing is removed, and addFireIconRenderables drops each icon.
        if (fireLocationsLayer != null) {
            fireLocationsLayer.removeAllRenderables();
        }
        if(arr.size()>0){
            for (int i = 0; i < arr.size(); i++) {
                ArrayList tmp = new ArrayList<GpxWayPoint>();
                tmp.add(arr.get(i));
                addFireIconRenderables(new MyIcons(wwd, iconPath, "gov.nasa.worldwind.avkey.ClampToGround", tmp, ""));
            }
        }

    }

    /**
     * The icon is added only when a layer was set; a redraw is requested for each icon, so N fires
     * cause N redraws.
     */
    public void addFireIconRenderables(MyIcons iconsForCurrentLayer) {
        if (fireLocationsLayer != null) {
            fireLocationsLayer.addRenderable(iconsForCurrentLayer);
            if (wwd != null) {
                wwd.redraw();
            }
        }
    }


    /**
     * Blocking call: sends requestFire, sets firesFromCache and firesSiteError, parses the body
     * with Gson into a FireList and maps each feature to a GpxWayPoint. Every failure path returns
     * the empty list rather than null.
     */
    public ArrayList<GpxWayPoint> executex() {
        ArrayList<GpxWayPoint> gpxWayPointList =  new ArrayList<GpxWayPoint>();

        Response response =null;
        String responseBody=null;
        try {
            // Any exception here is caught and logged; response then stays null, or responseBody
            // stays null if reading the body failed.
            response = client.newCall(requestFire).execute();
            responseBody=response.body().string();
            response.body().close();
         } catch (Exception ex) {
            System.out.println("FireCloudService.executex0() ex:" + ex);
            ex.printStackTrace();
         }

        // Depends on World Wind's network status, not on whether OkHttp served this response from
        // its cache.
        if ((response==null)||(WorldWind.getNetworkStatus().isNetworkUnavailable())) {
            firesFromCache = true;
        }
        else {
            firesFromCache = false;
        }
        // Only 404 and 500 count as site errors here; other status codes go on to parsing.
        if (response == null || response.code() == 404 || response.code() == 500) {
           firesSiteError=true;
           return gpxWayPointList;
        }
        FireList msgSample = null;
        /**Now that the response is back here we convert the json into
         *  a FireList for use */
        try {

            // When responseBody is null, Gson returns null and the check below marks a site error.
            msgSample = gson.fromJson(responseBody, FireList.class);

        } catch (Exception e) {
            System.out.println("FireCloudInterface3.executex() ex:" + e);
            firesSiteError = true;
            return gpxWayPointList;
        }
        if (msgSample == null) {
            System.out.println("MyApplication.executex() msg after gson was null");
            firesSiteError=true;
            return gpxWayPointList;
        }
        // A FireList without features yields an empty list while firesSiteError stays false.
        if (msgSample.features != null) {
            String fireName="";

            for (int i = 0; i < msgSample.features.length; i++) {
                fireName=msgSample.features[i].getAttributes().getIncidentname();
                String status=msgSample.features[i].getAttributes().getStatus();
                String state=msgSample.features[i].getAttributes().getState();
                String acres=String.valueOf(msgSample.features[i].getAttributes().getAcres());

                // Each value goes through String and back to double, so it is parsed from its text
                // form whatever numeric type the getter returns.
                double dLat = Double.valueOf(String.valueOf(msgSample.features[i].getAttributes().getLatitude()));
                double dLon = Double.valueOf(String.valueOf(msgSample.features[i].getAttributes().getLongitude()));

                // Altitude is fixed at 0.0; the incident name becomes the waypoint name and the
                // two other text fields are empty.
                GpxWayPoint gpxWayPoint = new GpxWayPoint(fireName, "", "", dLat, dLon, 0.0); //create an individual waypoint.

                /**Next step is to add other values to gpxWayPoint*/

                gpxWayPoint.setState(state);
                gpxWayPoint.setStatus(status);
                gpxWayPoint.setAcres(acres);
                // The date value is parsed as a long and read by Date(long) as milliseconds since
                // 1970, so 1500000000000 maps to a day in July 2017 UTC.
                long tmpDate=Long.valueOf(msgSample.features[i].getAttributes().getDatecurrent());

                gpxWayPoint.setDate(new Date(tmpDate));

                gpxWayPointList.add(gpxWayPoint);

            }
        } else {
            System.out.println("MyApplication.executex data is null");
        }

        return gpxWayPointList;
    }


class TrustEveryoneManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}

    /**
     * true replaces any running checker with a fresh one; false interrupts it and leaves no
     * thread.
     */
    public void setShowNetworkStatus(boolean show) {
        if (show) {
            if (netCheckThread != null) {
                netCheckThread.interrupt();
            }
            this.netCheckThread = this.startNetCheckThread();
        } else {
            if (netCheckThread != null) {
                netCheckThread.interrupt();
            }
            this.netCheckThread =null;
        }
    }

    /**
     * Daemon, so the checker does not keep the process alive; it is stored in nct as well as
     * returned.
     */
    protected NetworkCheckThread startNetCheckThread()
    {
        nct = new NetworkCheckThread(this.showNetworkStatus, this.isNetworkAvailable, null);
        nct.setDaemon(true);
        nct.start();
        return nct;
    }


    /**Sets the window layout parameters */
    public void setAttrs(WindowManager.LayoutParams attrs) {
        this.attrs = attrs;
    }

    public WindowManager.LayoutParams getAttrs() {
        return attrs;
    }
}
