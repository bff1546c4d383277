/*
 * Shows how far the dialog's reference location is from the nearest fire, and gives a link that
 * moves the map to that fire. onCreateView starts checkPositionStatus on a worker thread. That
 * thread polls once a second for a reference position and for FireCloudService to finish loading
 * fires, and it posts each status change to the UI through gpsHandler. When both are ready,
 * getFirstGpsNearestWaypoint builds a reference waypoint and calls getShortest. getShortest runs a
 * MeasuresTask on another thread; SyncThreadExecute then posts the result to setDistance, which
 * fills the three text views and passes the sorted list and nearest index to the host. onAttach
 * and setDialogFragment must run before onCreateView, because the code reads mCallback and parent
 * without null checks.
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
import com.ixmetra.data.Settings;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.maps.utils.LineBuilder;
import com.ixmetra.maps.utils.Measure;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.render.Path;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import ixmetra.MyApplicationEarth;
import ixmetra.controllers.locationController;
import ixmetra.services.FireCloudService;

/**
 * This fragment class is to get reference and measure to nearest waypoint
 *
 */
public class FragmentFireDistanceTab1 extends Fragment {

    /**
     * The host activity, cast in onAttach. onCreateView reads settings through it, and setDistance
     * reports the nearest fire index and list back through it.
     */
    DialogFragmentCallbackInterface mCallback;
    /**
     * Also the host activity, cast in onAttach; the go-to link passes the nearest fire waypoint to
     * it. Its type is the listener declared in FindEarthquakeDistanceDialog, not the one declared
     * in this class.
     */
    FindEarthquakeDistanceDialog.GoToMapPositionListener mCallback2;

    /**
     * First holds waiting or error status text, then the reference location details from
     * setDistance, or the message from showNoFiresInRange.
     */
    TextView txtMyLocation;
    /**
     * Receives the distance and angle block that setDistance builds for the nearest fire.
     */
    TextView txtMyLocationToNearestLocation;
    /**
     * Receives the nearest fire's date, tracking status, name, coordinates, elevation and acreage
     * from setDistance.
     */
    TextView txtNearestWaypointLocation;
    /**
     * The go-to link. It stays hidden until setDistance has a nearest fire to jump to.
     */
    TextView txtGoToWaypoint;

    Activity activity = null;
    /**
     * Copied from mCallback in onCreateView. calculateClosestPoint and the no-fires message read
     * the range limit from it, so it must be set before any search runs.
     */
    Settings settings = null;
    /**
     * Index of the nearest fire in the sorted list. calculateClosestPoint writes it on a worker
     * thread and resets it to 0 at the start of each search; setDistance reads it on the UI
     * thread. It stays 0 when no entry matches.
     */
    int shortestposition = 0;

    /**
     * Set by setDialogFragment. The polling thread, calculateClosestPoint and showLineOnMap
     * dereference it directly; only the go-to click handler checks it for null.
     */
    FindFireDistanceDialog parent; // parent class that called us
    /**
     * The point the search measures from. setDistance prints its name, coordinates and elevation,
     * so it must be non-null by then. The simulate link can replace it with the nearest fire.
     */
    GpxWayPoint gpxWayPointReference; // initial waypoint reference
    /**
     * Assigned at the top of setDistance. The go-to link and the simulate link both act on this
     * value.
     */
    GpxWayPoint gpxWayPointNearest; // closest waypoint to reference

    /**
     * Set to true by setReferenceWaypoint. The simulate link then searches again from the current
     * reference instead of moving the reference onto the nearest fire.
     */
    boolean waypoint = false;
    /**
     * This list is static and shared. getFirstGpsNearestWaypoint replaces it with the service's
     * fire list, and execute replaces it with the sorted copy made in calculateClosestPoint.
     */
    public static ArrayList<GpxWayPoint> wayPointList = new ArrayList<GpxWayPoint>();

    /**
     * Added to the nearest fire's elevation to give the camera altitude. For example, an elevation
     * of 250 gives an altitude of 1250.0.
     */
    double ZOOM_TO_ALTITUDE= 1000.0; //how far above the waypoint to zoom when going to it on the map
    boolean firstTime=true;


    /**
     * Implemented by the host activity and obtained in onAttach.
     */
    public interface DialogFragmentCallbackInterface {
        /**
         * Receives the index of the nearest fire together with the sorted list that the index
         * refers to.
         */
        public void    updateFireWaypoints(int shortestposition, ArrayList<GpxWayPoint> wayPointList);
        public Settings getSettings();
    }

    /**
     * Takes a waypoint, a camera altitude, explicit coordinates and a flag, the same shape as the
     * listener call made by the go-to link.
     */
    public interface GoToMapPositionListener {
        void GoToMapPosition(GpxWayPoint gpxWayPoint, double altitude, double latitude, double longitude, boolean useWaypoint);
    }


