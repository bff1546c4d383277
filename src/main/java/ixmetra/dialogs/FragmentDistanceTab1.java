/*
 * Finds the waypoint nearest to a reference point and shows three blocks of text: the reference's
 * coordinates, the nearest waypoint's coordinates, and the straight-line distance and heading
 * between them. When the view is created, a background thread polls the GPS service once a second.
 * If a position appears, the UI thread wraps it as a reference waypoint named "Gps" and calls
 * getShortest. getShortest gives a copy of the shared static waypoint list to a MeasuresTask
 * thread; its result goes through SyncThreadExecute and is posted back to the UI thread, where
 * setDistance fills the views and passes the nearest index to the host activity. Two clickable
 * links repeat the search or move the map, and shortestposition and the task results are written
 * on worker threads and read on the UI thread.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.maps.utils.LineBuilder;
import com.ixmetra.maps.utils.Measure;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.render.Path;

import java.util.ArrayList;
import java.util.Collections;

import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;

public class FragmentDistanceTab1 extends Fragment {

    protected WorldWindowGLSurfaceView wwd;
    TextView txtMyLocation;
    /**
     * Static, so every instance shares it. It starts empty, and until getFirstGpsNearestWaypoint
     * points it at MyApplicationEarth.wayPointLists, getShortest sees size 0 and only logs.
     */
    public static ArrayList<GpxWayPoint> wayPointLists = new ArrayList<>();
    Activity activity = null;
    DialogFragmentCallbackInterface mCallback;
    FindDistanceDialog parent;
    TextView txtGoToWaypoint;
    /**
     * Index of the nearest waypoint in the sorted list. The MeasuresTask thread writes it,
     * setDistance reads it on the UI thread, and it stays 0 when no entry matches.
     */
    int shortestposition = 0;
    TextView txtSimulate;
    SpannableString ssSimulate;
    /**
     * True once setReferenceWaypoint has chosen a reference waypoint, and it decides which branch
     * the simulate link's click takes. Nothing here sets it back to false.
     */
    boolean waypoint = false;
    double ZOOM_TO_ALTITUDE = 1000;
    /**
     * The most recent search task. It is replaced only while holding syncThreadExecute's lock, so
     * a finishing task can tell whether it is still current.
     */
    MeasuresTask mt;
    /**
     * Point the search starts from: the GPS fix wrapped as a waypoint, a waypoint chosen through
     * setReferenceWaypoint, or the previous nearest waypoint after a simulate tap.
     */
    GpxWayPoint gpxWayPointReference;
    GpxWayPoint gpxWayPointNearest;
    TextView txtNearestWaypointLocation,txtMyLocationToNearestLocation;


    boolean firstTime = true;
    /**
     * Both handlers are created with the fragment, so they post to the looper of the thread that
     * constructs it. The worker threads use them to reach the views.
     */
    Handler gpsHandler = new Handler();
    /**
     * Counts finished search tasks and fires execute when the count reaches its threshold of 1.
     */
    SyncThreadExecute syncThreadExecute = new SyncThreadExecute(1);
    Handler distanceHandler = new Handler();

    /**
     * Receives the index of the nearest waypoint and the list that the index points into.
     */
    public interface DialogFragmentCallbackInterface {
        public void updateWaypoints(int index, ArrayList<GpxWayPoint> waypoints);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so setDistance can cast it to MainActivityEarth. Attaching to any other activity
        // type makes that cast throw ClassCastException.
        activity = (Activity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Globe view shared through WorldWindowFragment. MeasuresTask reads its globe and
        // showLineOnMap draws on it, so it must be set before a search runs.
        wwd = WorldWindowFragment.wwd;
        View v = inflater.inflate(R.layout.fragmentdistancetab1, container, false);
        txtMyLocation = (TextView) v.findViewById(R.id.mylocation_textview);
        txtNearestWaypointLocation = (TextView) v.findViewById(R.id.nearestwaypoint_textview);
        txtMyLocationToNearestLocation = (TextView) v.findViewById(R.id.mylocationtowaypoint_textview);//contains heading and distance
        txtGoToWaypoint = (TextView)v.findViewById(R.id.goto_waypoint_textview);
        txtGoToWaypoint.setText( this.getResources().getString(R.string.FindDistanceTab1_PCT_string10));
        txtGoToWaypoint = (TextView) v.findViewById(R.id.goto_waypoint_textview);
        // Hidden until setDistance has a result. LinkMovementMethod is what lets the ClickableSpan
        // below receive taps.
        txtGoToWaypoint.setVisibility(View.GONE);
        txtGoToWaypoint.setMovementMethod(LinkMovementMethod.getInstance());
        String sText = this.getResources().getString(R.string.FindDistanceTab1_PCT_string10);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(sText);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Draws a line from the reference to the nearest waypoint, if a reference exists.
                // If setDialogFragment has supplied the parent, it then moves the map to the
                // reference at its elevation plus ZOOM_TO_ALTITUDE (1000) and closes the dialog.
                if(gpxWayPointReference != null)
                    showLineOnMap(gpxWayPointReference, gpxWayPointNearest);
                if(parent != null) {
                    WorldWindowFragment.GoToMapPosition(gpxWayPointReference, gpxWayPointReference.getElevation() + ZOOM_TO_ALTITUDE);
                    parent.dismiss();
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
            }
        }, 0, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        txtGoToWaypoint.setText(ssb);
        txtSimulate = (TextView)v.findViewById(R.id.simulate_textview);
        txtSimulate.setVisibility(View.GONE);
        // The GPS wait runs off the UI thread so the one-second sleeps don't block the view. Its
        // results come back through gpsHandler.
        new Thread(new checkPositionStatus()).start();

        return v;
    }


    /**
     * Waits for the first GPS fix, then starts the nearest-waypoint search on the handler's
     * thread.
     */
    class checkPositionStatus implements Runnable {

        boolean locationFound = false, waypointsloaded = false;

        public checkPositionStatus(){

        }

        @Override
        public void run() {

            // Shows a waiting message first. The isAdded guard skips the update once the fragment
            // has left its activity, where getResources would throw IllegalStateException.
            gpsHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragmentDistanceTab1.this.isAdded())
                        txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string12));
                }
            });
            // Checks once a second. It stops as soon as the service reports a position, otherwise
            // after getMinWaitTimeForGpsSync checks; with a wait of 30 that is at most 30 sleeps,
            // about 30 seconds.
            int k = 1;
            while (true) {
                SystemClock.sleep(1000);
                if (MyApplicationEarth.gpsController.getService().currentHikerPosition != null) {
                    locationFound = true;
                    break;
                }
                if (k == MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync())
                    break;
                k++;
            }

            if (MyApplicationEarth.waypointsLoaded) {
                waypointsloaded = true;
            }
            // Posted back because the views and getFirstGpsNearestWaypoint must run on the
            // handler's thread. A found position starts the search; otherwise the message states
            // how long it waited.
            gpsHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragmentDistanceTab1.this.isAdded()) {
                        if (locationFound) {
                            txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string13));
                            getFirstGpsNearestWaypoint();
                        } else
                            txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string29) + " " + MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() + " " + getResources().getString(R.string.FindDistanceTab1_string30));
                    }
                }
            });

        }

    }

    /**
     * Re-reads currentHikerPosition on the UI thread instead of using a value captured by the
     * poller. It also points wayPointLists at the application's list, so later searches and sorts
     * work on that same object.
     */
    void getFirstGpsNearestWaypoint(){
        wayPointLists = MyApplicationEarth.wayPointLists;
        System.out.println("FragmentDistanceTab1.getFirstGpsNearestWaypoint() wayPointLists.size:"+wayPointLists.size());
        Position currentposition = MyApplicationEarth.gpsController.getService().currentHikerPosition;
        // The name "Gps" and the fix's latitude, longitude and elevation become what setDistance
        // shows in the my-location block.
        gpxWayPointReference = new GpxWayPoint("Gps", "", "", currentposition.latitude.degrees, currentposition.longitude.degrees, currentposition.elevation);
        getShortest(gpxWayPointReference);
    }

    void setupGotoWaypoint(){
       txtGoToWaypoint.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the simulate link new text with a fresh clickable span, then shows it. Each call
     * replaces the previous span together with the old text.
     */
    void updateSimulateText(String sText){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(sText);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // In waypoint mode this repeats the search from the chosen reference. In GPS mode
                // it makes the last nearest waypoint the new reference and searches from there, so
                // setDistance then shows that waypoint in the my-location block.
                if(waypoint){
                   if(gpxWayPointReference != null){
                    getShortest(gpxWayPointReference);
                   }
                }else {//gps
                   if (gpxWayPointNearest != null) {
                       gpxWayPointReference = gpxWayPointNearest;
                       getShortest(gpxWayPointNearest);
                   }
                }
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
            }
        }, 0, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtSimulate.setMovementMethod(LinkMovementMethod.getInstance());
        ssb.append(ss);
        txtSimulate.setText(ssb);
        txtSimulate.setVisibility(View.VISIBLE);
    }


    /**
     * The go-to link moves the map and dismisses only after this has been called.
     */
    public void setDialogFragment(FindDistanceDialog parent){this.parent = parent;}


    /**
     * Only latitude and longitude go into the start position, so elevation plays no part in the
     * search. With an empty list no task starts and the views keep their text.
     */
    public void getShortest(GpxWayPoint gpxWayPoint){

        Position startPos = new Position();
        startPos.setDegrees(gpxWayPoint.getLatitude(), gpxWayPoint.getLongitude());
        System.out.println("FragmentDistanceTab1.getShortest() wayPointLists.size:"+wayPointLists.size());
        if(wayPointLists.size() > 0) {
            // The counter reset and the swap of mt happen under the same lock the tasks use. An
            // older task that finishes afterwards sees this != mt and is not counted, and the new
            // task's count starts from zero.
            synchronized (syncThreadExecute) {
                syncThreadExecute.reset();
                mt = new MeasuresTask();
                mt.setWaypointLists(startPos,wayPointLists);
            }
            // Each search gets its own thread. Several may run at once, but only the one still
            // held in mt reports a result.
            Thread thread = new Thread(mt);
            thread.start();
        }else{
            System.out.println("FragmentDistanceTab1.getShortest() wayPointLists.size too small expect over 100 was:"+wayPointLists.size());

        }
    }

    /**
     * One nearest-waypoint search over a private copy of the list. SyncThreadExecute.execute reads
     * its result fields after the task finishes.
     */
    class MeasuresTask implements Runnable {
        double shortest;
        Position shortPos = null;
        Position startPos;
        GpxWayPoint gpxWayPoint = null;
        ArrayList<GpxWayPoint> waypointlists;

        public void setWaypointLists(Position startPos, ArrayList<GpxWayPoint> waypointlists){
            this.startPos = startPos;
            // A private copy, so the worker never reorders the shared list.
            this.waypointlists = new ArrayList<>(waypointlists);
            // Also records the start position on the shared counter, and execute captures it
            // together with the result.
            syncThreadExecute.setStartPos(this.startPos);
    }

        @Override
        public void run() {
            Measure m = calculateClosestPoint(startPos);
            if (m != null) {
                shortest = m.getShortestDistance();
                shortPos = m.shortPos;
            }
            // Counted even when calculateClosestPoint returned null, so execute still runs after
            // the current task. A task replaced by a newer search is not counted.
            synchronized (syncThreadExecute) {
                if (this == mt) syncThreadExecute.incCount();
            }
        }

        /**
         * Measure finds the closest entry in the copy and reports it in gpxWayPoint. The copy is
         * then sorted and scanned for the first entry with exactly the same latitude and
         * longitude, whose index becomes shortestposition; if the closest point sorts to third
         * place, the index is 2. Duplicate coordinates resolve to the first match.
         */
        public Measure calculateClosestPoint(Position startPos){
            // This is the fragment's field, shared by every task, and it is reset before the null
            // check so a stale index from an earlier search does not survive.
            shortestposition = 0;
            Globe globe = wwd.getModel().getGlobe();
            Measure measure = new Measure();
            if(startPos == null) return null;
            measure.getShortestWaypointDistance(globe,startPos, waypointlists);
            measure.getShortestDistance();
            gpxWayPoint = measure.gpxWayPoint;
            // This sorts the task's copy. The shared list is sorted the same way on the UI thread
            // before setDistance, so the index found below matches it.
            Collections.sort(waypointlists);
            int k = 0;
            for(int i=0; i < waypointlists.size(); i++){
                GpxWayPoint way = waypointlists.get(i);
                if(way.getLatitude() == gpxWayPoint.getLatitude() && way.getLongitude() == gpxWayPoint.getLongitude()){
                        shortestposition = k;
                        break;
                }
                k++;
            }

            return measure;
        }

    }

    /**
     * Counts finished tasks up to a fixed number. incCount synchronizes on this object, the same
     * monitor that MeasuresTask.run and getShortest lock, so counting, reset and replacing mt do
     * not interleave.
     */
    class SyncThreadExecute {
        int threadCount = 0;
        int count = 0;
        Position startPos = null;

        public SyncThreadExecute(int threadCount) {
            this.threadCount = threadCount;
        }

        public void setStartPos(Position startPos){this.startPos = startPos;}

        public synchronized void incCount() {
            ++count;
            // Equality rather than >=: with threadCount 1, a second count without a reset reaches
            // 2 and does not fire again.
            if (count == threadCount) {
                execute();
            }
        }

        public void reset() {
            count = 0;
        }

        /**
         * Runs on the worker thread inside the lock, so when its fields are read, mt is still the
         * task that was just counted.
         */
        public void execute() {
           // These values are captured now, so the posted runnable shows this task's result even
           // if a newer search replaces mt before it runs.
           final double sh = mt.shortest;
           final Position shortPos = mt.shortPos;
           final GpxWayPoint way = mt.gpxWayPoint;
           final Position start = startPos;

            distanceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The shared list, which wayPointLists and MyApplicationEarth.wayPointLists
                    // point to, is sorted here on the UI thread in the same order as the task's copy.
                    Collections.sort(wayPointLists);
                    // If the fragment has left its activity, the list is still sorted but no view
                    // or resource is touched.
                    if(FragmentDistanceTab1.this.isAdded()) {
                        Position p = new Position();
                        p.setDegrees(way.getLatitude(), way.getLongitude());
                        Angle ang = LatLon.greatCircleAzimuth(start, p);
                        double gc = ang.degrees;
                        int dir;
                        if (gc < 0.0) dir = -1;
                        else if (gc == 0.0) dir = 0;
                        else dir = 1;

                        setDistance(way);
                    }
                }
            });

        }
    }


    /**
     * Must run on the UI thread with the fragment added, because it uses getResources and the
     * views. It fills the three views from the reference and nearest waypoints, passes
     * shortestposition and the shared list to the host activity, and shows the go-to link.
     */
    public void setDistance( GpxWayPoint gpxWayPointNearest){


        this.gpxWayPointNearest = gpxWayPointNearest;
        // Rebuilds the simulate link with this waypoint's name, so in GPS mode the next tap
        // searches from here.
        updateSimulateText(getResources().getString(R.string.FindDistanceTab1_string0) + gpxWayPointNearest.getName());
        String sFindDistanceTab1BodyString1 = getResources().getString(R.string.FindDistanceTab1_string1);
        SpannableString ssFindDistanceTab1BodyString1 = new SpannableString(sFindDistanceTab1BodyString1);
        ssFindDistanceTab1BodyString1.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1BodyString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssFindDistanceTab1BodyString1.setSpan(new AbsoluteSizeSpan(18,true), 0, ssFindDistanceTab1BodyString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssFindDistanceTab1BodyString1.setSpan(new UnderlineSpan(), 0, ssFindDistanceTab1BodyString1.length(), 0);

        //name of the closest waypoint/gps position
        String sFindDistanceTab1BodyString9 = getResources().getString(R.string.FindDistanceTab1_string9);
        SpannableString ssFindDistanceTab1BodyString9 = new SpannableString(sFindDistanceTab1BodyString9);
        ssFindDistanceTab1BodyString9.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1BodyString9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The my-location block describes gpxWayPointReference, which may be the GPS fix or a
        // chosen waypoint.
        String sNWaypoint = gpxWayPointReference.getName();
        SpannableString ssNWay = new SpannableString(sNWaypoint);

        String sFindDistanceTab1BodyString2 = getResources().getString(R.string.FindDistanceTab1_string2);
        SpannableString ssFindDistanceTab1BodyString2 = new SpannableString(sFindDistanceTab1BodyString2);
        ssFindDistanceTab1BodyString2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1BodyString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String sFindDistanceTab1BodyString3 = getResources().getString(R.string.FindDistanceTab1_string3);
        SpannableString ssFindDistanceTab1BodyString3 = new SpannableString(sFindDistanceTab1BodyString3);
        ssFindDistanceTab1BodyString3.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1BodyString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String sFindDistanceTab1BodyString4 = getResources().getString(R.string.FindDistanceTab1_string4);
        SpannableString ssFindDistanceTab1BodyString4 = new SpannableString(sFindDistanceTab1BodyString4);
        ssFindDistanceTab1BodyString4.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1BodyString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String sFindDistanceTab1BodyString5 = getResources().getString(R.string.FindDistanceTab1_string5);  //feet
        SpannableString ssFindDistanceTab1BodyString5 = new SpannableString(sFindDistanceTab1BodyString5);

        String level =getResources().getString(R.string.FindDistanceTab1_string21);
        SpannableString ssLevel = new SpannableString(level);


        SpannableStringBuilder ssbNearestWaypoint = new SpannableStringBuilder();

         ssbNearestWaypoint.append(ssFindDistanceTab1BodyString1);
         ssbNearestWaypoint.append("\n");

        ssbNearestWaypoint.append(ssFindDistanceTab1BodyString9);
        ssbNearestWaypoint.append(ssNWay);
        ssbNearestWaypoint.append("\n");

        ssbNearestWaypoint.append(ssFindDistanceTab1BodyString2);
        // Five decimals followed by a degree sign, so 46.123456 is shown as 46.12346°.
        ssbNearestWaypoint.append(String.format("%4.5f", gpxWayPointReference.getLatitude()));
        ssbNearestWaypoint.append("\u00B0");
        ssbNearestWaypoint.append("\n");

        ssbNearestWaypoint.append(ssFindDistanceTab1BodyString3);
        ssbNearestWaypoint.append(String.format("%4.5f", gpxWayPointReference.getLongitude()));
        ssbNearestWaypoint.append("\u00B0");
        ssbNearestWaypoint.append("\n");

        ssbNearestWaypoint.append(ssFindDistanceTab1BodyString4);
        // Elevation times 3.28, with no decimals, followed by the feet string; 1000 becomes 3280.
        ssbNearestWaypoint.append(String.format("%4.0f", gpxWayPointReference.getElevation()* 3.28));
        ssbNearestWaypoint.append(ssFindDistanceTab1BodyString5);
        ssbNearestWaypoint.append("\n");

        txtMyLocation.setText(ssbNearestWaypoint);
        String sUnit3Decimal = "%3.0f";

        // Splits on crowdistance 160. Above it, the distance is divided by 1609 and printed with
        // string8; at or below it, it is multiplied by 3.28 and printed with the feet string. For
        // 3218 that gives " 2.0", and for exactly 160 it gives "524.8". The waypoint block is
        // built the same way in both branches.
        if (gpxWayPointNearest.crowdistance > 160.0) {
            String sFindDistanceTab1InfoString6 = getResources().getString(R.string.FindDistanceTab1_PCT_string6);
            SpannableString ssFindDistanceTab1InfoString6 = new SpannableString(sFindDistanceTab1InfoString6);
            ssFindDistanceTab1InfoString6.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1InfoString6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssFindDistanceTab1InfoString6.setSpan(new AbsoluteSizeSpan(18,true), 0, ssFindDistanceTab1InfoString6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssFindDistanceTab1InfoString6.setSpan(new UnderlineSpan(), 0, ssFindDistanceTab1InfoString6.length(), 0);

            //closest distance
            String sFindDistanceTab1InfoString7 = getResources().getString(R.string.FindDistanceTab1_string7);
            SpannableString ssFindDistanceTab1InfoString7 = new SpannableString(sFindDistanceTab1InfoString7);
            ssFindDistanceTab1InfoString7.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1InfoString7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sFindDistanceTab1InfoString8 = getResources().getString(R.string.FindDistanceTab1_string8);
            SpannableString ssFindDistanceTab1InfoString8 = new SpannableString(sFindDistanceTab1InfoString8);

            String sFindDistanceTab1BodyHeading2 = getResources().getString(R.string.WaypointDetailDialog_string4);
            SpannableString ssBodyHeading2 = new SpannableString(sFindDistanceTab1BodyHeading2);
            ssBodyHeading2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBodyHeading2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //name of the closest waypoint/gps position
            String sNWaypointTitle = getResources().getString(R.string.FindDistanceTab1_string9);
            SpannableString ssNWayTitle = new SpannableString(sNWaypointTitle);
            ssNWayTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, ssNWayTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sLat = getResources().getString(R.string.FindDistanceTab1_string2);
            SpannableString ssLat = new SpannableString(sLat);
            ssLat.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sLon = getResources().getString(R.string.FindDistanceTab1_string3);
            SpannableString ssLon = new SpannableString(sLon);
            ssLon.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sElev = getResources().getString(R.string.FindDistanceTab1_string4);
            SpannableString ssElev = new SpannableString(sElev);
            ssElev.setSpan(new StyleSpan(Typeface.BOLD), 0, ssElev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sUnit = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString ssUnit = new SpannableString(sUnit);

            String sNWaypointInfo = getResources().getString(R.string.FindDistanceTab1_PCT_string11);
            SpannableString ssNWayInfo = new SpannableString(sNWaypointInfo);
            ssNWayInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, ssNWayInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssNWayInfo.setSpan(new UnderlineSpan(), 0, ssNWayInfo.length(), 0);

            SpannableStringBuilder ssbWaypoint = new SpannableStringBuilder();

            ssbWaypoint.append(ssFindDistanceTab1InfoString6);
            ssbWaypoint.append("\n");
            ssbWaypoint.append(ssNWayTitle);
            ssbWaypoint.append(gpxWayPointNearest.getName());
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssLat);
            ssbWaypoint.append(String.format("%4.5f", gpxWayPointNearest.getLatitude()));
            ssbWaypoint.append("\u00B0");
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssLon);
            ssbWaypoint.append(String.format("%4.5f", gpxWayPointNearest.getLongitude()));
            ssbWaypoint.append("\u00B0");
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssElev);
            ssbWaypoint.append(String.format("%4.0f", gpxWayPointNearest.getElevation()* 3.28));
            ssbWaypoint.append(ssUnit);
            ssbWaypoint.append("\n");
            txtNearestWaypointLocation.setText(ssbWaypoint);

            SpannableStringBuilder ssbDistance = new SpannableStringBuilder();

            String sUnit23Decimal = "%4.1f";

            ssbDistance.append(ssNWayInfo);
            ssbDistance.append("\n");
            ssbDistance.append(ssFindDistanceTab1InfoString7);
            ssbDistance.append(String.format(sUnit23Decimal, gpxWayPointNearest.crowdistance/1609.0)); //convert to miles
            ssbDistance.append(ssFindDistanceTab1InfoString8);
            ssbDistance.append("\n");

            ssbDistance.append(ssBodyHeading2);
            // Heading from crowangle, rounded to a whole number and followed by string21; 45.6
            // prints as " 46".
            ssbDistance.append(String.format(sUnit3Decimal, gpxWayPointNearest.crowangle));
            ssbDistance.append(ssLevel);
            ssbDistance.append("\n");

            txtMyLocationToNearestLocation.setText(ssbDistance);
        }

        // Because of the <= here, exactly one branch runs for any finite distance. A NaN
        // crowdistance matches neither, and the two lower views keep their old text.
        if (gpxWayPointNearest.crowdistance <= 160.0) {
            String sFindDistanceTab1InfoString6 = getResources().getString(R.string.FindDistanceTab1_PCT_string6);
            SpannableString ssFindDistanceTab1InfoString6 = new SpannableString(sFindDistanceTab1InfoString6);
            ssFindDistanceTab1InfoString6.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1InfoString6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssFindDistanceTab1InfoString6.setSpan(new AbsoluteSizeSpan(18,true), 0, ssFindDistanceTab1InfoString6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssFindDistanceTab1InfoString6.setSpan(new UnderlineSpan(), 0, ssFindDistanceTab1InfoString6.length(), 0);

            //closest distance
            String sFindDistanceTab1InfoString7 = getResources().getString(R.string.FindDistanceTab1_string7);
            SpannableString ssFindDistanceTab1InfoString7 = new SpannableString(sFindDistanceTab1InfoString7);
            ssFindDistanceTab1InfoString7.setSpan(new StyleSpan(Typeface.BOLD), 0, ssFindDistanceTab1InfoString7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sFindDistanceTab1InfoString8 = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString ssFindDistanceTab1InfoString8 = new SpannableString(sFindDistanceTab1InfoString8);

            String sFindDistanceTab1BodyHeading2 = getResources().getString(R.string.WaypointDetailDialog_string4);
            SpannableString ssBodyHeading2 = new SpannableString(sFindDistanceTab1BodyHeading2);
            ssBodyHeading2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBodyHeading2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //name of the closest waypoint/gps position
            String sNWaypointTitle = getResources().getString(R.string.FindDistanceTab1_string9);
            SpannableString ssNWayTitle = new SpannableString(sNWaypointTitle);
            ssNWayTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, ssNWayTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sLat = getResources().getString(R.string.FindDistanceTab1_string2);
            SpannableString ssLat = new SpannableString(sLat);
            ssLat.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sLon = getResources().getString(R.string.FindDistanceTab1_string3);
            SpannableString ssLon = new SpannableString(sLon);
            ssLon.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sElev = getResources().getString(R.string.FindDistanceTab1_string4);
            SpannableString ssElev = new SpannableString(sElev);
            ssElev.setSpan(new StyleSpan(Typeface.BOLD), 0, ssElev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sUnit = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString ssUnit = new SpannableString(sUnit);

            String sNWaypointInfo = getResources().getString(R.string.FindDistanceTab1_PCT_string11);
            SpannableString ssNWayInfo = new SpannableString(sNWaypointInfo);
            ssNWayInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, ssNWayInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssNWayInfo.setSpan(new UnderlineSpan(), 0, ssNWayInfo.length(), 0);

            SpannableStringBuilder ssbWaypoint = new SpannableStringBuilder();

            ssbWaypoint.append(ssFindDistanceTab1InfoString6);
            ssbWaypoint.append("\n");
            ssbWaypoint.append(ssNWayTitle);
            ssbWaypoint.append(gpxWayPointNearest.getName());
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssLat);
            ssbWaypoint.append(String.format("%4.5f", gpxWayPointNearest.getLatitude()));
            ssbWaypoint.append("\u00B0");
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssLon);
            ssbWaypoint.append(String.format("%4.5f", gpxWayPointNearest.getLongitude()));
            ssbWaypoint.append("\u00B0");
            ssbWaypoint.append("\n");

            ssbWaypoint.append(ssElev);
            ssbWaypoint.append(String.format("%4.0f", gpxWayPointNearest.getElevation()* 3.28));
            ssbWaypoint.append(ssUnit);
            ssbWaypoint.append("\n");
            txtNearestWaypointLocation.setText(ssbWaypoint);

            SpannableStringBuilder ssbDistance = new SpannableStringBuilder();

            String sUnit23Decimal = "%4.1f";

            ssbDistance.append(ssNWayInfo);
            ssbDistance.append("\n");
            ssbDistance.append(ssFindDistanceTab1InfoString7);
            // Near-range value: a crowdistance of 100 prints as "328.0".
            ssbDistance.append(String.format(sUnit23Decimal, gpxWayPointNearest.crowdistance * 3.28));
            ssbDistance.append(ssFindDistanceTab1InfoString8);
            ssbDistance.append("\n");

            ssbDistance.append(ssBodyHeading2);
            ssbDistance.append(String.format(sUnit3Decimal, gpxWayPointNearest.crowangle));
            ssbDistance.append(ssLevel);
            ssbDistance.append("\n");

            txtMyLocationToNearestLocation.setText(ssbDistance);
        }

        // The host must be MainActivityEarth. It receives the index found in the task's sorted
        // copy together with the shared list.
        MainActivityEarth ma = (MainActivityEarth) activity;
        ma.updateWaypoints(shortestposition, wayPointLists);
        txtGoToWaypoint.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to waypoint mode and relabels the simulate link. No search starts until that link
     * is tapped.
     */
    public void setReferenceWaypoint( GpxWayPoint gpxWayPointReference){
        this.gpxWayPointReference = gpxWayPointReference;
        waypoint = true;
        updateSimulateText("Simulate being at:"+gpxWayPointReference.getName());

    }


    /**
     * Builds a red two-point path from only the waypoints' latitude and longitude, clamped to the
     * ground and following the terrain. LineBuilder adds it to WorldWindowFragment.distanceLayer,
     * and the redraw request then shows it.
     */
    public void showLineOnMap(GpxWayPoint gpxWayPointA, GpxWayPoint gpxWayPointB) {
        ArrayList<Position> pos = new ArrayList<>();

        Position start = new Position();
        start.setDegrees(gpxWayPointA.getLatitude(), gpxWayPointA.getLongitude());
        pos.add(start);

        Position end = new Position();
        end.setDegrees(gpxWayPointB.getLatitude(), gpxWayPointB.getLongitude());
        pos.add(end);

        Path path = new Path();
        path.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
        path.setFollowTerrain(true);
        Color color = Color.red();
        LineBuilder builder = new LineBuilder(wwd, WorldWindowFragment.distanceLayer, path, color);
        builder.addPositions(pos);
        wwd.redraw();
    }


}
