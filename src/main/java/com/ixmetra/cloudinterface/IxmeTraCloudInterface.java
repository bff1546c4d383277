/*
 * Loads a list of map locations from a REST endpoint and shows them as icons on a WorldWind view.
 * The constructor stores the URL and cache directory and then calls init, which starts a
 * network-check daemon, builds an OkHttp client with a disk cache, and builds a GET request.
 * sendRequest runs getLocations on a new thread, which parses the JSON Message's flat string array
 * into Location objects. Those objects fill the static vecLocations list, are shared with Settings
 * and are wrapped in a MyIcons renderable. setReferences and setLayerReference must be called
 * before a response arrives, or no view is attached and nothing is added to a layer.
 */
package com.ixmetra.cloudinterface;

import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixmetra.Jlib.GenericMessage.Message;
import com.ixmetra.data.Settings;
import com.ixmetra.maps.data.AstronomicalObject;
import com.ixmetra.maps.data.Coordinate;
import com.ixmetra.maps.data.Location;
import com.ixmetra.maps.render.MyIcons;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.util.NetworkCheckThread;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IxmeTraCloudInterface {

    /**
     * Static default that the constructor overwrites, so every instance shares the URL passed to
     * the most recent constructor.
     */
    public static String url = "http://www.skymaps.example/jaxrs-MobileAPTMap/rest/MapMobileAPTResource";

    /**
     * Static and rebuilt by buildRequest, so all instances send the last request built.
     */
    public static Request request;

    /**
     * Static flag handed to each NetworkCheckThread, which updates it; all instances share it.
     */
    public static AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
    protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
    protected Thread netCheckThread;
    static Cache responseCache;
    public static ArrayList<Location> vecLocations = new ArrayList<Location>();
    Gson gson = new Gson();

    WindowManager.LayoutParams attrs;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the upper bound on the OkHttp disk cache.
     */
    public static final int SIZE_OF_CACHE = 10 * 1024 * 1024; // 10 MiB
    OkHttpClient client;
    public OkHttpClient getClient() { return client; }

    File cacheFile;

    Settings mysettings;

    /**
     * Static, so a renderable that has not yet been placed on a layer survives across instances.
     */
    static MyIcons icons, eqicons;

    WorldWindowGLSurfaceView wwd;

    RenderableLayer listLayer;

    NetworkCheckThread nct;

    public void setReferences(WorldWindowGLSurfaceView wwd, Settings mysettings) {
        this.wwd = wwd;
        this.mysettings = mysettings;
    }

    /**
     * The order matters: cacheFile must already be set before the Cache is created, and client and
     * url must exist before buildRequest and getLocations use them.
     */
    public void init(){

        setShowNetworkStatus(true);

// Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] {new TrustEveryoneManager() };

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

// Initialize the context with the all-trusting trust manager
        try {
            sslContext.init(null, trustAllCerts, null );
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        responseCache = new Cache(cacheFile, SIZE_OF_CACHE);

        // Initialization via Builder
        client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(2, 5, TimeUnit.SECONDS))
                .cache(responseCache)
                .build();


        buildRequest();
    }

    /**
     * Assigning through this writes the static url, so the buildRequest call inside init uses this
     * argument.
     */
    public IxmeTraCloudInterface(String myuniportalurl, File cacheFile){
        this.url = myuniportalurl;
        this.cacheFile = cacheFile;
        init();
    }


    /**
     * With true, any running checker is interrupted and a fresh one is started; with false, it is
     * interrupted and dropped. init always passes true.
     */
    public void setShowNetworkStatus(boolean showNetworkStatus) {
        if (showNetworkStatus) {
            if (netCheckThread != null)
                netCheckThread.interrupt();

            netCheckThread = this.startNetCheckThread();
        }
        else {
            if (netCheckThread != null)
                netCheckThread.interrupt();

            netCheckThread = null;
        }
    }

    /**
     * A daemon thread does not keep the process alive; the thread is kept in nct and also returned
     * so the caller can store it in netCheckThread.
     */
    protected NetworkCheckThread startNetCheckThread() {
        nct = new NetworkCheckThread(showNetworkStatus, isNetworkAvailable, null);
        nct.setDaemon(true);
        nct.start();
        return nct;
    }

    /**
     * Offsets the current time by delta in the given unit; for example, 2 HOURS adds 7,200,000 ms
     * before formatting.
     */
    private String formatDate(long delta, TimeUnit unit) {
        final Date toDate = new Date(System.currentTimeMillis() + unit.toMillis(delta));
        return formatDate(toDate);
    }

    /**
     * Produces an HTTP-style date in GMT; Locale.US keeps day and month names in English whatever
     * the device locale is.
     */
    private String formatDate(Date date) {
        DateFormat httpDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return httpDateFormat.format(date);
    }

    /**
     * A max-stale of 60 * 60 * 24 = 86,400 seconds lets the cache serve a response up to one day
     * past its expiry; call this again whenever url changes.
     */
    public void buildRequest(){
        // Create request for remote resource.
        this.request = new Request.Builder()
                .header("Cache-Control", "max-stale=" + 60 * 60 * 24)
                .url(url)
                .get()
                .build();
    }

    public void setAttrs(WindowManager.LayoutParams attrs){
        this.attrs=attrs;
    }

    public WindowManager.LayoutParams getAttrs(){
        return attrs;
    }

    /**
     * execute() blocks, so the call runs on its own thread; no handle is kept, so the caller
     * cannot join or cancel it.
     */
    public void sendRequest() {
        Runnable runnable = new Task();
        Thread thread = new Thread(runnable);
        thread.start();
    }

    class Task implements Runnable {
        public void run() {
            getLocations();
        }
    }

    /**
     * If the call throws, response stays null and nothing below runs, so vecLocations keeps its
     * previous contents.
     */
    public void getLocations() {
        Response response=null;

        String responseBody=null;

        // Might need to wrap in case there is no or not enough internet connection
        try {
            // send GET request
            response = getClient().newCall(request).execute();
        } catch (Exception e){
            // no response; handled below
        }

        isNetworkAvailable.get();

        if (response == null) System.out.println("WorldWindowFragment.getLoations() response is null");

        if (response != null && (response.code() == 404 || response.code() == 500)) response.close();

        // Every status other than 404 and 500, including other error codes, goes on to parsing.
        if (response != null && response.body() != null && response.code() != 404 && response.code() != 500) {

            Message m = null;
            try {
                // string() reads the whole body in one pass, so it can be read only once.
                responseBody = response.body().string();
                m = gson.fromJson(responseBody, Message.class);
            }
            catch (Exception e) {
                System.out.println("WorldWindowFragment.getLocations() ex:" + e);
                // A body that is unreadable or not valid JSON abandons the update before
                // vecLocations is cleared.
                return;
            }
            if (m == null) return;

            // The layout is data[0] as a bound, followed by 13-field records starting at index 1.
            String[] data = m.getData();

            if (data != null) {
                // The loop compares the index, not a record counter, to this value, so it acts as
                // the array length: with "27", i takes 1 and 14 (two records using indices 1..26)
                // and stops at 27. Offsets 3 and 12 of each record must be numeric.
                int numRecords = Integer.parseInt(data[0]);
                // The list is cleared in place, so Settings and MyIcons, which hold the same
                // object, see the new contents.
                vecLocations.clear();
                for (int i = 1; i < numRecords; i += 13) {

                    Location location = new Location();

                    location.setId(data[i]);           // id

                    String code = data[i + 1];
                    String category = data[i + 2];
                    String size = data[i + 3].trim();
                    String catalog = data[i + 4].trim();
                    String name = data[i + 5].trim();
                    String description = data[i + 6].trim();

                    location.setName(name);
                    location.setDescription(description);

                    location.setType(data[i + 7].trim());
                    location.setViewType(data[i + 8].trim());

                    // coord
                    Coordinate coord = parseCoord(data[i + 9].trim(), data[i + 10].trim());
                    location.setCoordinate(coord);

                    location.setZoom(data[i + 11]);
                    location.setPitch(Double.parseDouble(data[i + 12]));

                    // Offsets 1 and 2 (code and category) reach only the AstronomicalObject, and
                    // the size is parsed as an int here.
                    AstronomicalObject astronomicalObject = new AstronomicalObject(code, category, Integer.parseInt(size), catalog, name, description, null);
                    location.setAstronomicalObject(astronomicalObject);

                    vecLocations.add(location);
                }
            } else System.out.println("FindLocationFragmentTab2.executex data is null");

            // addIconRenderables nulls the static field once it has a layer, so a new MyIcons is
            // usually built per response; the setLocations branch runs only when no layer was set.
            if (icons == null) {
                icons = new MyIcons(wwd, "images/balloon.png", "gov.nasa.worldwind.avkey.ClampToGround", vecLocations);
            } else {
                icons.setLocations(vecLocations);
            }

            if (mysettings != null)  mysettings.setVecLocations(vecLocations);

            addIconRenderables(icons);
        }
    }

    public void setLayerReference(RenderableLayer listLayer){
        this.listLayer = listLayer;
    }

    /**
     * The renderable is stored in the static field and, if a layer is set, added to it, after
     * which the field is cleared and the view redrawn. Without a layer, the renderable waits in
     * the field for a later call.
     */
    public void addIconRenderables(MyIcons icons) {
        this.icons = icons;

        if (listLayer != null) {
            listLayer.addRenderable(this.icons);
            this.icons = null;

            if (wwd != null) wwd.redraw();
        }
    }

    /**
     * If neither string has a comma, both are parsed as decimals; otherwise both must be
     * "deg,min,sec" with three integer tokens, such as "45,30,0". A plain decimal in the comma
     * branch yields one token, and elementAt(1) throws. The format ends as 3 on both paths.
     */
    public Coordinate parseCoord(String sLat, String sLng) {

        Coordinate coord = new Coordinate();

        Vector vect = new Vector(1, 1);

        if (sLat.indexOf(",") < 0 && sLng.indexOf(",") < 0) {
            coord.setLat(Double.valueOf(sLat));
            coord.setLng(Double.valueOf(sLng));
            coord.setFormat(3);
        } else {
            // degrees,minutes,seconds, read back from the parts as decimal degrees
            coord.setFormat(1);
            StringTokenizer st = new StringTokenizer(sLat, ",");
            while (st.hasMoreTokens()) {
                vect.addElement(st.nextToken());
            }
            coord.setLatDeg(Integer.parseInt((String) vect.elementAt(0)));
            coord.setLatMin(Integer.parseInt((String) vect.elementAt(1)));
            coord.setLatSec(Integer.parseInt((String) vect.elementAt(2)));
            coord.setLat(coord.getLat());

            // The Vector is reused, so it is emptied before tokenizing the longitude, keeping
            // indices 0 to 2 for longitude parts only.
            vect.removeAllElements();
            st = new StringTokenizer(sLng, ",");
            while (st.hasMoreTokens()) {
                vect.addElement(st.nextToken());
            }
            coord.setLngDeg(Integer.parseInt((String) vect.elementAt(0)));
            coord.setLngMin(Integer.parseInt((String) vect.elementAt(1)));
            coord.setLngSec(Integer.parseInt((String) vect.elementAt(2)));
            coord.setLng(coord.getLng());
            coord.setFormat(3);
        }

        return coord;

    }


    class TrustEveryoneManager implements X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        }

    }

}
