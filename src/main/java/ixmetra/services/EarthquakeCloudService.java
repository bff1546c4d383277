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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ixmetra.dialogs.FindEarthquakeDistanceDialog;

/**
 * Description:	Downloads earthquake data from the USGS GeoJSON feed and
 * 				shows it on the earthquakes layer.
 */

public class EarthquakeCloudService
{
	/**
	 * 24 * 60 * 60 * 1000 = 86400000.
	 */
	protected static final long MILLISECONDS_PER_DAY = 86400000L;
	protected static final long MILLISECONDS_PER_HOUR = 3600000L;
	protected static final long MILLISECONDS_PER_MINUTE = 60000L;
	protected static final String USGS_EARTHQUAKE_MAGNITUDE = "mag"; //$NON-NLS-1$
	protected static final String USGS_EARTHQUAKE_TIME = "time"; //$NON-NLS-1$
	protected static final String USGS_EARTHQUAKE_PLACE = "place"; //$NON-NLS-1$
	protected static final String USGS_EARTHQUAKE_ALERT = "alert"; //$NON-NLS-1$
	protected static final String USGS_EARTHQUAKE_DETAIL = "detail"; //$NON-NLS-1$
	
	/**
	 * Static, so these flags are shared by every instance and read by other classes.
	 */
	public static boolean earthquakesLoaded = false;
	public static boolean earthquakesErrorReading = false;
	public static boolean earthquakesFromCache;

	public static ArrayList<GpxWayPoint> earthquakesWayPointList;

	/**
	 * Icons with a magnitude at or above this value are shown, e.g. 0.4 is hidden and 0.5 shown.
	 */
	public static double eqMin = .5;

	public static String usgsFeedBase = "https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/";

	/**
	 * A feed under usgsFeedBase, read at every download, so a new one takes effect on the next download.
	 */
	public static String eqTimeFrame = "all_hour.geojson";
	protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
	Settings myApplicationData;
	NetworkCheckThread nct;

	WindowManager.LayoutParams attrs;
	protected Thread netCheckThread;

	public static AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
	WorldWindowGLSurfaceView wwd;
	RenderableLayer earthquakesLayer;

	public Date lastUpdaterEvent;
	private Timer updater;
	private Vector<Timeline> vecTimelines;

	File cacheFile;
	FindEarthquakeDistanceDialog findEarthquakeDistanceDialog;
	private Date lastUpdate;

	double biggestEqMag = 0.;
	public static double biggestLat;
	public static MyIcons latestMyIconsEq;
	public static double biggestLng;
	public String downloadTime = "";
	public int magFilterCount = 0;

	final String SHAPE_NONE = "gov.nasa.worldwind.avkey.ShapeNone";

	public EarthquakeCloudService(File cacheFile)
	{
		this.cacheFile = cacheFile;
		init();
	}

	public void setReferences(WorldWindowGLSurfaceView wwd,
			Settings myApplicationData,
			FindEarthquakeDistanceDialog findEarthquakeDistanceDialog)
	{
		this.wwd = wwd;
		this.myApplicationData = myApplicationData;
		this.findEarthquakeDistanceDialog = findEarthquakeDistanceDialog;
	}
	
	public void setReferences(FindEarthquakeDistanceDialog findEarthquakeDistanceDialog)
	{
		this.findEarthquakeDistanceDialog = findEarthquakeDistanceDialog;
	}

	public void init()
	{
		setShowNetworkStatus(true);
	}

	public void sendRequest()
	{
		// Reset only here. Timer downloads keep comparing against the largest magnitude seen since
		// the last request.
		biggestEqMag = 0.;

		earthquakesLoaded = false;
		earthquakesErrorReading = false;

		// Loads once off the calling thread. The Task then starts the periodic timer.
		Thread t = new Thread(new Task());
		t.start();
	}

