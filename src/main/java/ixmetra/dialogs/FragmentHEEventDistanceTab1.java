/*
 * Shows, on one tab of a dialog, a reference location, the earthquake nearest to it, and the crow
 * distance and angle between them, with links that move the map to the nearest, the latest or the
 * biggest event. getFirstGpsNearestWaypoint, or the click handler built in updateSimulateText,
 * passes a reference point to getShortest. getShortest starts a MeasuresTask on a new thread. That
 * task finds the closest waypoint with Measure, sorts the shared list and records the nearest
 * one's index, then signals SyncThreadExecute. SyncThreadExecute posts to distanceHandler so that
 * setDistance fills the text views and hands the list and index to the dialog's second tab.
 * setDialogFragment must run before onCreateView, and onAttach supplies the callback that provides
 * the settings.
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

import ixmetra.MyApplicationEarth;
import ixmetra.services.HEEventCloudService;

public class FragmentHEEventDistanceTab1 extends Fragment {

	Settings settings;
	Activity activity=null;
	TextView txtMyLocation; 
	TextView txtNearestWaypointLocation; 
	TextView txtMyLocationToNearestLocation;
	TextView txtGoToWaypoint;
	TextView txtGoToNewestWaypoint;
	TextView txtGoToBiggestWaypoint;
	/**
	 * Index of the nearest waypoint in wayPointList after the list is sorted.
	 * calculateClosestPoint writes it on the worker thread, and setDistance reads it and passes it
	 * to the second tab.
	 */
	int shortestposition=0;
	boolean earthquakesLoaded=false;
	boolean waypoint=false;
	/**
	 * Taken from the dialog in onCreateView; calculateClosestPoint reads the globe from it on the
	 * worker thread.
	 */
	protected WorldWindowGLSurfaceView wwd;
	/**
	 * Supplies the settings in onCreateView; onAttach checks that the host activity implements
	 * this interface.
	 */
	FragmentFireDistanceTab1.DialogFragmentCallbackInterface mCallback;
	/**
	 * The reference is the point that distances are measured from; the nearest is the last result
	 * shown by setDistance and the target of the first go-to link.
	 */
	GpxWayPoint gpxWayPointReference,gpxWayPointNearest;

	/**
	 * The most recent search. getShortest replaces it under the syncThreadExecute lock, and only
	 * this task may signal completion.
	 */
	MeasuresTask mt;
	FindHEEventDistanceDialog parent;
	/**
	 * Shared by all instances. getFirstGpsNearestWaypoint replaces it with the service's list, and
	 * MeasuresTask sorts it in place on its worker thread.
	 */
	public static ArrayList<GpxWayPoint> wayPointList=new ArrayList<GpxWayPoint>();  ///incoming waypoint list
	/**
	 * Added to the nearest waypoint's elevation when zooming to it. It is used alone when that
	 * elevation is zero or below, and for the latest and biggest links.
	 */
	double ZOOM_TO_ALTITUDE=100000;

	/**
	 * One finished task is enough to update the UI, so the count target is 1.
	 */
	SyncThreadExecute syncThreadExecute= new SyncThreadExecute(1);
	boolean firstTime=true;
	/**
	 * Built at field initialisation, so it posts to the looper of the thread that created the
	 * fragment; execute uses it to move results off the worker thread.
	 */
	Handler distanceHandler=new Handler();


	/**
	 * Keeps the host activity and casts it to the callback interface. The cast to Activity sits
	 * outside the try, so only a host lacking the interface gets the custom message below.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {

			mCallback = (FragmentFireDistanceTab1.DialogFragmentCallbackInterface) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement FragmentDistanceTab1CallbackInterface");
		}
	}


	/**
	 * Needs mCallback from onAttach and parent from setDialogFragment, since both are dereferenced
	 * here. Builds three underlined link texts, each a ClickableSpan over its whole string. All
	 * three start hidden, and setupGotoWaypoint shows them once a nearest result exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		settings=mCallback.getSettings();

		wwd=parent.wwd;

		// Inflate the layout for this fragment
		View view;

		view = inflater.inflate(R.layout.fragmentheeventdistancetab1, container, false);

		txtMyLocation=(TextView)view.findViewById(R.id.mylocation_textview);
		txtNearestWaypointLocation=(TextView)view.findViewById(R.id.nearestwaypoint_textview);
		txtMyLocationToNearestLocation=(TextView)view.findViewById(R.id.mylocationtowaypoint_textview);

		txtGoToWaypoint=(TextView) view.findViewById(R.id.goto_waypoint_textview);
		txtGoToWaypoint.setVisibility(View.GONE);
		// LinkMovementMethod is what lets the ClickableSpan receive taps on this TextView.
		txtGoToWaypoint.setMovementMethod(LinkMovementMethod.getInstance());

		String text=getResources().getString(R.string.FindHEEventDistanceTab1_string10);
		SpannableStringBuilder ssb=new SpannableStringBuilder();
		SpannableString tempSpannableStr =new SpannableString(text);
		// Goes to the nearest earthquake found by the last search. gpxWayPointNearest is set in
		// setDistance, which is also the method that makes this link visible.
		tempSpannableStr.setSpan(new ClickableSpan(){

			@Override
			public void onClick(View widget) {

				if(parent!=null){
					parent.heEventLocationsLayer.setEnabled(true);
					double altitude;

					// Example: an elevation of 250 gives an altitude of 100250, while an elevation
					// of 0 or below gives 100000.
					if(gpxWayPointNearest.getElevation()<=0)altitude=ZOOM_TO_ALTITUDE;  ///default
					else  altitude=gpxWayPointNearest.getElevation()+ZOOM_TO_ALTITUDE;

					// The waypoint is passed with zero coordinates and true, whereas the other two
					// links pass null with explicit coordinates and false.
					parent.mCallback.GoToMapPosition(gpxWayPointNearest, altitude,0,0,true);
					parent.dismiss();
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}

		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tempSpannableStr);
		txtGoToWaypoint.setText(ssb);

		/*Latest Earthquake */

		txtGoToNewestWaypoint = (TextView) view.findViewById(R.id.goto_newest_waypoint_textview);
		txtGoToNewestWaypoint.setVisibility(View.GONE);
		txtGoToNewestWaypoint.setMovementMethod(LinkMovementMethod.getInstance());

		text=getResources().getString(R.string.FindHEEventDistanceTab1_string36);
		
		ssb=new SpannableStringBuilder();
		tempSpannableStr =new SpannableString(text);
		tempSpannableStr.setSpan(new ClickableSpan(){

			@Override
			public void onClick(View widget) {

				if(parent!=null){
					parent.heEventLocationsLayer.setEnabled(true);
					double altitude,lat,lon;	 

					altitude=ZOOM_TO_ALTITUDE;  ///default

					// Read from the service's static field at click time, so the link follows
					// whatever event the service last stored.
					lat=HEEventCloudService.latestMyIconsEq.latitude;
					lon=HEEventCloudService.latestMyIconsEq.longitude;

					parent.mCallback.GoToMapPosition(null, altitude,lat,lon,false);
					parent.dismiss();
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}

		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tempSpannableStr);
		txtGoToNewestWaypoint.setText(ssb);


		/*Most Powerful Earthquake */

		txtGoToBiggestWaypoint = (TextView) view.findViewById(R.id.goto_biggest_waypoint_textview);
		txtGoToBiggestWaypoint.setVisibility(View.GONE);
		txtGoToBiggestWaypoint.setMovementMethod(LinkMovementMethod.getInstance());

		text=getResources().getString(R.string.FindHEEventDistanceTab1_string37);
		
		ssb=new SpannableStringBuilder();
		tempSpannableStr =new SpannableString(text);
		tempSpannableStr.setSpan(new ClickableSpan(){

			@Override
			public void onClick(View widget) {

				if(parent!=null){
					parent.heEventLocationsLayer.setEnabled(true);
					double altitude,lat,lon;	 

					altitude=ZOOM_TO_ALTITUDE;  ///default

					// Same pattern, using the service's stored coordinates of the biggest event,
					// always at the fixed zoom altitude.
					lat=HEEventCloudService.biggestLat;
					lon=HEEventCloudService.biggestLng;

					parent.mCallback.GoToMapPosition(null, altitude,lat,lon,false);
					parent.dismiss();
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}

		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tempSpannableStr);

		txtGoToBiggestWaypoint.setText(ssb);


		return view;
	}


	/*
	 * Filters earthquakes by a minimum magnitude. Return true if any earthquakes met the criteria.
	 */
	private boolean applyMagnitudeFilter(double mag){

		int size=wayPointList.size();
		boolean anyResults=false;

		for (int m=0;m<size;m++){

			if (wayPointList.get(m).getEarthquakeMagnitude()!=null){

				if ((wayPointList.get(m).getEarthquakeMagnitude()).doubleValue()>=mag){
					wayPointList.get(m).setMeetsMagnitudeCriteria(true);
					anyResults=true;
				}
				else{
					wayPointList.get(m).setMeetsMagnitudeCriteria(false);
				}
			}
		}

		return anyResults;
	}

	/**
	 * Swaps in the service's earthquake list, builds a reference waypoint at the given position
	 * named by the GPS controller, and starts the search. Returns false only when no earthquake
	 * reaches HEEventCloudService.eqMin; a null position skips the search and still returns true.
	 * The result arrives later, through setDistance or showNoEarthquakesInRange.
	 */
	public boolean getFirstGpsNearestWaypoint(Position pos){

		// The list is replaced before the filter runs, so it stays replaced even when false is
		// returned.
		wayPointList=HEEventCloudService.earthquakesWayPointList;
		
		if (pos!=null){
			gpxWayPointReference=new GpxWayPoint(String.valueOf("0"),MyApplicationEarth.gpsController.getLocationName(),"",pos.latitude.degrees,pos.longitude.degrees,0,0,0,""); 

			if (!applyMagnitudeFilter(HEEventCloudService.eqMin)){  ///no earthquakes meet mag criteria
				return false;
			}

			getShortest(gpxWayPointReference);   ///get the shortest point
		}
		
		return true;
	}


	/*Sets up the Click Goto text views to display*/

	void setupGotoWaypoint(){

		txtGoToWaypoint.setVisibility(View.VISIBLE);
		txtGoToNewestWaypoint.setVisibility(View.VISIBLE);
		txtGoToBiggestWaypoint.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds an underlined clickable span over the given title. Its click re-runs the search.
	 * After setReferenceWaypoint it measures again from that reference; otherwise the last nearest
	 * event becomes the reference and the search runs from it.
	 */
	void updateSimulateText(String title){

		final String text=title; 

		SpannableStringBuilder ssb=new SpannableStringBuilder();
		SpannableString tempSpannableStr =new SpannableString(text);
		tempSpannableStr.setSpan(new ClickableSpan(){

			@Override
			public void onClick(View widget) {

				if(waypoint==true){
					if(gpxWayPointReference!=null)getShortest(gpxWayPointReference);  ///change title from gps position to a given waypoint
				}
				else {
					if(gpxWayPointNearest!=null){
						gpxWayPointReference=gpxWayPointNearest;
						getShortest(gpxWayPointNearest);
					}
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}

		},0,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tempSpannableStr);
	}	


	/*
	 * Signals measure class to start finding closest gpx point 
	 */
	public void getShortest(GpxWayPoint gpxpoint){

		Position pos=new Position();
		pos.setDegrees(gpxpoint.getLatitude(), gpxpoint.getLongitude());

		if(wayPointList.size()>0){
			// Each call resets the count and replaces mt together. The posted runnable shows the
			// task that finished, and only the most recent task is counted.
			synchronized (syncThreadExecute) {
				syncThreadExecute.reset();
				mt=new MeasuresTask();
				mt.setWaypointList(pos, wayPointList);
			}
			new Thread(mt).start();
		}
		else System.out.println("FragmentHEEventDistanceTab1.getShortest() wayPointList.size too small expect over 100 was:"+wayPointList.size());
	} 


	/*
	 * Displays that no earthquakes are found within range
	 */
	public void showNoEarthquakesInRange(int range){

		txtMyLocation.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string38)+range+getResources().getString(R.string.FindEarthquakeDistanceTab1_string39));
	}

	////Displays the reference location and its nearest earthquake
	public void setDistance(GpxWayPoint gpxNearestwaypoint){


		gpxWayPointNearest=gpxNearestwaypoint;
		// The title span's click handler is built around the nearest event's place.
		updateSimulateText(getResources().getString(R.string.FindHEEventDistanceTab1_string0)+gpxWayPointNearest.getPlace());  ///title line

		String titleString,refString;
		String place,latString,longString,elevationString,unitString,heading,
		depthString,magnitudeString;

		unitString=getResources().getString(R.string.FindHEEventDistanceTab1_string5);
		SpannableString unitSS=new SpannableString(unitString);

		String degreeTitle=getResources().getString(R.string.FindHEEventDistanceTab1_string21);
		SpannableString degreeSS=new SpannableString(degreeTitle);

		titleString=getResources().getString(R.string.FindHEEventDistanceTab1_string1);  ////title1
		SpannableString titleSS1=new SpannableString(titleString);
		titleSS1.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
		titleSS1.setSpan(new AbsoluteSizeSpan(18, true),0, titleSS1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font size
		titleSS1.setSpan(new UnderlineSpan(), 0, titleSS1.length(), 0);

		refString=getResources().getString(R.string.FindHEEventDistanceTab1_string26);  ///title2
		SpannableString titleSS2=new SpannableString(refString);
		titleSS2.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

		// gpxWayPointReference is set by getFirstGpsNearestWaypoint, setReferenceWaypoint or a
		// title click before any search that leads here.
		place=gpxWayPointReference.getPlace();
		SpannableString placeSS=new SpannableString(place);

		latString=getResources().getString(R.string.FindHEEventDistanceTab1_string2);  
		SpannableString latSS=new SpannableString(latString);
		latSS.setSpan(new StyleSpan(Typeface.BOLD),0,latSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

		longString=getResources().getString(R.string.FindHEEventDistanceTab1_string3); 
		SpannableString longSS=new SpannableString(longString);
		longSS.setSpan(new StyleSpan(Typeface.BOLD),0,longSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
		
		elevationString=getResources().getString(R.string.FindHEEventDistanceTab1_string4);
		SpannableString elevSS=new SpannableString(elevationString);
		elevSS.setSpan(new StyleSpan(Typeface.BOLD),0,elevSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

		heading=getResources().getString(R.string.FindHEEventDistanceTab1_string22);
		SpannableString headingSS=new SpannableString(heading);
		headingSS.setSpan(new StyleSpan(Typeface.BOLD),0,headingSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

		magnitudeString=getResources().getString(R.string.FindHEEventDistanceTab1_string25);
		SpannableString magSS=new SpannableString(magnitudeString);
		magSS.setSpan(new StyleSpan(Typeface.BOLD),0,magSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

		depthString=getResources().getString(R.string.FindHEEventDistanceTab1_string29);
		SpannableString depSS=new SpannableString(depthString);
		depSS.setSpan(new StyleSpan(Typeface.BOLD),0,depSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style


		SpannableStringBuilder ssb=new SpannableStringBuilder();
		ssb.append(titleSS1);
		ssb.append("\n");
		ssb.append(titleSS2);
		ssb.append(placeSS);
		ssb.append("\n");
		// %4.5f keeps five decimals, so a latitude of 37.7 prints as 37.70000, followed by a
		// degree sign.
		ssb.append(latSS).append(String.format("%4.5f",gpxWayPointReference.getLatitude())).append("\u00b0");
		ssb.append("\n");				
		ssb.append(longSS).append(String.format("%4.5f",gpxWayPointReference.getLongitude())).append("\u00b0");
		ssb.append("\n");
		// Elevation is multiplied by 3.28 and printed with no decimals, so 100 becomes 328.
		ssb.append(elevSS).append(String.format("%4.0f",gpxWayPointReference.getElevation()*3.28)).append(unitSS);
		ssb.append("\n");

		txtMyLocation.setText(ssb);


		// The two branches build the same layout and differ only in distance scale and unit
		// strings. Exactly 160 takes the second branch.
		if(gpxWayPointNearest.crowdistance>160){		

			titleString=getResources().getString(R.string.FindHEEventDistanceTab1_string6);
			SpannableString titleSS3=new SpannableString(titleString);
			titleSS3.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); ///font style
			titleSS3.setSpan(new AbsoluteSizeSpan(18, true),0, titleSS3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //font size
			titleSS3.setSpan(new UnderlineSpan(), 0, titleSS3.length(), 0);

			titleString=getResources().getString(R.string.FindHEEventDistanceTab1_string7);
			SpannableString titleSS4=new SpannableString(titleString);
			titleSS4.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
			unitString=getResources().getString(R.string.FindHEEventDistanceTab1_string8);
			SpannableString unitSS1=new SpannableString(unitString);

			String angle=getResources().getString(R.string.WaypointDetailDialog_string4);
			SpannableString angleSS=new SpannableString(angle);
			angleSS.setSpan(new StyleSpan(Typeface.BOLD),0, angleSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);///font style

			refString=getResources().getString(R.string.FindHEEventDistanceTab1_string26);  ///title2
			SpannableString titleSS5=new SpannableString(refString);
			titleSS5.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS5.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			latString=getResources().getString(R.string.FindHEEventDistanceTab1_string2);  ///Latitude
			SpannableString latSS1=new SpannableString(latString);
			latSS1.setSpan(new StyleSpan(Typeface.BOLD),0,latSS1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			longString=getResources().getString(R.string.FindHEEventDistanceTab1_string3); 
			SpannableString longSS1=new SpannableString(longString);
			longSS1.setSpan(new StyleSpan(Typeface.BOLD),0,longSS1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			elevationString=getResources().getString(R.string.FindHEEventDistanceTab1_string4);
			SpannableString elevSS1=new SpannableString(elevationString);
			elevSS1.setSpan(new StyleSpan(Typeface.BOLD),0,elevSS1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			place=getResources().getString(R.string.FindEarthquakeDistanceTab1_string5);
			SpannableString placeSS1=new SpannableString(place);


			String timeString=getResources().getString(R.string.FindHEEventDistanceTab1_string11);
			SpannableString timeSS=new SpannableString(timeString);
			timeSS.setSpan(new StyleSpan(Typeface.BOLD),0,timeSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
			timeSS.setSpan(new UnderlineSpan(), 0, timeSS.length(), 0);			


			String earthquakeDateString=getResources().getString(R.string.FindHEEventDistanceTab1_string15);
			SpannableString earthquakeDateSS=new SpannableString(earthquakeDateString);
			earthquakeDateSS.setSpan(new StyleSpan(Typeface.BOLD),0,earthquakeDateSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			ssb=new SpannableStringBuilder();

			ssb.append(titleSS3);
			ssb.append("\n");
			ssb.append(earthquakeDateSS);
			// A SimpleDateFormat built from a pattern alone uses the default locale and time zone,
			// so the date prints in the device's local time.
			SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			ssb.append(sdf.format(gpxNearestwaypoint.getDate()));
			ssb.append("\n");
			ssb.append(headingSS);
			String headingText=getResources().getString(R.string.FindHEEventDistanceTab1_string23);
			SpannableString headingSS2=new SpannableString(headingText);
			ssb.append(headingSS2);
			ssb.append("\n");
			ssb.append(titleSS5);
			ssb.append(gpxNearestwaypoint.getPlace());
			ssb.append("\n");
			ssb.append(latSS);
			ssb.append(String.format("%4.5f",gpxWayPointNearest.getLatitude()));///latitude
			ssb.append("\u00b0");
			ssb.append("\n");
			ssb.append(longSS);
			ssb.append(String.format("%4.5f",gpxWayPointNearest.getLongitude()));//longitude
			ssb.append("\u00b0");
			ssb.append("\n");
			ssb.append(elevSS);
			ssb.append(String.format("%4.0f",gpxWayPointNearest.getElevation()*3.28));//elevation
			ssb.append(unitSS);
			ssb.append("\n");
			ssb.append(magSS);
			// String.valueOf prints the text null when the magnitude is missing.
			ssb.append(String.valueOf(gpxWayPointNearest.getEarthquakeMagnitude()));
			ssb.append("\n");
			ssb.append(depSS);
			// Depth is multiplied by 0.621 and printed with two decimals, so 10 becomes 6.21.
			ssb.append(String.format("%3.2f", gpxWayPointNearest.getEarthquakeDepth()*.621));
			ssb.append(unitSS1);
			ssb.append("\n"); 

			txtNearestWaypointLocation.setText(ssb);

			ssb=new SpannableStringBuilder();
			ssb.append(timeSS);
			ssb.append("\n");
			ssb.append(titleSS4);
			// Example: a crow distance of 16090 prints as 10.0, followed by unitSS1.
			ssb.append(String.format("%5.1f",gpxNearestwaypoint.crowdistance/1609));
			ssb.append(unitSS1);
			ssb.append("\n");
			ssb.append(angleSS);
			// The angle is the crowangle stored on the waypoint, rounded to whole degrees.
			ssb.append(String.format("%3.0f",gpxWayPointNearest.crowangle));
			ssb.append(degreeSS);
			ssb.append("\n");
			txtMyLocationToNearestLocation.setText(ssb);
		}	
		if(gpxWayPointNearest.crowdistance<=160){				

			titleString=getResources().getString(R.string.FindHEEventDistanceTab1_string6);
			SpannableString titleSS3=new SpannableString(titleString);
			titleSS3.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); ///font style
			titleSS3.setSpan(new AbsoluteSizeSpan(18, true),0, titleSS3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //font size
			titleSS3.setSpan(new UnderlineSpan(), 0, titleSS3.length(), 0);

			titleString=getResources().getString(R.string.FindHEEventDistanceTab1_string7);
			SpannableString titleSS4=new SpannableString(titleString);
			titleSS4.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
			unitString=getResources().getString(R.string.FindHEEventDistanceTab1_string5);
			SpannableString unitSS2=new SpannableString(unitString);

			String angle=getResources().getString(R.string.WaypointDetailDialog_string4);
			SpannableString angleSS=new SpannableString(angle);
			angleSS.setSpan(new StyleSpan(Typeface.BOLD),0, angleSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);///font style

			refString=getResources().getString(R.string.FindHEEventDistanceTab1_string26);  ///title2
			SpannableString titleSS5=new SpannableString(refString);
			titleSS5.setSpan(new StyleSpan(Typeface.BOLD),0,titleSS5.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			latString=getResources().getString(R.string.FindHEEventDistanceTab1_string2);  ///Latitude
			SpannableString latSS2=new SpannableString(latString);
			latSS2.setSpan(new StyleSpan(Typeface.BOLD),0,latSS2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			longString=getResources().getString(R.string.FindHEEventDistanceTab1_string3); 
			SpannableString longSS2=new SpannableString(longString);
			longSS2.setSpan(new StyleSpan(Typeface.BOLD),0,longSS2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			elevationString=getResources().getString(R.string.FindHEEventDistanceTab1_string4);
			SpannableString elevSS2=new SpannableString(elevationString);
			elevSS2.setSpan(new StyleSpan(Typeface.BOLD),0,elevSS2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			place=getResources().getString(R.string.FindHEEventDistanceTab1_string5);
			SpannableString placeSS2=new SpannableString(place);

			String timeString=getResources().getString(R.string.FindHEEventDistanceTab1_string11);
			SpannableString timeSS=new SpannableString(timeString);
			timeSS.setSpan(new StyleSpan(Typeface.BOLD),0,timeSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style
			timeSS.setSpan(new UnderlineSpan(), 0, timeSS.length(), 0);			

			String earthquakeDateString=getResources().getString(R.string.FindHEEventDistanceTab1_string15);
			SpannableString earthquakeDateSS=new SpannableString(earthquakeDateString);
			earthquakeDateSS.setSpan(new StyleSpan(Typeface.BOLD),0,earthquakeDateSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//font style

			ssb=new SpannableStringBuilder();

			ssb.append(titleSS3);
			ssb.append("\n");
			ssb.append(earthquakeDateSS);
			SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			ssb.append(sdf.format(gpxNearestwaypoint.getDate()));
			ssb.append("\n");
			ssb.append(headingSS);
			String headingText=getResources().getString(R.string.FindHEEventDistanceTab1_string23);
			SpannableString headingSS2=new SpannableString(headingText);
			ssb.append(headingSS2);
			ssb.append("\n");
			ssb.append(titleSS5);
			ssb.append(gpxNearestwaypoint.getPlace());
			ssb.append("\n");
			ssb.append(latSS2);
			ssb.append(String.format("%4.5f",gpxWayPointNearest.getLatitude()));///latitude
			ssb.append("\u00b0");
			ssb.append("\n");
			ssb.append(longSS2);
			ssb.append(String.format("%4.5f",gpxWayPointNearest.getLongitude()));//longitude
			ssb.append("\u00b0");
			ssb.append("\n");
			ssb.append(elevSS2);
			ssb.append(String.format("%4.0f",gpxWayPointNearest.getElevation()*3.28));//elevation
			ssb.append(unitSS);
			ssb.append("\n");
			ssb.append(magSS);
			ssb.append(String.valueOf(gpxWayPointNearest.getEarthquakeMagnitude()));
			ssb.append("\n");
			ssb.append(depSS);
			ssb.append(String.format("%3.2f", gpxWayPointNearest.getEarthquakeDepth()*.621));
			// In this branch the depth unit is appended as a plain resource string rather than a
			// prepared span.
			ssb.append(getResources().getString(R.string.FindHEEventDistanceTab1_string8));
			ssb.append("\n");


			txtNearestWaypointLocation.setText(ssb);
			
			ssb=new SpannableStringBuilder();
			ssb.append(timeSS);
			ssb.append("\n");
			ssb.append(titleSS4);
			// Example: a crow distance of 100 prints as 328.0, followed by unitSS2.
			ssb.append(String.format("%5.1f",gpxWayPointNearest.crowdistance*3.28));
			ssb.append(unitSS2);
			ssb.append("\n");
			ssb.append(angleSS);
			ssb.append(String.format("%3.0f",gpxWayPointNearest.crowangle));
			ssb.append(degreeSS);
			ssb.append("\n");

			txtMyLocationToNearestLocation.setText(ssb);

		}

		// Hands the list, already sorted by the worker, to the second tab together with the index
		// the worker found.
		parent.ft2.loadList(wayPointList);   ///updates the listview
		parent.ft2.shortestPosition=shortestposition;		
		
		setupGotoWaypoint();
	}

	/**
	 * Sets the point that later searches measure from, and makes the title click re-measure from
	 * it instead of adopting the nearest event. It does not start a search itself.
	 */
	public void setReferenceWaypoint(GpxWayPoint gpxWayPoint){

		this.gpxWayPointReference=gpxWayPoint;
		waypoint=true;
	}


	/**
	 * Must be called before onCreateView, which reads parent.wwd, and before any result arrives,
	 * since setDistance updates parent.ft2.
	 */
	public void setDialogFragment(FindHEEventDistanceDialog dialog) {

		parent=dialog;
	}


	/**
	 * Counts finished tasks and, when the count reaches threadCount, posts the current task's
	 * result to the handler. In the shown code, reset, setStartPos and incCount all run while this
	 * object's lock is held, so the swap of mt and the count change together.
	 */
	class SyncThreadExecute {

		int threadCount=0;
		int count=0;
		/**
		 * Set from MeasuresTask.setWaypointList so that execute can compute the azimuth from the
		 * search start.
		 */
		Position startPos=null;

		public SyncThreadExecute(int threadCount) {

			this.threadCount=threadCount;
		}

		public void setStartPos(Position startPos){
			this.startPos=startPos;
		}

		/**
		 * With threadCount 1, the first increment after a reset triggers execute; a second
		 * increment without a reset reaches 2 and triggers nothing.
		 */
		public synchronized void incCount(){

			count++;
			if (count==threadCount){
				execute();

			}
		}

		public void reset(){
			count=0;
		}

		/**
		 * Copies the task's results and the start position into finals before posting, so the
		 * runnable uses this search's values even if mt is replaced before it runs.
		 */
		public void execute(){

			final double shortest=mt.shortest;
			final Position shortPos=mt.shortPos;
			final GpxWayPoint way=mt.gpxWayPoint;
			final Position start=startPos;


			distanceHandler.post(new Runnable() {

				public void run() {

					// isAdded stops the update if the fragment is no longer attached when the post
					// runs. A null waypoint leads to the no-earthquakes message instead.
					if ((isAdded())&&(way!=null)){
						Position temp=new Position();
						temp.setDegrees(way.getLatitude(), way.getLongitude());
						// Computes the great-circle azimuth from the search start to the found
						// event, and its sign, before the text is built.
						Angle angle=LatLon.greatCircleAzimuth(start,temp);
						double directionDegrees=angle.degrees;
						int sign=directionDegrees < 0.0 ? -1 : (directionDegrees == 0.0 ? 0 : 1 );

						setDistance(way);
					}

					else if (isAdded()){
						showNoEarthquakesInRange(settings.getRangeLimit());
					}
				}
			});
		}

	}


	/**
	 * Holds one search, run on its own thread. It finds the nearest waypoint from startPos, sorts
	 * the list and records the index, then signals SyncThreadExecute only if it is still the
	 * current task.
	 */
	class MeasuresTask implements Runnable{

		Position shortPos=null,startPos;
		GpxWayPoint gpxWayPoint=null;
		double shortest;
		ArrayList<GpxWayPoint> waypointlist;

		/**
		 * Also hands the start position to syncThreadExecute; getShortest calls this while holding
		 * the lock.
		 */
		public void setWaypointList(Position startPos,ArrayList<GpxWayPoint> waypointlist){

			this.startPos=startPos;
			syncThreadExecute.setStartPos(startPos);

			this.waypointlist=waypointlist;			
		}

		@Override
		public void run() {

			Measure measure=calculateClosestPoint(startPos);  
			if (measure!=null){
				shortest=measure.getShortestDistance();				
				shortPos=measure.shortPos;
			}

			synchronized (syncThreadExecute) {
				// A task superseded by a later getShortest call finishes without signalling, so
				// only the newest search updates the views.
				if (this == mt) syncThreadExecute.incCount();  ///signal UI thread to update
			}
		}

		/**
		 * Returns null only for a null position, after resetting shortestposition to 0. With the
		 * range limit on, the setting is multiplied by 1000 before being passed, so 50 becomes
		 * 50000.
		 */
		public Measure calculateClosestPoint(Position currentPosition){

			shortestposition=0;

			Globe g = wwd.getModel().getGlobe();   
			Measure measure=new Measure();

			if (currentPosition==null)return null;

			if(!settings.isUseRangeLimit()){

				measure.getShortestWaypointDistance(g,currentPosition,waypointlist);
			}
			else{
				measure.getShortestWaypointDistance(g,currentPosition,waypointlist,settings.getRangeLimit()*1000);
			}


			measure.getShortestDistance();

			// The nearest waypoint chosen by Measure. execute reads it from mt, and null means
			// none was found.
			gpxWayPoint=measure.gpxWayPoint;		
			if (gpxWayPoint!=null){

				// Sorts by GpxWayPoint's natural order, in place, on this worker thread, before the
				// index is taken, so the index refers to the sorted order.
				Collections.sort(waypointlist);
				int count=0;
				for(int i=0;i<waypointlist.size();i++){
					GpxWayPoint temp=waypointlist.get(i);

					// Matches by exact coordinate equality, and the first match wins.
					if((temp.getLatitude()==gpxWayPoint.getLatitude())&&(temp.getLongitude()==gpxWayPoint.getLongitude())){
						// If no coordinate matches, shortestposition keeps the 0 set at the start
						// of this method.
						shortestposition=count;	
						break;
					}
					count++;
				}
			}
			else System.out.println("FragmentHEEventDistanceTab1.calculateClosestPoint() gpxWayPoint is null");


			return measure;

		}
	}

}
