/*
 * Finds the earthquake nearest a reference point and shows the result in one tab of an earthquake
 * distance dialog, with links that move the map to the nearest, newest or biggest quake.
 * getFirstGpsNearestWaypoint takes the service's earthquake list, flags which quakes reach the
 * minimum magnitude, and calls getShortest. getShortest starts a MeasuresTask on a new thread.
 * When the newest task finishes, SyncThreadExecute.execute posts a runnable to distanceHandler,
 * which calls setDistance or showNoEarthquakesInRange to fill the text views. setDialogFragment
 * must run before onCreateView, and onAttach before both, because view creation reads the parent's
 * world window and the callback's settings.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.ixmetra.maps.utils.Measure;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ixmetra.controllers.locationController;
import ixmetra.services.EarthquakeCloudService;

public class FragmentEarthquakeDistanceTab1 extends Fragment {

	/**
	 * The attaching context, cast to Activity; the cast throws if the context is not an Activity,
	 * before the callback check below runs.
	 */
	Activity activity = null;
	/**
	 * The host activity seen through the callback interface; onCreateView gets Settings from it,
	 * so it must be set by onAttach first.
	 */
	FragmentFireDistanceTab1.DialogFragmentCallbackInterface mCallback;
	/**
	 * Copied from the parent dialog in onCreateView; the worker thread reads its model's globe to
	 * measure distances.
	 */
	protected WorldWindowGLSurfaceView wwd;
	Settings settings;
	TextView txtMyLocation;
	TextView txtNearestWaypointLocation;
	TextView txtMyLocationToNearestLocation;
	TextView txtGoToWaypoint;
	TextView txtGoToNewestWaypoint;
	TextView txtGoToBiggestWaypoint;
	/**
	 * Static, so every instance shares it; getFirstGpsNearestWaypoint points it at the service's
	 * own list, so magnitude flags and the worker's in-place sort change that same list.
	 */
	public static ArrayList<GpxWayPoint> wayPointList = new ArrayList<GpxWayPoint>();
	/**
	 * Set by setDistance on the main thread before the first link is made visible; the first link
	 * and updateSimulateText read it.
	 */
	GpxWayPoint gpxWayPointNearest;
	/**
	 * Origin of the search and of the first text block; set from a GPS position, by
	 * setReferenceWaypoint, or replaced by the nearest quake when the search text is tapped.
	 */
	GpxWayPoint gpxWayPointReference;
	/**
	 * Written by the worker in calculateClosestPoint and read on the main thread in setDistance,
	 * which hands it to the parent's second tab.
	 */
	int shortestposition = 0;
	boolean earthquakesLoaded = false;
	/**
	 * True only after setReferenceWaypoint; it decides whether a tap on the search text searches
	 * again from the fixed reference or moves on from the nearest quake.
	 */
	boolean waypoint = false;
	/**
	 * Altitude passed when the map is moved; for the nearest quake it is added to a positive
	 * elevation, e.g. elevation 250 gives 100250, elevation 0 or less gives 100000.
	 */
	double ZOOM_TO_ALTITUDE=100000;
	boolean firstTime=true;
	/**
	 * threadCount is 1, so a single incCount call after a reset runs execute.
	 */
	SyncThreadExecute syncThreadExecute=new SyncThreadExecute(1);
	FindEarthquakeDistanceDialog parent;
	Handler distanceHandler=new Handler();
	
	/**
	 * Stores the activity and checks it implements the callback interface; a failed cast is
	 * rethrown with a message naming the context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception...
		try {
			mCallback = (FragmentFireDistanceTab1.DialogFragmentCallbackInterface) this.getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement FragmentDistanceTab1CallbackInterface");
		}

	}

	/**
	 * Inflates the layout and wires the three go-to links, all hidden until a result arrives.
	 * Needs parent set through setDialogFragment, or reading parent.wwd throws a
	 * NullPointerException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		settings = mCallback.getSettings();
		wwd=this.parent.wwd;
		View view = inflater.inflate(R.layout.fragmentearthquakedistancetab1, container, false);

		txtMyLocation = (TextView) view.findViewById(R.id.mylocation_textview);
		txtNearestWaypointLocation = (TextView) view.findViewById(R.id.nearestwaypoint_textview);
		txtMyLocationToNearestLocation = (TextView) view.findViewById(R.id.mylocationtowaypoint_textview);
		txtGoToWaypoint = (TextView) view.findViewById(R.id.goto_waypoint_textview);
		txtGoToWaypoint.setVisibility(View.GONE);
		
		// LinkMovementMethod is what passes taps to a ClickableSpan; without it the span's onClick
		// never fires.
		txtGoToWaypoint.setMovementMethod(LinkMovementMethod.getInstance());
		
		String strLabel = getResources().getString(R.string.FindEarthquakeDistanceTab1_string10);
		SpannableStringBuilder stringLabelBuilder = new SpannableStringBuilder();
		SpannableString SpanLabel = new SpannableString(strLabel);
	
		// Turns on the parent's earthquake layer, moves the map to the nearest quake and closes
		// the dialog; gpxWayPointNearest is set by setDistance before this link becomes visible.
		ClickableSpan clickSpanSave = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			    if (parent != null) {
			    	parent.earthquakeLocationsLayer.setEnabled(true);
			    	double altitdue = (gpxWayPointNearest.getElevation()<=0 ? ZOOM_TO_ALTITUDE : gpxWayPointNearest.getElevation()+ZOOM_TO_ALTITUDE);
			    	// Passes the waypoint object with zero coordinates and true, while the newest
			    	// and biggest links pass null with explicit coordinates and false.
			    	parent.mCallback.GoToMapPosition(gpxWayPointNearest, altitdue, 0,0, true);
			    	parent.dismiss();
			    }
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};
		// The span covers the whole label, so the entire text is the tap target.
		SpanLabel.setSpan(clickSpanSave, 0, strLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringLabelBuilder.append(SpanLabel);
		txtGoToWaypoint.setText(stringLabelBuilder);
		
		
		txtGoToNewestWaypoint = (TextView) view.findViewById(R.id.goto_newest_waypoint_textview);
		txtGoToNewestWaypoint.setVisibility(View.GONE);
		txtGoToNewestWaypoint.setMovementMethod(LinkMovementMethod.getInstance());
		
		strLabel = getResources().getString(R.string.FindEarthquakeDistanceTab1_string36);
		 // New builder and spannable for the second link, so the first link's text keeps its own
		 // span.
		 stringLabelBuilder = new SpannableStringBuilder();
		 SpanLabel = new SpannableString(strLabel);
	
		ClickableSpan clickSpanSaveNewest = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			    if (parent != null) {
			    	parent.earthquakeLocationsLayer.setEnabled(true);
			    	// The coordinates are read from the service's static fields at tap time, not
			    	// when the view is created.
			    	double latitude = EarthquakeCloudService.latestMyIconsEq.latitude;
			    	double longitude = EarthquakeCloudService.latestMyIconsEq.longitude;
			    	
			    	parent.mCallback.GoToMapPosition(null, ZOOM_TO_ALTITUDE, latitude,longitude, false);
			    	parent.dismiss();
			    }
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};
		SpanLabel.setSpan(clickSpanSaveNewest, 0, strLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringLabelBuilder.append(SpanLabel);
		txtGoToNewestWaypoint.setText(stringLabelBuilder);
		
		txtGoToBiggestWaypoint = (TextView) view.findViewById(R.id.goto_biggest_waypoint_textview);
		txtGoToBiggestWaypoint.setVisibility(View.GONE);
		txtGoToBiggestWaypoint.setMovementMethod(LinkMovementMethod.getInstance());
		
		strLabel = getResources().getString(R.string.FindEarthquakeDistanceTab1_string37);
		 stringLabelBuilder = new SpannableStringBuilder();
		 SpanLabel = new SpannableString(strLabel);

		ClickableSpan clickSpanSaveBiggest = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (parent != null) {
					parent.earthquakeLocationsLayer.setEnabled(true);
					// Read at tap time from the service's static fields, like the newest link.
					double latitude = EarthquakeCloudService.biggestLat;
					double longitude = EarthquakeCloudService.biggestLng;

					parent.mCallback.GoToMapPosition(null, ZOOM_TO_ALTITUDE, latitude, longitude, false);
					parent.dismiss();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};
		SpanLabel.setSpan(clickSpanSaveBiggest, 0, strLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringLabelBuilder.append(SpanLabel);
		txtGoToBiggestWaypoint.setText(stringLabelBuilder);

		return view;

	}

	// apply magnitude criteria filter to list of earthquakes , then return true if at least one of them meets filter
private boolean applyMagnitudeFilter(double eqMin) {
	// Sets each quake's flag by comparing its magnitude with eqMin inclusively, and returns
	// whether any quake passed. Quakes with a null magnitude are skipped and keep their old flag.
	// Example with eqMin 3.0 and magnitudes 2.5, null, 4.1: flags become false, unchanged, true,
	// and the method returns true. An empty list returns false.
	int size=wayPointList.size();
	boolean earthquakeMeetsCriteria=false; 
	for(int i=0;i<size;i++){
		if(wayPointList.get(i).getEarthquakeMagnitude()!=null){
		if(wayPointList.get(i).getEarthquakeMagnitude().doubleValue()>=eqMin){
			earthquakeMeetsCriteria=true;
			wayPointList.get(i).setMeetsMagnitudeCriteria(true);
		}else{wayPointList.get(i).setMeetsMagnitudeCriteria(false);}
		}
		
	}
	return earthquakeMeetsCriteria;
}

	/**
	 * Returns false only when no quake reaches the service's minimum magnitude, and then starts no
	 * search. A null position returns true without searching. Otherwise the search is started
	 * asynchronously and true is returned before any result exists.
	 */
	public boolean getFirstGpsNearestWaypoint(Position p) {
		
		
		// Takes the service's list object itself, so later sorting here also reorders the
		// service's list.
		wayPointList=EarthquakeCloudService.earthquakesWayPointList;
		
		if (p != null) {

			// Builds the reference point from p's latitude and longitude in degrees, using the
			// location controller's name as its place, which setDistance shows as the origin.
			gpxWayPointReference = new GpxWayPoint(String.valueOf(0), locationController.getLocationName(), "",
					p.latitude.degrees, p.longitude.degrees, 0, 0, 0, "");
			boolean folderMeetsCrietria=applyMagnitudeFilter(EarthquakeCloudService.eqMin);
			
			if(!folderMeetsCrietria){return false;}
			
			// Only starts the worker; the text views change later, on the handler's thread.
			getShortest(gpxWayPointReference);
		}
		
		return true;
	}

	/**
	 * Shows all three links without computing a result.
	 */
	void setupGotoWaypoint() {
		txtGoToWaypoint.setVisibility(View.VISIBLE);
		txtGoToNewestWaypoint.setVisibility(View.VISIBLE);
		txtGoToBiggestWaypoint.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a span whose tap starts a new search. With a fixed reference waypoint it searches
	 * again from that waypoint. Otherwise the nearest quake becomes the new reference and the
	 * search moves on from there.
	 */
	void updateSimulateText(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString stString = new SpannableString(text);
		ClickableSpan clickSpanNewDistance = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				if (waypoint) {
					if (gpxWayPointReference != null) {
						getShortest(gpxWayPointReference);
					}
				} else {

					if (gpxWayPointNearest != null) {

						// Assigned before the search so that setDistance later shows the former
						// nearest quake as the origin.
						gpxWayPointReference = gpxWayPointNearest;
						getShortest(gpxWayPointNearest);
					}
				}

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};
		stString.setSpan(clickSpanNewDistance, 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(stString);

	}

	/**
	 * The newest task; it is replaced under the syncThreadExecute lock, and a finishing task
	 * reports only if it is still this one.
	 */
	MeasuresTask mt;
	/**
	 * Converts the waypoint to a Position, resets the counter and installs a new task under one
	 * lock, then starts a fresh thread. With an empty list it only prints a message, so the text
	 * views keep their previous content.
	 */
	public void getShortest(GpxWayPoint gpxWayPoint) {
				
		
		Position p1=new Position();
		p1.setDegrees(gpxWayPoint.getLatitude(), gpxWayPoint.getLongitude());
		
		if(wayPointList.size()>0){
			// The count must go back to zero as the new task replaces the old one. Otherwise the
			// next incCount would pass threadCount and execute would not run.
			synchronized (syncThreadExecute) {
				syncThreadExecute.reset();
				mt = new  MeasuresTask();
				mt.setWaypointList(p1, wayPointList);
			}
			
			 // Each call starts its own thread; older threads keep running, but their results are
			 // dropped by the mt check in run.
			 Thread t = new Thread(mt);
			 t.start();
			 
		}else {
			System.out.println("FragmentEarthquakeDistanceTab1.getShortest() wayPointList.size too small expect over 100 was:"+wayPointList.size());
		}
		
	}
	
	/**
	 * Counter that runs execute once threadCount incCount calls have arrived. incCount is
	 * synchronized on this object, and reset relies on its caller holding the same lock, as
	 * getShortest does.
	 */
	class SyncThreadExecute{
	int threadCount=0;
	int count=0;
	/**
	 * Start of the current search, set by MeasuresTask.setWaypointList; execute uses it as the
	 * origin of the azimuth.
	 */
	Position startPos=null;
	
	public SyncThreadExecute(int threadCount){
		this.threadCount=threadCount;	
	}
	
	public void setStartPos(Position startPos){
		this.startPos=startPos;
	}
	
	/**
	 * Runs on the worker thread and calls execute while still holding the lock. The test is
	 * equality, so with threadCount 1 the first call after a reset executes and a second call
	 * (count 2) does nothing.
	 */
	public synchronized void incCount(){
		count++;
		if(count==threadCount){
			execute();
		}
	}
	
	public void reset(){
		count=0;
	}
	
	/**
	 * Runs on the worker thread. It only copies the results and posts the view updates to
	 * distanceHandler, whose Looper is the one of the thread that constructed this fragment.
	 * Results are captured now, so a newer search does not change what is shown.
	 */
	public void execute(){
	
		// mt is the task that just called incCount, because run counts only when this == mt inside
		// the same lock.
		final double shortest=mt.shortest;
		final Position shortPos=mt.shortPos;
		final GpxWayPoint way = mt.gpxWayPoint;
		final Position start = startPos;
		
		 distanceHandler.post(new Runnable() {
				
				@Override
				public void run() {
				
					// The result can arrive after the fragment is detached, and getResources on a
					// detached fragment throws, so nothing is updated then.
					if(isAdded()){
						if(way!=null){
							Position pos = new Position();
							pos.setDegrees(way.getLatitude(), way.getLongitude());
							// Great-circle azimuth from the search start to the quake.
							Angle a = LatLon.greatCircleAzimuth(start,pos);
							double angle=a.degrees;
							// Sign of the azimuth: -45 degrees gives -1, 0 gives 0, 30 gives 1.
							int crowAngleDir= (angle < 0 ? -1 : (angle== 0 ? 0 :  1));
							
							
							setDistance(way);

						}else{
							// A null waypoint means nothing was found, with or without the range
							// limit, or the start position was null.
							showNoEarthquakesInRange(settings.getRangeLimit());
						}
					}
					
				}
			});
			
		
	}
	}

	/**
	 * Measures from one start position on a worker thread and keeps the inputs and results that
	 * execute reads afterwards.
	 */
	class MeasuresTask implements Runnable {
		Position startPos;
		ArrayList<GpxWayPoint> waypointlist;
		/**
		 * Stays 0 when calculateClosestPoint returns null.
		 */
		double shortest;
		Position shortPos=null;
		GpxWayPoint gpxWayPoint=null;

		public void setWaypointList(Position startPos, ArrayList<GpxWayPoint> waypointlist) {
			this.startPos=startPos;
			this.waypointlist=waypointlist;
			syncThreadExecute.setStartPos(startPos);
		}

		@Override
		public void run() {
			// Returns null only when startPos is null; the search result itself is read from the
			// task's gpxWayPoint field.
			Measure m1=calculateClosestPoint(startPos);
			if(m1!=null){
			shortest=m1.getShortestDistance();
			shortPos=m1.shortPos;
			}
			// Called even when no point was measured. The UI therefore always gets either a
			// distance or the no-earthquakes-in-range message. A task replaced by a newer search
			// is not counted.
			synchronized (syncThreadExecute) {
				if (this == mt) syncThreadExecute.incCount();
			}
		}

		/**
		 * Resets the shared index, asks Measure for the nearest waypoint, and with a range limit
		 * passes the setting multiplied by 1000, e.g. 50 becomes 50000. When a quake is found,
		 * sorts the list and stores the index of that quake in shortestposition. A null position
		 * returns null before the globe is used for anything.
		 */
		public Measure calculateClosestPoint(Position pos) {

			shortestposition = 0;
			Globe globe = wwd.getModel().getGlobe();
			Measure m = new Measure();
			if (pos == null) {
				return null;
			}
			if (!settings.isUseRangeLimit()) {
				m.getShortestWaypointDistance(globe, pos, waypointlist);
			} else {
				m.getShortestWaypointDistance(globe, pos, waypointlist, (settings.getRangeLimit() * 1000));
			}
			m.getShortestDistance();

			// Null when no waypoint was found; shortestposition then stays 0.
			gpxWayPoint = m.gpxWayPoint;
			if (gpxWayPoint != null) {
				// Sorts in place on the worker thread before the index is taken, so
				// shortestposition refers to the sorted order. The list is the same object as
				// EarthquakeCloudService.earthquakesWayPointList, so the service's list is
				// reordered too.
				Collections.sort(waypointlist);
				int i = 0;
				for (i = 0; i < waypointlist.size(); i++) {
					GpxWayPoint w1 = waypointlist.get(i);
					
					// Matches by exact equality of latitude and longitude, so with two quakes at
					// identical coordinates the first one in sorted order gives the index.
					if (w1.getLatitude() == gpxWayPoint.getLatitude()) {
						if (w1.getLongitude() == gpxWayPoint.getLongitude()) {

							shortestposition = i;
							
							// The list was sorted above, so i is an index into the sorted order.
							
							
							break;
						}
					}
				}

			} else {
				System.out.println("FragmentEarthquakeDistanceTab1.calculateClosestPoint() gpxWayPoint is null");
			}

			return m;

		}

	};

		/**
		 * Writes only the first text view; the quake details and distance views keep whatever they
		 * showed before. With rangeLimit 50 the text is string38, then 50, then string39.
		 */
		public void showNoEarthquakesInRange(int rangeLimit) {
			String str= getResources().getString(R.string.FindEarthquakeDistanceTab1_string38)+rangeLimit+getResources().getString(R.string.FindEarthquakeDistanceTab1_string39);
			txtMyLocation.setText(str);
			
		}
		
	/**
	 * Runs on the main thread through distanceHandler. Fills three views: the reference location,
	 * the quake details and the distance with heading. Exactly one of the two branches below runs:
	 * past 160 the distance is in miles, otherwise in feet. Finally it hands the list and the
	 * nearest index to the parent's second tab and shows the links. gpxWayPointReference must be
	 * non-null.
	 */
	public void setDistance(GpxWayPoint w1) {

		

		gpxWayPointNearest = w1;
	
		// Builds the search text from the quake's place; a later tap on it searches from here.
		updateSimulateText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string0) + w1.getPlace());
		String str = getResources().getString(R.string.FindEarthquakeDistanceTab1_string1);
		SpannableString ssb = new SpannableString(str);
		// Header style: bold, 18 density-independent pixels, underlined.
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan( new UnderlineSpan(), 0, ssb.length(), 0);

		String origin = getResources().getString(R.string.FindEarthquakeDistanceTab1_string26);
		SpannableString originssb = new SpannableString(origin);
		originssb.setSpan(new StyleSpan(Typeface.BOLD), 0, originssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String name = gpxWayPointReference.getPlace();
		SpannableString namessb = new SpannableString(name);
		
		String latitude = getResources().getString(R.string.FindEarthquakeDistanceTab1_string2);
		SpannableString latitudessb = new SpannableString(latitude);
		latitudessb.setSpan(new StyleSpan(Typeface.BOLD), 0, latitudessb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String longitude = getResources().getString(R.string.FindEarthquakeDistanceTab1_string3);
		SpannableString longitudessb = new SpannableString(longitude);
		longitudessb.setSpan(new StyleSpan(Typeface.BOLD), 0, longitudessb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String elevation = getResources().getString(R.string.FindEarthquakeDistanceTab1_string4);
		SpannableString elevationssb = new SpannableString(elevation);
		elevationssb.setSpan(new StyleSpan(Typeface.BOLD), 0, elevationssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String degree = getResources().getString(R.string.FindEarthquakeDistanceTab1_string5);
		SpannableString degreessb = new SpannableString(degree);
		
		String nearestWayPointAngleDirection = getResources().getString(R.string.FindEarthquakeDistanceTab1_string21);
		SpannableString nearestWayPointAngleDirssb = new SpannableString(nearestWayPointAngleDirection);
		
		String noteHeading = getResources().getString(R.string.FindEarthquakeDistanceTab1_string22);
		SpannableString noteHeadingssb = new SpannableString(noteHeading);
		noteHeadingssb.setSpan(new StyleSpan(Typeface.BOLD), 0, noteHeadingssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String mHeading = getResources().getString(R.string.FindEarthquakeDistanceTab1_string25);
		SpannableString mHeadingssb = new SpannableString(mHeading);
		mHeadingssb.setSpan(new StyleSpan(Typeface.BOLD), 0, mHeadingssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String dHeading = getResources().getString(R.string.FindEarthquakeDistanceTab1_string29);
		SpannableString dHeadingssb = new SpannableString(dHeading);
		dHeadingssb.setSpan(new StyleSpan(Typeface.BOLD), 0, dHeadingssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder nearestLocationSSB = new SpannableStringBuilder();
		nearestLocationSSB.append(ssb);
		nearestLocationSSB.append("\n");
		nearestLocationSSB.append(originssb);
		nearestLocationSSB.append(namessb);
		nearestLocationSSB.append("\n");
		nearestLocationSSB.append(latitudessb);
		// Five decimal places, e.g. 37.7749 prints as 37.77490.
		nearestLocationSSB.append(String.format("%4.5f", gpxWayPointReference.getLatitude()));
		nearestLocationSSB.append("\u00B0");
		nearestLocationSSB.append("\n");	
		nearestLocationSSB.append(longitudessb);
		nearestLocationSSB.append(String.format("%4.5f", gpxWayPointReference.getLongitude()));
		nearestLocationSSB.append("\u00B0");
		nearestLocationSSB.append("\n");
		nearestLocationSSB.append(elevationssb);
		// Elevation multiplied by 3.28 and rounded to whole units, e.g. 100 prints as 328.
		nearestLocationSSB.append(String.format("%4.0f", (gpxWayPointReference.getElevation()*3.28)));
		nearestLocationSSB.append(degreessb);
		nearestLocationSSB.append("\n");
		txtMyLocation.setText(nearestLocationSSB);
		
		if(gpxWayPointNearest.crowdistance>160){// distance shown in miles beyond about a tenth of a mile

		str = getResources().getString(R.string.FindEarthquakeDistanceTab1_string6);
		ssb = new SpannableString(str);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan( new UnderlineSpan(), 0, ssb.length(), 0);
		
		
		String distance = getResources().getString(R.string.FindEarthquakeDistanceTab1_string7);
		SpannableString distancessb = new SpannableString(distance);
		distancessb.setSpan(new StyleSpan(Typeface.BOLD), 0, distancessb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String miles = getResources().getString(R.string.FindEarthquakeDistanceTab1_string8);
		SpannableString milesssb = new SpannableString(miles);
		
		String heading = getResources().getString(R.string.WaypointDetailDialog_string4);
		SpannableString headingssb = new SpannableString(heading);
		headingssb.setSpan(new StyleSpan(Typeface.BOLD), 0, headingssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String degrees = getResources().getString(R.string.FindEarthquakeDistanceTab1_string21);
		SpannableString degreesssb = new SpannableString(degrees);
		
		String origin1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string26);
		SpannableString origin1ssb = new SpannableString(origin1);
		origin1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, origin1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		String name1 = latitude = getResources().getString(R.string.FindEarthquakeDistanceTab1_string2);
		SpannableString name1ssb = new SpannableString(name1);
		name1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, name1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String latitude1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string2);
		SpannableString latitude1ssb = new SpannableString(latitude1);
		latitude1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, latitude1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String longitude1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string3);
		SpannableString logitude1ssb = new SpannableString(longitude1);
		logitude1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, logitude1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String elevation1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string4);
		SpannableString elevation1ssb = new SpannableString(elevation1);
		elevation1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, elevation1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String feet1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string5);
		SpannableString feet1ssb = new SpannableString(feet1);
		
		
		String to = getResources().getString(R.string.FindEarthquakeDistanceTab1_string11);
		SpannableString toSSB = new SpannableString(to);
		toSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, toSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		toSSB.setSpan( new UnderlineSpan(), 0, toSSB.length(), 0);
		
		String eqDate = getResources().getString(R.string.FindEarthquakeDistanceTab1_string15);
		SpannableString eqDateSSB = new SpannableString(eqDate);
		eqDateSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, eqDateSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder toLocationSSB = new SpannableStringBuilder();
		
		SpannableStringBuilder csLocationSSB = new SpannableStringBuilder();
		csLocationSSB.append(ssb);
		csLocationSSB.append("\n");
		csLocationSSB.append(eqDateSSB);
		// Month/day/year with 24-hour time, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    	Date date=w1.getDate();
    	String fileWriteTimeStamp = sdf.format(date);
		csLocationSSB.append(fileWriteTimeStamp);
		csLocationSSB.append("\n");
		csLocationSSB.append(noteHeadingssb);
		String noteString = getResources().getString(R.string.FindEarthquakeDistanceTab1_string23);
		SpannableString noteSSB = new SpannableString(noteString);
		csLocationSSB.append(noteSSB);
		csLocationSSB.append("\n");
		csLocationSSB.append(origin1ssb);
		csLocationSSB.append(w1.getPlace());
		csLocationSSB.append("\n");
		csLocationSSB.append(latitude1ssb);
		csLocationSSB.append(String.format("%4.5f", this.gpxWayPointNearest.getLatitude()));
		csLocationSSB.append("\u00B0");
		csLocationSSB.append("\n");	
		csLocationSSB.append(logitude1ssb);
		csLocationSSB.append(String.format("%4.5f", this.gpxWayPointNearest.getLongitude()));
		csLocationSSB.append("\u00B0");
		csLocationSSB.append("\n");
		csLocationSSB.append(elevation1ssb);
		csLocationSSB.append(String.format("%4.0f", (this.gpxWayPointNearest.getElevation()*3.28)));
		csLocationSSB.append(degreessb);
		csLocationSSB.append("\n");	
		csLocationSSB.append(mHeadingssb);
		// String.valueOf prints "null" when the magnitude is null.
		String m=String.valueOf(this.gpxWayPointNearest.getEarthquakeMagnitude());
		csLocationSSB.append(m);
		
		csLocationSSB.append("\n");
		csLocationSSB.append(dHeadingssb);
		// Depth multiplied by 0.621 with two decimals, e.g. 10 prints as 6.21, followed by the
		// miles label.
		String dep=String.format("%3.2f", (this.gpxWayPointNearest.getEarthquakeDepth()*0.621));
		csLocationSSB.append(dep);
		
		csLocationSSB.append(milesssb);
		csLocationSSB.append("\n");
		txtNearestWaypointLocation.setText(csLocationSSB);
		
		toLocationSSB.append(toSSB);
		toLocationSSB.append("\n");
		toLocationSSB.append(distancessb);
		
		// miles
		toLocationSSB.append(String.format("%5.1f", (this.gpxWayPointNearest.crowdistance / 1609)));
		toLocationSSB.append(milesssb);
		
		toLocationSSB.append("\n");
		toLocationSSB.append(headingssb);
		// Heading rounded to whole degrees at width 3, e.g. 87.6 prints as " 88".
		toLocationSSB.append(String.format("%3.0f", this.gpxWayPointNearest.crowangle));
		toLocationSSB.append(degreesssb);
		toLocationSSB.append("\n");
		txtMyLocationToNearestLocation.setText(toLocationSSB);
		
		}
		
		// Same three blocks as the branch above, except that the distance line is in feet.
		if(gpxWayPointNearest.crowdistance<=160){

			str = getResources().getString(R.string.FindEarthquakeDistanceTab1_string6);
			ssb = new SpannableString(str);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan( new UnderlineSpan(), 0, ssb.length(), 0);
			
			
			String distance = getResources().getString(R.string.FindEarthquakeDistanceTab1_string7);
			SpannableString distancessb = new SpannableString(distance);
			distancessb.setSpan(new StyleSpan(Typeface.BOLD), 0, distancessb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String feet = getResources().getString(R.string.FindEarthquakeDistanceTab1_string5);
			SpannableString feetssb = new SpannableString(feet);
			
			String heading = getResources().getString(R.string.WaypointDetailDialog_string4);
			SpannableString headingssb = new SpannableString(heading);
			headingssb.setSpan(new StyleSpan(Typeface.BOLD), 0, headingssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String degrees = getResources().getString(R.string.FindEarthquakeDistanceTab1_string21);
			SpannableString degreesssb = new SpannableString(degrees);
			
			String origin1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string26);
			SpannableString origin1ssb = new SpannableString(origin1);
			origin1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, origin1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			String name1 = latitude = getResources().getString(R.string.FindEarthquakeDistanceTab1_string2);
			SpannableString name1ssb = new SpannableString(name1);
			name1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, name1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String latitude1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string2);
			SpannableString latitude1ssb = new SpannableString(latitude1);
			latitude1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, latitude1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String longitude1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string3);
			SpannableString logitude1ssb = new SpannableString(longitude1);
			logitude1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, logitude1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String elevation1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string4);
			SpannableString elevation1ssb = new SpannableString(elevation1);
			elevation1ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, elevation1ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			String feet1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string5);
			SpannableString feet1ssb = new SpannableString(feet1);
			
			
			String to = getResources().getString(R.string.FindEarthquakeDistanceTab1_string11);
			SpannableString toSSB = new SpannableString(to);
			toSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, toSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toSSB.setSpan( new UnderlineSpan(), 0, toSSB.length(), 0);
			
			String eqDate = getResources().getString(R.string.FindEarthquakeDistanceTab1_string15);
			SpannableString eqDateSSB = new SpannableString(eqDate);
			eqDateSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, eqDateSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder toLocationSSB = new SpannableStringBuilder();
			
			SpannableStringBuilder csLocationSSB = new SpannableStringBuilder();
			csLocationSSB.append(ssb);
			csLocationSSB.append("\n");
			csLocationSSB.append(eqDateSSB);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	    	Date date=w1.getDate();
	    	String fileWriteTimeStamp = sdf.format(date);
			csLocationSSB.append(fileWriteTimeStamp);
			csLocationSSB.append("\n");
			csLocationSSB.append(noteHeadingssb);
			String noteString = getResources().getString(R.string.FindEarthquakeDistanceTab1_string23);
			SpannableString noteSSB = new SpannableString(noteString);
			csLocationSSB.append(noteSSB);
			csLocationSSB.append("\n");
			csLocationSSB.append(origin1ssb);
			csLocationSSB.append(w1.getPlace());
			csLocationSSB.append("\n");
			csLocationSSB.append(latitude1ssb);
			csLocationSSB.append(String.format("%4.5f", this.gpxWayPointNearest.getLatitude()));
			csLocationSSB.append("\u00B0");
			csLocationSSB.append("\n");	
			csLocationSSB.append(logitude1ssb);
			csLocationSSB.append(String.format("%4.5f", this.gpxWayPointNearest.getLongitude()));
			csLocationSSB.append("\u00B0");
			csLocationSSB.append("\n");
			csLocationSSB.append(elevation1ssb);
			csLocationSSB.append(String.format("%4.0f", (this.gpxWayPointNearest.getElevation()*3.28)));
			csLocationSSB.append(degreessb);
			csLocationSSB.append("\n");	
			csLocationSSB.append(mHeadingssb);
			String m=String.valueOf(this.gpxWayPointNearest.getEarthquakeMagnitude());
			csLocationSSB.append(m);
			csLocationSSB.append("\n");
			csLocationSSB.append(dHeadingssb);
			String dep=String.format("%3.2f", (this.gpxWayPointNearest.getEarthquakeDepth()*0.621));
			csLocationSSB.append(dep);
			
			csLocationSSB.append(getResources().getString(R.string.FindEarthquakeDistanceTab1_string8));
			csLocationSSB.append("\n");
			txtNearestWaypointLocation.setText(csLocationSSB);
			
			toLocationSSB.append(toSSB);
			toLocationSSB.append("\n");
			toLocationSSB.append(distancessb);
			
			// feet
			toLocationSSB.append(String.format("%5.1f", (this.gpxWayPointNearest.crowdistance * 3.28)));
			toLocationSSB.append(feetssb);
			
			toLocationSSB.append("\n");
			toLocationSSB.append(headingssb);
			toLocationSSB.append(String.format("%3.0f", this.gpxWayPointNearest.crowangle));
			toLocationSSB.append(degreesssb);
			toLocationSSB.append("\n");
			txtMyLocationToNearestLocation.setText(toLocationSSB);
			
			}
		
		
		
		// The list passed on is the one the worker sorted, so the index set next refers to that
		// order.
		parent.ft2.loadList(wayPointList);
		parent.ft2.shortestPosition = shortestposition;
	
		// The links become visible only once a result has been shown.
		txtGoToWaypoint.setVisibility(View.VISIBLE);
		txtGoToNewestWaypoint.setVisibility(View.VISIBLE);
		txtGoToBiggestWaypoint.setVisibility(View.VISIBLE);

	}

	/**
	 * Fixes the reference and marks it as a waypoint, without starting a search; the next tap on
	 * the search text searches from it.
	 */
	public void setReferenceWaypoint(GpxWayPoint w) {
		this.gpxWayPointReference = w;
		this.waypoint = true;

	}

	/**
	 * Must be called before onCreateView, which reads the parent's world window; the link handlers
	 * and setDistance use the parent too.
	 */
	public void setDialogFragment(FindEarthquakeDistanceDialog parent) {
		this.parent=parent;
		
	}

}