	public void earthquakeTimerInit()
	{
		
		// Set the class wide last update time for the updater task.
		lastUpdaterEvent = new Date();
		// Each call replaces the previous Timer with a new one and its own task.
		if (updater != null)
			updater.cancel();
		updater = new Timer();

		// Create and schedule the updater task to check every 10 seconds;
		// a download starts every 5 minutes.
		TimerTask updateTask = new TimerTask()
		{
			public void run()
			{
				// Calculate the time difference in milliseconds since the last update.
				long diff = (new Date().getTime() - lastUpdaterEvent.getTime());
				// Downloads once 300000 ms have passed. Otherwise it formats a countdown, e.g.
				// diff 130000 leaves 170000, which gives "(02:50)".
				if (diff >= MILLISECONDS_PER_MINUTE * 5)
				{
					// Reset before the download starts, so the next interval counts from the
					// start, not the end.
					lastUpdaterEvent = new Date();
					startEarthquakeDownload();
				}
				else
				{
					int minutes;
					int seconds;
					// Calculate the remaining time in full minutes, then the
					// remaining seconds of the the time difference.
					long tempLong = (MILLISECONDS_PER_MINUTE * 5) - diff;
					minutes = (int) Math.floor((tempLong / (double) MILLISECONDS_PER_MINUTE));
					tempLong -= (minutes * MILLISECONDS_PER_MINUTE);
					seconds = (int) (tempLong / 1000L);
					downloadTime = String.format("(%1$02d:%2$02d)", minutes,
							seconds);
				}
			}
		};
		// First check after 5 s, then every 10 s. A download therefore starts within 10 s of the
		// 5-minute mark.
		updater.schedule(updateTask, 5000, 10000);
	}