    /**
     * Builds the view and the go-to link, then starts the polling thread. The view is returned
     * before any position or fire data is available; everything after that point arrives through
     * posted runnables.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup myViewgroup,
                             Bundle myBundle) {

        // Must come first, because settings is needed later on the worker threads. This throws if
        // onAttach has not assigned mCallback.
        settings = mCallback.getSettings();
        View view = inflater.inflate(R.layout.fragmentfiredistancetab1, myViewgroup, false);

        txtMyLocation= (TextView)view.findViewById(R.id.mylocation_textview);
        txtNearestWaypointLocation= (TextView)view.findViewById(R.id.nearestwaypoint_textview);
        txtMyLocationToNearestLocation= (TextView)view.findViewById(R.id.mylocationtowaypoint_textview);
        txtGoToWaypoint= (TextView)view.findViewById(R.id.goto_waypoint_textview);
        txtGoToWaypoint.setText(getResources().getString(R.string.FindDistanceTab1_string10));

        txtGoToWaypoint= (TextView)view.findViewById(R.id.goto_waypoint_textview);
        // Kept hidden until setDistance has a nearest fire, because the click handler dereferences
        // gpxWayPointNearest.
        txtGoToWaypoint.setVisibility(View.GONE);
        // Without a LinkMovementMethod the TextView does not deliver taps to the ClickableSpan
        // below.
        txtGoToWaypoint.setMovementMethod(LinkMovementMethod.getInstance());
        final String details = getResources().getString(R.string.FindDistanceTab1_string10);

        // The clickable span covers the whole link text, from 0 to details.length().
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //goto waypoint string
        SpannableString str1 = new SpannableString(details);
        //clickable and underlined
        str1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The parent dialog supplies the fire layer and is dismissed after the jump, so
                // nothing happens until setDialogFragment has run.
                if(parent != null) {
                    // Turns the fire layer on before the map moves, so the fire markers are shown
                    // at the destination.
                    parent.fireLocationsLayer.setEnabled(true);
                    // Zero coordinates are passed with the flag set to true, and the nearest fire
                    // waypoint is passed itself.
                    mCallback2.GoToMapPosition(gpxWayPointNearest, gpxWayPointNearest.getElevation()+ZOOM_TO_ALTITUDE, 0.0, 0.0, true);
                    // Closes the dialog once the map has been told where to go.
                    parent.dismiss();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Forces the underline on top of the default link drawing state.
                ds.setUnderlineText(true);
            }
        }, 0, details.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str1);
        txtGoToWaypoint.setText(builder);

        // The waits below sleep for whole seconds, so they run off the UI thread. Every view
        // change they cause is posted back through gpsHandler.
        new Thread(new checkPositionStatus()).start(); //starts a thread that waits for the position and the fires

        return view;
    }

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment. checkPositionStatus relies on that thread being the one that owns the views.
     */
    Handler gpsHandler = new Handler();
    /**
     * Waits for a reference position, then for the fire data, then posts one final runnable that
     * either starts the search or explains which wait failed.
     */
    class checkPositionStatus implements Runnable {

        /**
         * These flags are written on the worker thread before each post and read inside the posted
         * runnables.
         */
        boolean locationFound = false;
        boolean firesLoaded   = false;
        /**
         * Stays true once FireCloudService reports a site error, even if the fires load later in
         * the same wait.
         */
        boolean firesSiteError = false;
        Position pos = null;

        public void run() {
            // Each posted runnable checks isAdded, because the fragment can be detached while this
            // thread is sleeping, and getResources would then fail.
            gpsHandler.post(new Runnable() {
                public void run() {
                    if(isAdded() == false) return;
                    txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string12));
                }
            });

