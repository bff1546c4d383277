/*
 * An IntentService that also listens for location, GPS status and NMEA events and turns GPS status
 * changes into a text broadcast. setContext must come first: it stores the Context and
 * LocationManager that provider lookups and sendSatelliteInfo use, and sets the enabled flags. On
 * every GPS status event sendSatelliteInfo counts satellites seen and used in the fix, takes the
 * last known accuracy in feet, builds a text from string resources and sends it by local broadcast
 * with action "ixmetra.dialogs.ALL_DONE" and extra "outText". Location updates only store the
 * newest position in currentHikerPosition, and the NMEA listener keeps just the latest sentence
 * and its timestamp.
 */
package ixmetra.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ixmetra.android.earth.R;

import gov.nasa.worldwind.geom.Position;

import ixmetra.MyApplicationEarth;

public class GpsCloudService extends IntentService implements LocationListener, GpsStatus.Listener {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; //10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10; //10 seconds

    IBinder mBinder;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    private Context mContext=null;
    private GpsStatus mGpsStatus;

    protected LocationManager locationManager;

    public static boolean isGPSEnabled;
    public Position currentHikerPosition;
    Location location;
    String gpsStatus;
    boolean gpsUpdate=false;

    double dLatitude;
    double dLongitude;
    double dAccuracy;
    double dSats;
    /**
     * szSatellitesInView is appended to the status text only in the branch where isGPSEnabled is
     * false.
     */
    public String szSatellitesInUse="";
    public String szSatellitesInView="";
    String szAltitude;
    double dAltitude;
    String szAccuracy;
    /**
     * Static, and it keeps its previous value when there is no last known location.
     */
    static float fAccuracy;
    String szSpeed;
    static float fSpeed;
    double dSpeed;
    public static String szSatTime;
    long lSatTime;
    String szSignalSource;
    public static boolean gpsIsOnDistanceDialog;
    /**
     * A single Intent is reused for each broadcast; putExtra overwrites the previous "outText".
     */
    Intent broadcastIntent = new Intent();
    long lastNmeaTime;
    String lastNmeaMessage;
    public static final String TEXT_OUTPUT = "outText";
    protected GpsListener gpsListener = new GpsListener();

    public GpsCloudService() {
        super("GpsCloudService");
    }

    /**
     * locationManager has to be assigned before getProviderName(), which reads it.
     */
    public void setContext(Context mContext, LocationManager locman ) {

        this.mContext = mContext;
        locationManager=locman;

        String provider = getProviderName();
        // Reflects whether the best enabled provider under getProviderName's criteria exists, not
        // the GPS provider by name; getBestProvider with true returns only enabled providers, or
        // null if none fit.
        this.isGPSEnabled = provider != null && locationManager.isProviderEnabled(provider);
        this.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Variant that takes the manager as an argument and asks for low power; the no-argument
     * version asks for medium power plus high horizontal, vertical and speed accuracy.
     */
    public String getProviderName(LocationManager locationManager) {

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        return locationManager.getBestProvider(criteria, true);

    }

    /**
     * mContext comes from setContext, so this depends on setContext having run.
     */
    void sendBroadcastIntentGpsStatus(String outputText) {
        broadcastIntent.setAction("ixmetra.dialogs.ALL_DONE");
        broadcastIntent.putExtra("outText", outputText);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }



    void sendSatelliteInfo(){


        int permissionCheck = ContextCompat.checkSelfPermission(MyApplicationEarth.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        int timeToFirstFix = locationManager.getGpsStatus(null).getTimeToFirstFix();

        int satCount= 0;
        int satCountUsed= 0;

        // Counts every satellite reported and those used in the fix, e.g. 9 seen with 6 used in
        // the fix gives satCount 9 and satCountUsed 6.
        for (GpsSatellite sv : locationManager.getGpsStatus(null).getSatellites())
        {

            if ( sv.usedInFix() )
            {
                satCountUsed++;
            }
            satCount++;
        }
        String provider = getProviderName();
        if(provider != null && locationManager.getLastKnownLocation(provider)!=null) {
            // getAccuracy is in metres and 3.28 converts to feet: 10 m becomes 32.8, shown as "33"
            // after "%.0f".
            fAccuracy = locationManager.getLastKnownLocation(provider).getAccuracy() * 3.28f;
        }


        // The two texts differ only by a space before the satellite count and by the
        // satellites-in-view text appended in the else branch.
        if (isGPSEnabled) {

                gpsStatus = mContext.getResources().getString(R.string.GpsData_string3) + satCount + mContext.getResources().getString(R.string.GpsData_string4)
                        + satCountUsed + mContext.getResources().getString(R.string.GpsData_string5) +  " - " + mContext.getResources().getString(R.string.GpsData_string8)
                        + "±" + String.format("%.0f", fAccuracy) + mContext.getResources().getString(R.string.GpsData_string7);

        } else {

            gpsStatus = mContext.getResources().getString(R.string.GpsData_string3) + " " + satCount + mContext.getResources().getString(R.string.GpsData_string4)
                    + satCountUsed + mContext.getResources().getString(R.string.GpsData_string5) + " - " + mContext.getResources().getString(R.string.GpsData_string8)
                    + "±" + String.format("%.0f", fAccuracy) + mContext.getResources().getString(R.string.GpsData_string7)  + " " + szSatellitesInView;

        }
        sendBroadcastIntentGpsStatus(gpsStatus);
    }



    /**
     * Runs each message's intent through onHandleIntent on the given looper, then stopSelf with
     * the start id carried in arg1.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
            stopSelf(msg.arg1);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No shown code assigns mBinder, so this returns null and a binding client receives no
        // interface.
        return mBinder;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Android reports altitude 0.0 when the fix has none, so the position's elevation is then
        // 0.
        currentHikerPosition=Position.fromDegrees(location.getLatitude(),location.getLongitude(),location.getAltitude());

    }

    /**
     * Intents sent to this service do no work here; IntentService stops itself once its queue is
     * empty.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }




    @Override
    public void onGpsStatusChanged(int event) {

        // Only GPS_EVENT_STARTED sets the flags, but every event type, including stop, first fix
        // and satellite updates, rebuilds and broadcasts the text.
        if(event==GpsStatus.GPS_EVENT_STARTED){
            gpsIsOnDistanceDialog=true;
            gpsUpdate=true;
        }
        sendSatelliteInfo();
    }

    class GpsListener implements GpsStatus.NmeaListener {

        @Override
        public void onNmeaReceived(long timestamp, String nmeaMessage) {
            // Each sentence overwrites the previous one; no history is kept.
            lastNmeaTime = timestamp;
            lastNmeaMessage = nmeaMessage;
        }


    }

    String getProviderName() {

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
         criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
         criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
         criteria.setBearingAccuracy(Criteria.ACCURACY_FINE);
         criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        return locationManager.getBestProvider(criteria, true);

    }
}