	/**
	 * Description: 	background thread, calls the update method to load earthquake data
	 */
	private void startEarthquakeDownload()
	{
		// Runs on its own thread so network I/O does not hold up the timer thread.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				downloadEarthquakes();
			}
		}, "Earthquakes download");

		t.start();
	}

	private void downloadEarthquakes()
	{

		update(usgsFeedBase + eqTimeFrame);
		// update swallows every error, so the layer may still be unset here.
		if (this.earthquakesLayer == null)
			return;
		Iterator<?> iter = this.earthquakesLayer.getRenderables()
				.iterator();

		// lastUpdate and the filter only change when the layer holds at least one renderable.
		if (iter.hasNext())
		{
			lastUpdate = new Date();
			applyMagnitudeFilter(eqMin);
		}
	}

	/**
	 * Description: 	shows only the earthquakes at or above the given magnitude and
	 * 					keeps track of the latest and the biggest shown earthquake.
	 */
	private void applyMagnitudeFilter(double eqMin)
	{
		// Counts the icons shown by this pass only.
		magFilterCount = 0;
		latestMyIconsEq = null;
		for (Object obj : this.earthquakesLayer.getRenderables())
		{
			if (obj instanceof MyIcons)
			{
				MyIcons mi = (MyIcons) obj;
				// Icons without a magnitude keep whatever visibility they had.
				if (mi.getEarthquakeMagnitude() == null)
				{
					System.out
							.println("EarthquakeCloudService.applyMagnitudeFilter() magnitude is null");
					continue;
				}
				Number tfromMap = mi.getEarthquakeTime();
				Number nfromMap = mi.getEarthquakeMagnitude();

				boolean visible = nfromMap.doubleValue() >= eqMin;
				mi.setVisible(visible);

				if (visible)
				{
					magFilterCount++;

					if (latestMyIconsEq == null)
						latestMyIconsEq = mi;
					else
					{
						Number existingEqTime = latestMyIconsEq
								.getEarthquakeTime();
						// Only a strictly newer time replaces the latest icon. A null time on
						// either side leaves it unchanged.
						if (existingEqTime != null && tfromMap != null
								&& existingEqTime.longValue() < tfromMap.longValue())
						{
							latestMyIconsEq = mi;
						}
					}

					if (nfromMap != null && biggestEqMag < nfromMap.doubleValue())
					{
						// Each icon is built with a single waypoint in loadEarthquakeLayerIcons,
						// so index 0 is that earthquake.
						biggestLat = mi.getWaypoints().get(0).getLatitude();
						biggestLng = mi.getWaypoints().get(0).getLongitude();
						biggestEqMag = nfromMap.doubleValue();
					}
				}
			}
		}
	}

	/**
	 * Synchronized so the first load and timer downloads never build the layer at the same time.
	 * Every exception is dropped.
	 */
	public synchronized void update(String requestURL)
	{
		try
		{
			URL url = new URL(requestURL); //gets the JSON data
			this.buildEarthquakeLayer(url);
		}
		catch(Exception e)
		{
			// ignore failures, e.g. before the earthquake layer is set.
		}
	}

	/**
	 * Description:	Read in earthquake points from a remote GeoJSON source.
	 * Parameters: url with the GeoJSON source
	 */
	private void buildEarthquakeLayer(URL url)
	{

		// Throws if this thread already has a Looper, so this method must run on a thread without
		// one. Each download uses a new thread.
		Looper.prepare();

		GeoJSONLoader loader = new GeoJSONLoader()
		{
			// Points go to earthquakesWayPointList instead of the layer. A point that fails to
			// convert is skipped and the rest still load.
			protected void addRenderableForPoint(GeoJSONPoint point,
					RenderableLayer layer, AVList properties)
			{
				try
				{
					addEarthquake(point, properties);
				}
				catch (Exception e)
				{
				}
			}
		};

		try
		{
			// A fresh list for each load, filled by addEarthquake during the call below.
			earthquakesWayPointList = new ArrayList<GpxWayPoint>();

			earthquakesLoaded = false;
			loader.addSourceGeometryToLayer(url, earthquakesLayer);
			// Reached only when the whole source was read without an exception.
			earthquakesLoaded = true;

		}
		catch (Exception e)
		{
			earthquakesLoaded = false;
			earthquakesErrorReading = true;
		}

		try
		{
			if (findEarthquakeDistanceDialog != null)
			{
				// Runs on the thread of the dialog's handler, not on this download thread.
				findEarthquakeDistanceDialog.mHandler.post(new Runnable()
				{
					public void run()
					{
						if (findEarthquakeDistanceDialog.ft3 != null)
						{
							findEarthquakeDistanceDialog.ft3
									.updateLastUpdateText(new Date());
						}

					}
				});
			}

			// clear current earthquake points from map
			this.earthquakesLayer.removeAllRenderables();

			if (this.earthquakesLayer != null)
			{
				loadEarthquakeLayerIcons(earthquakesWayPointList);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Description: load earthquakes from the GeoJSON source into the earthquakes layer by building an icon for each waypoint and adding it to the layer.
	 * Parameters: wayPointList holds the collection of earthquake waypoints from the GeoJSON source.
	 */
	public void loadEarthquakeLayerIcons(ArrayList<GpxWayPoint> wayPointList)
	{
		// Clears the previous load first so icons do not accumulate. An empty list leaves the
		// layer empty and skips the redraw.
		earthquakesLayer.removeAllRenderables();

		if (wayPointList.size() > 0)
		{
			for (int i = 0; i < wayPointList.size(); i++)
			{
				ArrayList<GpxWayPoint> gpxWaypointList1 = new ArrayList<GpxWayPoint>();
				gpxWaypointList1.add(wayPointList.get(i));

				MyIcons mi = new MyIcons(wwd, "images/earthquakeballoon.png",
						"gov.nasa.worldwind.avkey.ClampToGround",
						gpxWaypointList1, "");

				addEarthquakeIconRenderables(mi);
			}
			if (wwd != null)
				wwd.redraw();
		}
	}

	/**
	 * Description: save a reference to be used later to add earthquake waypoints to the earthquakes layer.
	 */
	public void setLayerReference(RenderableLayer layer)
	{
		earthquakesLayer = layer;
	}

	/**
	 * Description: add Earthquake to the earthquakes layer.
	 * param: mi Multipoint icon. 
	 */
	public void addEarthquakeIconRenderables(MyIcons mi)
	{
		// Without a layer the icon is dropped.
		if (this.earthquakesLayer != null)
		{
			this.earthquakesLayer.addRenderable(mi);
		}
	}

	/**
	 * Description: add Earthquake to GpxWaypointList.
	 * param point An object which describes a GeoJSON point geometry. 
	 * param properties: the properties Bundle to accompany the GeoJSON point.
	 */
	private void addEarthquake(GeoJSONPoint point, AVList properties) {
		// A value of the wrong type throws here. The loader override catches it and skips the
		// point.
		Number magnitude = (Number) properties.getValue(USGS_EARTHQUAKE_MAGNITUDE);
		Number time = (Number) properties.getValue(USGS_EARTHQUAKE_TIME);
		String place = (String) properties.getValue(USGS_EARTHQUAKE_PLACE);
		String alert = (String) properties.getValue(USGS_EARTHQUAKE_ALERT);
		if (place == null)
			place = "Unknown";
		if (alert == null)
			alert = "Unknown";

		String desc;
		desc = (String) properties.getValue(USGS_EARTHQUAKE_DETAIL);
		if (desc == null)
			desc = "";

		// A missing magnitude gives the name "null", since String.valueOf prints null that way. A
		// magnitude of 4.5 gives "4.5".
		GpxWayPoint wp = new GpxWayPoint(String.valueOf(magnitude), place, desc,
				point.getPosition().latitude.degrees,
				point.getPosition().longitude.degrees, magnitude, time,
				point.getPosition().elevation, alert);
		// The time is taken as milliseconds since the epoch. Without a time, no date is set.
		if (time != null)
			wp.setDate(new Date(time.longValue()));
		earthquakesWayPointList.add(wp);
	}

	/**
	 * Interrupts any previous checker before starting or clearing, so this method keeps at most
	 * one reference.
	 */
	public void setShowNetworkStatus(boolean show) {
		if (show) {
			if (this.netCheckThread != null)
				this.netCheckThread.interrupt();
			netCheckThread = this.startNetCheckThread();
		} else {
			if (this.netCheckThread != null)
				this.netCheckThread.interrupt();
			netCheckThread = null;
		}
	}

	protected NetworkCheckThread startNetCheckThread() {
		this.nct = new NetworkCheckThread(showNetworkStatus, isNetworkAvailable,
				null);
		// A daemon thread does not keep the process alive.
		this.nct.setDaemon(true);
		this.nct.start();
		return nct;
	}

	public void setAttrs(WindowManager.LayoutParams attrs) {
		this.attrs = attrs;
	}

	public android.view.WindowManager.LayoutParams getAttrs() {
		return this.attrs;
	}

	/**
	 * The timer starts only after this first load ends, so the first countdown runs from then.
	 */
	class Task implements Runnable {
		public void run() {
			update(usgsFeedBase + eqTimeFrame);

			if (earthquakesLayer != null) {
				Iterator<?> iter = earthquakesLayer.getRenderables()
						.iterator();

				if (iter.hasNext()) {
					applyMagnitudeFilter(eqMin);
				}
				if (findEarthquakeDistanceDialog != null) {
					findEarthquakeDistanceDialog.updatePositionStatus();

				}
			}

			// schedule the timer event to update earthquake data periodically.
			earthquakeTimerInit();
		}
	}
	
	// Checks certificates against the platform's default trust store.
	class TrustEveryoneManager implements X509TrustManager {
		/**
		 * Builds a new factory on every check. A null KeyStore selects the platform's default
		 * store.
		 */
		private X509TrustManager defaultManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager)
						return (X509TrustManager) manager;
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			// Without an X509 manager every check fails.
			throw new CertificateException("No default X509TrustManager");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultManager().checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultManager().checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