            locationController controller = MyApplicationEarth.gpsController;
            // type 1 means the reference location comes from gps
            if (controller.getReferenceLocationType() == 1) {
                int k = 0;
                // The loop sleeps before each check and stops once k reaches the controller's wait
                // count, so it runs that count plus one times. For example, a count of 30 gives
                // about 31 seconds before giving up.
                while (true) {
                    SystemClock.sleep(1000);
                    // Reads the parent dialog's GPS data from this worker thread; parent must
                    // already be set.
                    if (parent.gpsData.currentHikerPosition != null) {
                        locationFound = true;
                        pos = parent.gpsData.currentHikerPosition;
                        break;
                    }
                    if (k == MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync()) break;
                    k++;
                }
            } else {
                // locationFound is set to true even if getReferencePosition returns null. In that
                // case getFirstGpsNearestWaypoint only loads the fire list and returns without
                // searching.
                locationFound = true;
                pos = MyApplicationEarth.gpsController.getReferencePosition();
            }
            // Posts either a position-found message or a timeout message that includes the wait
            // count.
            gpsHandler.post( new Runnable() {
                public void run() {
                    if(isAdded() == false) return;
                    if(locationFound) {
                        txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string13));
                        txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string16));
                    }
                    if(locationFound == false) {
                        txtMyLocation.setText(
                                getResources().getString(R.string.FindDistanceTab1_string29)
                                        + " "+ MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() + " "
                                        + getResources().getString(R.string.FindDistanceTab1_string30));
                    }
                }
            });
            // Skips the fire wait once the fragment is detached. firesLoaded then stays false, and
            // the final post does nothing because isAdded is false.
            if(isAdded()) {
                //now wait for fires to finish loading from network in background
                int k=0;
                // Uses the same bound as the GPS wait, so the worst case is about twice the wait
                // count plus two seconds in total.
                while (true) {
                    SystemClock.sleep(1000);
                    if(FireCloudService.firesSiteError) firesSiteError = true;
                    // Checked after the error flag in each pass, so a site error seen in the same
                    // second as the load is still recorded.
                    if(FireCloudService.firesLoaded) {
                        firesLoaded = true;
                        break;
                    }
                    if (k == MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync()) {
                        firesLoaded = false;
                        break;
                    }
                    k++;
                }
            }
            // This final post decides between searching and showing a combined failure message.
            gpsHandler.post( new Runnable() {
                public void run() {
                    if (isAdded() && firesLoaded) {
                        txtMyLocation.setText(getResources().getString(R.string.FindDistanceTab1_string17));
                    }
                    // The search runs only when both a position and the fire list are available.
                    if(locationFound && firesLoaded) {
                        getFirstGpsNearestWaypoint(pos);
                    } else if (isAdded()) {
                        // The message is built as the fire part, two spaces, the optional
                        // site-error text, one space, and then the GPS timeout text. For example,
                        // if fires did not load and GPS succeeded, the result is string26, two
                        // spaces, and one space.
                        String gpsStatus = "";
                        if(locationFound == false) gpsStatus = getResources().getString(R.string.FindDistanceTab1_string29)
                                + " "+ MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() + " "
                                + getResources().getString(R.string.FindDistanceTab1_string30);
                        String fireStatus = "";
                        if(firesLoaded == false) {
                            fireStatus = getResources().getString(R.string.FindDistanceTab1_string26);
                        }
                        fireStatus = fireStatus + "  ";
                        if(firesSiteError) fireStatus = fireStatus + getResources().getString(R.string.FindDistanceTab1_string28);
                        fireStatus = fireStatus + " "+gpsStatus;
                        txtMyLocation.setText(fireStatus);
                    }
                }
            });
        }
    }


    /**
     * Loads the service's fire list into the shared static list, wraps the position in a
     * GpxWayPoint named after the controller's location, and searches from it.
     */
    void getFirstGpsNearestWaypoint(Position gpsPosition) {
        // Assigned before the null check, so the shared list points at the service's list even
        // when there is no position. The assignment shares the same list object rather than
        // copying it.
        wayPointList = FireCloudService.firesWayPointList;
        if (gpsPosition == null) return;

        if (gpsPosition != null) {
            locationController controller = MyApplicationEarth.gpsController;
            String referenceName = controller.getLocationName();
            // Builds the waypoint from the position's latitude and longitude in degrees and its
            // elevation, with empty strings for the two middle fields.
            gpxWayPointReference = new GpxWayPoint(referenceName, "", "", gpsPosition.latitude.degrees, gpsPosition.longitude.degrees, gpsPosition.elevation);
            getShortest(gpxWayPointReference);
        }
    }



    /**
     * Reveals the go-to link. setDistance does the same thing at its end.
     */
    void setupGotoWaypoint() {
        txtGoToWaypoint.setVisibility(View.VISIBLE);
    }

    /*
    * builds the clickable simulate text that lets the user set simulation
    * to the nearest waypoint or the current reference waypoint.
    * */
    void updateSimulateText(String myText) {
        // Builds an underlined clickable span over myText. Its click handler searches again,
        // either from the current reference or after the reference has been moved onto the nearest
        // fire.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //simulate string
        SpannableString str1 = new SpannableString(myText);
        str1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // When waypoint is true, the search repeats from the reference set by
                // setReferenceWaypoint. Otherwise the nearest fire becomes the new reference, and
                // setDistance will then print that fire in the reference block.
                if (waypoint) {
                    if (gpxWayPointReference != null) {
                        getShortest(gpxWayPointReference);
                    }
                } else {
                    if (gpxWayPointNearest != null) {
                        gpxWayPointReference = gpxWayPointNearest; //update referencePoint to new sim point
                        getShortest(gpxWayPointNearest);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, myText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str1);
    }

    //shortest calculation
    SyncThreadExecute syncThreadExecute = new SyncThreadExecute(1);
    /**
     * The latest search task. It is replaced under the syncThreadExecute lock, finished tasks
     * compare themselves to it to decide whether they count, and execute reads the result from it.
     */
    MeasuresTask mt;
    /**
     * The counter is reset as the single MeasuresTask replaces the old one. Because threadCount is
     * 1, that task's incCount triggers execute exactly once per call. An empty list starts no task,
     * so nothing on screen changes.
     */
    public void getShortest(GpxWayPoint startgpxWaypoint) {
        // Only latitude and longitude are copied from the waypoint into the start position.
        Position pos = new Position();
        pos.setDegrees(startgpxWaypoint.getLatitude(), startgpxWaypoint.getLongitude());
        if(wayPointList.size() > 0) {
            // Holding this lock makes the reset and the replacement of mt atomic with respect to a
            // finishing task's check in MeasuresTask.run.
            synchronized (syncThreadExecute) {
                syncThreadExecute.reset();
                mt = new MeasuresTask();
                // Also stores the start position in syncThreadExecute. execute later uses it as
                // the origin of the azimuth.
                mt.setWaypointList(pos, wayPointList);
            }
            // Each call starts its own thread. Older threads keep running, but their results are
            // ignored because mt no longer refers to them.
            Thread thread = new Thread(mt);
            thread.start();
        } else {
            System.out.println("WorldWindowFragment.getShortest() wayPointList.size too small expect over 100 was:"+wayPointList.size());
        }
    }


    /*
    * show that there are no fires within the range limit
    * */
    public void showNoFiresInRange(int miles) {
        // The value is placed between two resource strings with no added spaces. For example, 50
        // gives string2, then 50, then string3.
        txtMyLocation.setText(getResources().getString(R.string.FragmentFireDistanceTab1_string2) + miles + getResources().getString(R.string.FragmentFireDistanceTab1_string3));
    }


    /**
     * Like gpsHandler, this posts to the looper of the thread that constructed the fragment. That
     * is how a result computed on a worker thread reaches setDistance.
     */
    Handler distanceHandler = new Handler();

    //runs the result handling once all measure threads have finished
    class SyncThreadExecute {

        /**
         * Number of incCount calls needed before execute runs; the field initialiser passes 1.
         */
        int threadCount = 0;
        int count = 0;
        /**
         * The start of the most recent search, set through MeasuresTask.setWaypointList.
         */
        Position startPos = null;

        public SyncThreadExecute(int threadCount) {
            this.threadCount = threadCount;
        }

        public void setStartPos(Position position) {
            startPos = position;
        }

        /**
         * Uses exact equality. With threadCount set to 1, the first call after a reset takes count
         * to 1 and runs execute; a second call without a reset takes count to 2 and does not.
         */
        public synchronized void incCount() {
            count++;
            if(count == threadCount) {
                execute();
            }
        }

        /**
         * Not synchronized itself; getShortest calls it while holding this object's lock.
         */
        public void reset() {
            count = 0;
        }

        /**
         * Runs on the measuring thread while the lock is held. It captures what it needs and
         * leaves all view work to the posted runnable.
         */
        public void execute() {
            // This reads the task that finished, and the posted runnable uses it even if a newer
            // search replaces mt before it runs.
            double shortest = mt.shortest;
            Position shortPos = mt.shortPos;
            final MeasuresTask task = mt;
            // Captured now, so that a later search calling setStartPos does not change the origin
            // used by this result.
            final Position start = startPos;
            //this is workaround to code run in async thread but processed in UI thread
            distanceHandler.post( new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the measurement ran.
                    if(isAdded() == false) return;
                    //here compute position
                    Position pos = new Position();
                    // A null waypoint means the task found no nearest fire, or had no start
                    // position, so the range message is shown instead.
                    if(task.gpxWayPoint != null) {
                        pos.setDegrees(task.gpxWayPoint.getLatitude(), task.gpxWayPoint.getLongitude());
                        // Swaps the shared list for the task's sorted copy, so that the index
                        // setDistance passes on refers to this list.
                        wayPointList = task.waypointlist;

                        Angle angle = LatLon.greatCircleAzimuth(start, pos);
                        double degree = angle.degrees;

                        if (degree < 0.0) degree = -1;
                        else if(degree == 0) degree = 0.0;
                        else degree = 1.0;

                        // Runs on the handler's thread, so setDistance can safely change views.
                        setDistance(task.gpxWayPoint);
                    } else {
                        // Passes the configured range limit value unchanged to the message.
                        showNoFiresInRange(settings.getRangeLimit());
                    }
                }
            });
        }
    }

    //finds the closest waypoint to the start position in a background thread
    class MeasuresTask implements Runnable {
        Position startPos;
        double shortest;
        /**
         * Starts as the shared list and is replaced by a sorted copy when a nearest fire is found.
         */
        ArrayList<GpxWayPoint> waypointlist;
        Position shortPos = null;
        /**
         * The nearest fire as reported by Measure, or null when none was found.
         */
        GpxWayPoint gpxWayPoint = null;

        /**
         * Must be called before the thread starts; getShortest does this inside the lock.
         */
        public void setWaypointList(Position position, ArrayList<GpxWayPoint> waypointlist) {
            startPos = position;
            this.waypointlist = waypointlist;
            syncThreadExecute.setStartPos(startPos);
        }

        @Override
        public void run() {
            // The returned Measure is null only when the start position is null.
            Measure measure = calculateClosestPoint(startPos);
            if (measure != null) {
                shortest = measure.getShortestDistance();
                shortPos = measure.shortPos;
            }
            // A task replaced by a newer search is not counted.
            synchronized (syncThreadExecute) {
                // Because incCount runs while this lock is held, a newer getShortest call cannot
                // replace mt between the check and the execute.
                if (this == mt) syncThreadExecute.incCount();
            }
        }

        /**
         * Resets shortestposition, asks Measure for the nearest waypoint (bounded by the range
         * limit when that setting is on), then finds the nearest fire's index in a sorted copy of
         * the list.
         */
        public Measure calculateClosestPoint(Position position) {
            shortestposition = 0;
            // The globe comes from the parent dialog's world window and is read on this worker
            // thread.
            Globe globe = parent.wwd.getModel().getGlobe();
            Measure measure = new Measure();
            // Returns before any search when there is no start position, so gpxWayPoint stays null
            // and the range message is shown.
            if (position == null) return null;
            if (!settings.isUseRangeLimit()) {
                measure.getShortestWaypointDistance(globe, position, waypointlist);
            } else {
                // The range limit is multiplied by 1000 before it is passed on. For example, a
                // limit of 50 passes 50000.
                measure.getShortestWaypointDistance(globe, position, waypointlist, settings.getRangeLimit() * 1000);
            }
            measure.getShortestDistance();
            gpxWayPoint = measure.gpxWayPoint;
            if (gpxWayPoint != null) {
                // A sorted copy is used, so the shared list is not reordered here and the recorded
                // index matches the list later passed to updateFireWaypoints.
                ArrayList<GpxWayPoint> sortedList = new ArrayList<GpxWayPoint>(waypointlist);
                // Sorts by GpxWayPoint's natural ordering, which that class defines.
                Collections.sort(sortedList);
                waypointlist = sortedList;
                //remember the list index of the closest waypoint
                for (int i = 0; i < waypointlist.size(); i++) {
                    GpxWayPoint point = waypointlist.get(i);
                    // Uses exact double equality, which works because the sorted copy holds the
                    // same waypoint objects Measure examined.
                    if (point.getLatitude() == gpxWayPoint.getLatitude()
                            && point.getLongitude() == gpxWayPoint.getLongitude()) {
                        shortestposition = i;
                        return measure;
                    }
                }
            }
            return measure;
        }
    }


    /**
     * Stores the nearest fire and rebuilds the reference block. It then picks one of two layouts
     * depending on whether crowdistance is above 160, fills the fire-detail and distance views,
     * reports the index and list to the host, and shows the go-to link.
     */
    public void setDistance(GpxWayPoint wpNearest) {
        gpxWayPointNearest = wpNearest;
        // Builds the simulate link text from string0 followed by the fire's name.
        updateSimulateText( getResources().getString(R.string.FindDistanceTab1_string0) + wpNearest.getName());
        String waypointFirstLineText = getResources().getString(R.string.FragmentFireDistanceTab1_string1);
        SpannableString waypointTopLine = new SpannableString(waypointFirstLineText);
        waypointTopLine.setSpan(new StyleSpan(Typeface.BOLD),0, waypointTopLine.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        waypointTopLine.setSpan(new AbsoluteSizeSpan(18, true), 0, waypointTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        waypointTopLine.setSpan(new UnderlineSpan(), 0, waypointTopLine.length(), 0);

        //waypointname:
        String waypointNameLabel = getResources().getString(R.string.FindDistanceTab1_string9);
        SpannableString waypoinNamelabelS = new SpannableString(waypointNameLabel);
        waypoinNamelabelS.setSpan(new StyleSpan(Typeface.BOLD),0, waypoinNamelabelS.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reads the reference waypoint, which getFirstGpsNearestWaypoint or the simulate link has
        // already set.
        String waypointNameText = gpxWayPointReference.getName();
        SpannableString waypointNameTextS = new SpannableString(waypointNameText);


        String latLabel = getResources().getString(R.string.FindDistanceTab1_string2);
        SpannableString latlabelS = new SpannableString(latLabel);
        latlabelS.setSpan(new StyleSpan(Typeface.BOLD),0, latlabelS.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String lonLabel = getResources().getString(R.string.FindDistanceTab1_string3);
        SpannableString lonlabelS = new SpannableString(lonLabel);
        lonlabelS.setSpan(new StyleSpan(Typeface.BOLD),0, lonlabelS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String elevLabel = getResources().getString(R.string.FindDistanceTab1_string4);
        SpannableString elevlabelS = new SpannableString(elevLabel);
        elevlabelS.setSpan(new StyleSpan(Typeface.BOLD),0, elevlabelS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String feet = getResources().getString(R.string.FindDistanceTab1_string5);
        SpannableString feetS = new SpannableString(feet);

        String degreeStr = getResources().getString(R.string.FindDistanceTab1_string21);
        SpannableString degreeStrS = new SpannableString(degreeStr);

        String trackingStatusLabel=getResources().getString(R.string.FindDistanceTab1_string22);
        SpannableString trackingStatusLabelS = new SpannableString(trackingStatusLabel);
        trackingStatusLabelS.setSpan(new StyleSpan(Typeface.BOLD),0, trackingStatusLabelS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String trackingAcresLabel=getResources().getString(R.string.FindDistanceTab1_string25);
        SpannableString trackingAcresLabelS = new SpannableString(trackingAcresLabel);
        trackingAcresLabelS.setSpan(new StyleSpan(Typeface.BOLD),0, trackingAcresLabelS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String trackingAcresLabel2=getResources().getString(R.string.GpsData_string9);
        SpannableString trackingAcresLabel2S = new SpannableString(trackingAcresLabel2);

        //build string builder
        SpannableStringBuilder slotTitle2Builder = new SpannableStringBuilder();

        slotTitle2Builder.append(waypointTopLine);
        slotTitle2Builder.append("\n");
        slotTitle2Builder.append(waypoinNamelabelS);
        slotTitle2Builder.append(waypointNameTextS);
        slotTitle2Builder.append("\n");
        slotTitle2Builder.append(latlabelS);
        // Five decimal places, so 37.123456 is shown as 37.12346 followed by the degree sign.
        slotTitle2Builder.append(String.format("%4.5f", gpxWayPointReference.getLatitude()));
        slotTitle2Builder.append("\u00b0");
        slotTitle2Builder.append("\n");
        slotTitle2Builder.append(lonlabelS);
        slotTitle2Builder.append(String.format("%4.5f", gpxWayPointReference.getLongitude()));
        slotTitle2Builder.append("\u00b0");
        slotTitle2Builder.append("\n");
        slotTitle2Builder.append(elevlabelS);
        // Elevation is multiplied by 3.28 and printed with no decimals in a width of 4. For
        // example, 100 becomes " 328".
        slotTitle2Builder.append(String.format("%4.0f", gpxWayPointReference.getElevation() * 3.28));
        slotTitle2Builder.append(feetS);
        slotTitle2Builder.append("\n");
        txtMyLocation.setText(slotTitle2Builder);



        // Above 160 the distance is divided by 1609 and labelled with string8. The other branch
        // below multiplies it by 3.28 and labels it with string5.
        if(gpxWayPointNearest.crowdistance > 160) {
            String waypointLabelText = getResources().getString(R.string.FindDistanceTab1_string6);
            SpannableString waypointLabelTextS = new SpannableString(waypointLabelText);
            waypointLabelTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointLabelTextS.setSpan(new AbsoluteSizeSpan(18, true), 0, waypointLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointLabelTextS.setSpan(new UnderlineSpan(), 0, waypointLabelTextS.length(), 0);

            String myDistanceLabel = getResources().getString(R.string.FindDistanceTab1_string7);
            SpannableString myDistanceLabelTextS = new SpannableString(myDistanceLabel);
            myDistanceLabelTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, myDistanceLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String myDistanceText = getResources().getString(R.string.FindDistanceTab1_string8);
            SpannableString myDistanceTextS = new SpannableString(myDistanceText);

            //Angle to Waypoint from home
            String wordString0 = getResources().getString(R.string.WaypointDetailDialog_string4);
            SpannableString wordString0S = new SpannableString(wordString0);
            wordString0S.setSpan(new StyleSpan(Typeface.BOLD), 0, wordString0S.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            String waypointNameLabel1 = getResources().getString(R.string.FindDistanceTab1_string9);
            SpannableString waypoinNamelabel1S = new SpannableString(waypointNameLabel1);
            waypoinNamelabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, waypoinNamelabel1S.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String latLabel1 = getResources().getString(R.string.FindDistanceTab1_string2);
            SpannableString latlabel1S = new SpannableString(latLabel1);
            latlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, latlabel1S.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String lonLabel1 = getResources().getString(R.string.FindDistanceTab1_string3);
            SpannableString lonlabel1S = new SpannableString(lonLabel1);
            lonlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, lonlabel1S.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String elevLabel1 = getResources().getString(R.string.FindDistanceTab1_string4);
            SpannableString elevlabel1S = new SpannableString(elevLabel1);
            elevlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, elevlabel1S.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String feet1 = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString feet1S = new SpannableString(feet1);

            String waypointDistanceLabel = getResources().getString(R.string.FindDistanceTab1_string11);
            SpannableString waypointDistanceLabelS = new SpannableString(waypointDistanceLabel);
            waypointDistanceLabelS.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointDistanceLabelS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointDistanceLabelS.setSpan(new UnderlineSpan(), 0, waypointDistanceLabelS.length(), 0);


            String waypointDateLabel = getResources().getString(R.string.FindDistanceTab1_string15);
            SpannableString waypointDateLabelS = new SpannableString(waypointDateLabel);
            waypointDateLabelS.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointDateLabelS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // SimpleDateFormat without an explicit zone or locale formats the date with the
            // device's defaults.
            String waypointDateText = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(gpxWayPointNearest.getDate());
            SpannableString waypointDateTextS = new SpannableString(waypointDateText);




            //build string builder
            SpannableStringBuilder slotTitle3Builder = new SpannableStringBuilder();
            slotTitle3Builder.append(waypointLabelTextS);
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(waypointDateLabelS);
            slotTitle3Builder.append(waypointDateTextS);
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(trackingStatusLabelS);

            // The tracking status text depends on whether FireCloudService loaded the fires from
            // its cache.
            if(FireCloudService.firesFromCache) {
                String currentTrackingStatus = getResources().getString(R.string.FindDistanceTab1_string24);
                SpannableString currentTrackingStatusS = new SpannableString(currentTrackingStatus);
                slotTitle3Builder.append(currentTrackingStatusS);
            } else {
                String currentTrackingStatus = getResources().getString(R.string.FindDistanceTab1_string23);
                SpannableString currentTrackingStatusS = new SpannableString(currentTrackingStatus);
                slotTitle3Builder.append(currentTrackingStatusS);
            }
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(waypoinNamelabel1S);
            slotTitle3Builder.append(gpxWayPointNearest.getName());
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(latlabelS);
            slotTitle3Builder.append(String.format("%4.5f", gpxWayPointNearest.getLatitude()));
            slotTitle3Builder.append("\u00b0");
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(lonlabelS);
            slotTitle3Builder.append(String.format("%4.5f", gpxWayPointNearest.getLongitude()));
            slotTitle3Builder.append("\u00b0");
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(elevlabelS);
            slotTitle3Builder.append(String.format("%4.0f", gpxWayPointNearest.getElevation() * 3.28));
            slotTitle3Builder.append(feetS);
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(trackingAcresLabelS);
            // The acreage value is placed between the bold acres label and GpsData_string9.
            slotTitle3Builder.append(gpxWayPointNearest.getAcres());
            slotTitle3Builder.append(trackingAcresLabel2S);
            slotTitle3Builder.append("\n");


            //distance from the reference to the nearest fire:
            SpannableStringBuilder slotTitle4Builder = new SpannableStringBuilder();
            slotTitle4Builder.append(waypointDistanceLabelS);
            slotTitle4Builder.append("\n");
            slotTitle4Builder.append(myDistanceLabelTextS);
            // Divided by 1609 with one decimal place. For example, 8045 becomes " 5.0".
            slotTitle4Builder.append(String.format("%4.1f", gpxWayPointNearest.crowdistance / 1609.0));
            slotTitle4Builder.append(myDistanceTextS);
            slotTitle4Builder.append("\n");



            slotTitle4Builder.append(wordString0S);
            // Rounded to a whole number in a width of 3. For example, 45.6 becomes " 46".
            slotTitle4Builder.append(String.format("%3.0f", gpxWayPointNearest.crowangle));
            slotTitle4Builder.append(degreeStrS);
            slotTitle4Builder.append("\n");

            // The fire details and the distance block go to separate text views.
            txtNearestWaypointLocation.setText(slotTitle3Builder);
            txtMyLocationToNearestLocation.setText(slotTitle4Builder);
        }
        // The complement of the branch above, so exactly one of the two layouts is built for any
        // ordinary distance.
        if(gpxWayPointNearest.crowdistance <= 160) {

            String waypointLabelText = getResources().getString(R.string.FindDistanceTab1_string6);
            SpannableString waypointLabelTextS = new SpannableString(waypointLabelText);
            waypointLabelTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointLabelTextS.setSpan(new AbsoluteSizeSpan(18, true), 0, waypointLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointLabelTextS.setSpan(new UnderlineSpan(), 0, waypointLabelTextS.length(), 0);

            String myDistanceLabel = getResources().getString(R.string.FindDistanceTab1_string7);
            SpannableString myDistanceLabelTextS = new SpannableString(myDistanceLabel);
            myDistanceLabelTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, myDistanceLabelTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Uses string5, the same resource as the elevation unit, because this branch shows the
            // distance multiplied by 3.28.
            String myDistanceText = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString myDistanceTextS = new SpannableString(myDistanceText);

            //Angle to Waypoint from home
            String wordString0 = getResources().getString(R.string.WaypointDetailDialog_string4);
            SpannableString wordString0S = new SpannableString(wordString0);
            wordString0S.setSpan(new StyleSpan(Typeface.BOLD), 0, wordString0S.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            String waypointNameLabel1 = getResources().getString(R.string.FindDistanceTab1_string9);
            SpannableString waypoinNamelabel1S = new SpannableString(waypointNameLabel1);
            waypoinNamelabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, waypoinNamelabel1S.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String latLabel1 = getResources().getString(R.string.FindDistanceTab1_string2);
            SpannableString latlabel1S = new SpannableString(latLabel1);
            latlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, latlabel1S.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String lonLabel1 = getResources().getString(R.string.FindDistanceTab1_string3);
            SpannableString lonlabel1S = new SpannableString(lonLabel1);
            lonlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, lonlabel1S.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String elevLabel1 = getResources().getString(R.string.FindDistanceTab1_string4);
            SpannableString elevlabel1S = new SpannableString(elevLabel1);
            elevlabel1S.setSpan(new StyleSpan(Typeface.BOLD),0, elevlabel1S.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String feet1 = getResources().getString(R.string.FindDistanceTab1_string5);
            SpannableString feet1S = new SpannableString(feet1);


            String waypointDistanceLabel = getResources().getString(R.string.FindDistanceTab1_string11);
            SpannableString waypointDistanceLabelS = new SpannableString(waypointDistanceLabel);
            waypointDistanceLabelS.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointDistanceLabelS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            waypointDistanceLabelS.setSpan(new UnderlineSpan(), 0, waypointDistanceLabelS.length(), 0);


            String waypointDateLabel1 = getResources().getString(R.string.FindDistanceTab1_string15);
            SpannableString waypointDateLabel1S = new SpannableString(waypointDateLabel1);
            waypointDateLabel1S.setSpan(new StyleSpan(Typeface.BOLD), 0, waypointDateLabel1S.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String waypointDateText = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(gpxWayPointNearest.getDate());
            SpannableString waypointDateTextS = new SpannableString(waypointDateText);



            SpannableStringBuilder slotTitle3Builder = new SpannableStringBuilder();
            slotTitle3Builder.append(waypointLabelTextS);
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(waypointDateLabel1S);
            slotTitle3Builder.append(waypointDateTextS);
            slotTitle3Builder.append("\n");

            slotTitle3Builder.append(trackingStatusLabelS);

            if(FireCloudService.firesFromCache) {
                String currentTrackingStatus = getResources().getString(R.string.FindDistanceTab1_string24);
                SpannableString currentTrackingStatusS = new SpannableString(currentTrackingStatus);
                slotTitle3Builder.append(currentTrackingStatusS);
            } else {
                String currentTrackingStatus = getResources().getString(R.string.FindDistanceTab1_string23);
                SpannableString currentTrackingStatusS = new SpannableString(currentTrackingStatus);
                slotTitle3Builder.append(currentTrackingStatusS);
            }
            slotTitle3Builder.append("\n");


            slotTitle3Builder.append(waypoinNamelabel1S);
            slotTitle3Builder.append(gpxWayPointNearest.getName());
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(latlabelS);
            slotTitle3Builder.append(String.format("%4.5f", gpxWayPointNearest.getLatitude()));
            slotTitle3Builder.append("\u00b0");
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(lonlabelS);
            slotTitle3Builder.append(String.format("%4.5f", gpxWayPointNearest.getLongitude()));
            slotTitle3Builder.append("\u00b0");
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(elevlabelS);
            slotTitle3Builder.append(String.format("%4.0f", gpxWayPointNearest.getElevation() * 3.28));
            slotTitle3Builder.append(feetS);
            slotTitle3Builder.append("\n");
            slotTitle3Builder.append(trackingAcresLabelS);
            slotTitle3Builder.append(gpxWayPointNearest.getAcres());
            slotTitle3Builder.append(trackingAcresLabel2S);
            slotTitle3Builder.append("\n");



            //distance from the reference to the nearest fire:
            SpannableStringBuilder slotTitle4Builder = new SpannableStringBuilder();
            slotTitle4Builder.append(waypointDistanceLabelS);
            slotTitle4Builder.append("\n");
            slotTitle4Builder.append(myDistanceLabelTextS);
            // Multiplied by 3.28 with one decimal place. For example, 100 becomes "328.0".
            slotTitle4Builder.append(String.format("%4.1f", gpxWayPointNearest.crowdistance * 3.28));
            slotTitle4Builder.append(myDistanceTextS);
            slotTitle4Builder.append("\n");

            slotTitle4Builder.append(wordString0S);
            slotTitle4Builder.append(String.format("%3.0f", gpxWayPointNearest.crowangle));
            slotTitle4Builder.append(degreeStrS);
            slotTitle4Builder.append("\n");

            txtNearestWaypointLocation.setText(slotTitle3Builder);
            txtMyLocationToNearestLocation.setText(slotTitle4Builder);
        }


        // Runs after the views are filled. The index and the shared list both come from the sorted
        // copy made by the same task, so the host receives an index that matches the list.
        mCallback.updateFireWaypoints(shortestposition, wayPointList); //refresh map after we set new markerlist for nearest calculation in laste step
        //reset for goto Waypoint as we have new nearest Waypoint
        txtGoToWaypoint.setVisibility(View.VISIBLE);
    }

    /*
    * Called on setting close waypoint, sets reference location
    * for further simulations.
    * */
    public void setReferenceWaypoint(GpxWayPoint wpReference) {
        // Stores the new reference and sets waypoint, so the simulate link searches from this
        // reference rather than moving it to the nearest fire.
        gpxWayPointReference = wpReference;
        waypoint = true;
        // This text is a literal string followed by the waypoint's name, not a string resource.
        updateSimulateText("Simulate being at:" + wpReference.getName());
    }

    /*
    * draws line from the reference waypoint to the nearest waypoint
    * */
    public void showLineOnMap(GpxWayPoint gpxWayPointReference, GpxWayPoint gpxWayPointNearest) {
        // Builds a two-point path from the reference to the nearest waypoint using only their
        // latitude and longitude.
        ArrayList<Position> polePositions = new ArrayList<Position>();

        //add start
        Position p = new Position();
        p.setDegrees(gpxWayPointReference.getLatitude(), gpxWayPointReference.getLongitude());
        polePositions.add(p);
        //add destination
        Position p2 = new Position();
        p2.setDegrees(gpxWayPointNearest.getLatitude(), gpxWayPointNearest.getLongitude());
        polePositions.add(p2);

        final Path path = new Path();
        // Clamping to the ground and following terrain make the red line lie on the surface
        // between the two points.
        path.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
        path.setFollowTerrain(true);
        Color color = Color.red();

        // LineBuilder receives the parent's world window, its fire layer, the path and the colour,
        // and adds the positions to the path.
        new LineBuilder(parent.wwd, parent.fireLocationsLayer, path, color).addPositions(polePositions);
        // Redraws the window so the new line appears immediately.
        parent.wwd.redraw();
    }

    /*
* set parent so we can access the map and get line on coordinates and also can set layer
* visibility.
* */
    public void setDialogFragment(FindFireDistanceDialog parentFragment) {
        // Must be called before the fragment's view is created, because the polling thread and the
        // searches use parent without checking it.
        this.parent = parentFragment;
    }

    @Override
    public void onAttach(Context activity) {
        // Both callbacks are cast from getActivity() rather than from the context argument. If the
        // second cast fails, mCallback2 has already been set before the ClassCastException is
        // rethrown with a message.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Get the callbacks from the host activity
            mCallback2 = (FindEarthquakeDistanceDialog.GoToMapPositionListener) getActivity();
            mCallback = (DialogFragmentCallbackInterface) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }



}
