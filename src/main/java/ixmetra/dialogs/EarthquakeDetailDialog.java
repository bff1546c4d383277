/*
 * Shows one earthquake waypoint as bold-labelled text lines in a dialog and offers a tappable link
 * that moves the map to that earthquake. The caller must call setWaypoint, and setDialogFragment
 * if the link should work, before the view is built, because onCreateView fills the text straight
 * away through setWaypointText. Tapping the link goes back through the stored parent, which
 * enables its earthquake layer and moves the map. Arguments given to newInstance travel in the
 * fragment's Bundle and are read back in onCreate.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.maps.format.GpxWayPoint;

import java.text.SimpleDateFormat;

public class EarthquakeDetailDialog extends DialogFragment {


	/**
	 * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";


	private String mParam1;
	private String mParam2;
	TextView txtWaypointInfo;
	TextView txtWaypoinGotoMap;
	private GpxWayPoint waypoint;
	Button close_button;
	private OnFragmentInteractionListener mListener;
	FindEarthquakeDistanceDialog parent;
	Activity activity;
	/**
	 * Added to the waypoint's elevation when the link moves the map; used alone when the elevation
	 * is zero or below.
	 */
	double ZOOM_TO_ALTITUDE=3000;

	/**
	 * The stored parent is used only by the go-to-map link; if it is never set, tapping the link
	 * does nothing.
	 */
	public void setDialogFragment(FindEarthquakeDistanceDialog parent) {
		this.parent=parent;
	}


	/**
	 * Must be called before the view is created, since onCreateView calls setWaypointText, which
	 * dereferences waypoint at once.
	 */
	public void setWaypoint(GpxWayPoint gpw){
		this.waypoint=gpw;
	}

	/**
	 * Styles the title, then builds every labelled line into one SpannableStringBuilder and puts
	 * it in txtWaypointInfo, so txtWaypointInfo must already be assigned, as onCreateView does
	 * before calling this.
	 */
	void setWaypointText(){
		// The platform title view depends on the dialog's theme and may be absent, hence the null
		// check before styling it.
		TextView tv= (TextView)getDialog().findViewById(android.R.id.title);

		if(tv!=null){
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setBackgroundColor(Color.DKGRAY);
			tv.setPadding(10,10,10,10);
			tv.setTextSize(20.0f);

		}
		getDialog().setTitle(getResources().getString(R.string.WaypointEarthquakeDetailDialog_string0)+waypoint.getPlace());



		String s5;
		double distanceInMeters = waypoint.crowdistance;
		double travelDistance = waypoint.traildistance;
		double direction = waypoint.crowangle;
		double altitude = waypoint.getElevation();
		String s = waypoint.getSymbol();

		s5 =getResources().getString(R.string.WaypointEarthquakeDetailDialog_string1);
		SpannableString dist = new SpannableString(s5);
		dist.setSpan(new StyleSpan(Typeface.BOLD), 0, dist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// dm and sss5 are plain unit suffixes: dm follows both the distance and the depth values,
		// and sss5 follows the elevation value.
		String sss1=getResources().getString(R.string.WaypointEarthquakeDetailDialog_string2);
		SpannableString dm = new SpannableString(sss1);
		String sss5 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string3);
		SpannableString df = new SpannableString(sss5);

		s5 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string4);
		SpannableString angle = new SpannableString(s5);
		angle.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s5 =getResources().getString(R.string.WaypointEarthquakeDetailDialog_string5);
		SpannableString coords = new SpannableString(s5);
		coords.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s5 =getResources().getString(R.string.WaypointEarthquakeDetailDialog_string6);
		SpannableString ts = new SpannableString(s5);
		ts.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s5 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string7);
		SpannableString elev = new SpannableString(s5);
		elev.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s5 =getResources().getString(R.string.WaypointEarthquakeDetailDialog_string8);
		SpannableString turno = new SpannableString(s5);
		turno.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		//EARTHQUAKE SPECIFIC STRINGS

		s5 =getResources().getString(R.string.FindEarthquakeDistanceTab1_string15);
		SpannableString dateofq = new SpannableString(s5);
		dateofq.setSpan(new StyleSpan(Typeface.BOLD), 0, dateofq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String sss3 = getResources().getString(R.string.WaypointDetailDialog_string11);
		SpannableString descr = new SpannableString(sss3);

		s5 =getResources().getString(R.string.FindEarthquakeDistanceTab1_string25);
		SpannableString mag = new SpannableString(s5);
		mag.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s5 =getResources().getString(R.string.FindEarthquakeDistanceTab1_string29);
		SpannableString depthmi = new SpannableString(s5);
		depthmi.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//END OF EARTHQUAKE SPECIFIC
		s5 =getResources().getString(R.string.FindEarthquakeDistanceTab1_string26);
		SpannableString location = new SpannableString(s5);
		location.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




		SpannableStringBuilder ssb2 = new SpannableStringBuilder();
		// Only this branch adds the magnitude line, shown when distanceInMeters exceeds 160. If
		// distanceInMeters is NaN, neither comparison holds, so the text is never set.
		if (distanceInMeters > 160.0) {

			ssb2.append("\n");
			//earthquake info
			ssb2.append(dateofq);
			// A new SimpleDateFormat is built per call, using the default locale and time zone, so
			// the shown time follows the device settings.
			ssb2.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(waypoint.getDate()));
			ssb2.append("\n");

			ssb2.append(location);
			ssb2.append(waypoint.getPlace());
			ssb2.append("\n");

			ssb2.append(dist);
			ssb2.append(String.format(
					"%4.1f", distanceInMeters / 1609));
			ssb2.append(dm);
			ssb2.append("\n");

			ssb2.append(angle);
			// Rounds the bearing to whole degrees, for example 45.6 shows as " 46" followed by a
			// degree sign.
			ssb2.append(String.format("%3.0f",
					direction));
			ssb2.append('\u00B0');
			ssb2.append("\n");

			ssb2.append(coords);
			// Latitude and longitude each get six decimals; only the latitude is followed by a
			// degree sign, then a comma separates the pair.
			ssb2.append(String.format("%4.6f",
					waypoint.getLatitude()));
			ssb2.append('\u00B0');
			ssb2.append(",");
			ssb2.append(String.format("%4.6f",
					waypoint.getLongitude()));
			ssb2.append("\n");

			ssb2.append(elev);
			ssb2.append(String.format("%4.0f",
					altitude * 3.28));
			ssb2.append(sss5);
			ssb2.append("\n");

			ssb2.append(mag);
			ssb2.append(String.valueOf(waypoint.getEarthquakeMagnitude()));
			ssb2.append("\n");

			ssb2.append(depthmi);
			ssb2.append(String.format("%3.2f",
					waypoint.getEarthquakeDepth() * 0.621));
			ssb2.append(dm);
			ssb2.append("\n");

			txtWaypointInfo.setText(ssb2);
		}

		// Repeats the same lines as the first branch minus the magnitude, for example a distance
		// of 100 m lands here.
		if (distanceInMeters <= 160.0) 	{

			ssb2.append("\n");

			//earthquake info
			ssb2.append(dateofq);
			ssb2.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(waypoint.getDate()));
			ssb2.append("\n");

			ssb2.append(location);
			ssb2.append(waypoint.getPlace());
			ssb2.append("\n");


			ssb2.append(dist);
			ssb2.append(String.format(
					"%4.1f", distanceInMeters / 1609));
			ssb2.append(dm);
			ssb2.append("\n");

			ssb2.append(angle);
			ssb2.append(String.format("%3.0f",
					direction));
			ssb2.append('\u00B0');
			ssb2.append("\n");

			ssb2.append(coords);
			ssb2.append(String.format("%4.6f",
					waypoint.getLatitude()));
			ssb2.append('\u00B0');
			ssb2.append(",");
			ssb2.append(String.format("%4.6f",
					waypoint.getLongitude()));

			ssb2.append("\n");

			ssb2.append(elev);
			ssb2.append(String.format("%4.0f",
					altitude * 3.28));
			ssb2.append(sss5);
			ssb2.append("\n");

			ssb2.append(depthmi);
			ssb2.append(String.format("%3.2f",
					waypoint.getEarthquakeDepth() * 0.621));
			ssb2.append(dm);
			ssb2.append("\n");

			txtWaypointInfo.setText(ssb2);
		}



	}

	/**
	 * Storing the values in the arguments Bundle lets them survive the fragment being recreated,
	 * where plain fields would be lost.
	 */
	public static EarthquakeDetailDialog newInstance(String param1, String param2) {
		EarthquakeDetailDialog fragment = new EarthquakeDetailDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public EarthquakeDetailDialog() {
		// Required empty public constructor
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Creating the dialog object:
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Retaining the instance keeps fields set through the setters, such as waypoint and
		// parent, across configuration changes.
		setRetainInstance(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_earthquake_detail, container,false);

		// Assigned before setWaypointText runs below, because that method writes its text into
		// this view.
		txtWaypointInfo=(TextView)v.findViewById(R.id.txt_waypoint);

		close_button = (Button) v.findViewById(R.id.btn_close);
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EarthquakeDetailDialog.this.dismiss();
			}


		});
		setWaypointText();

		SpannableStringBuilder ssbm2 = new SpannableStringBuilder();
		String stm1 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string10);

		SpannableString gotoMap = new SpannableString(stm1);
		// On a tap with a parent set, the span enables the parent's earthquake layer and asks the
		// parent to move the map to the waypoint at a computed altitude.
		gotoMap.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (parent != null)
				{
					//turn on earthquake layer if it isn't
					parent.earthquakeLocationsLayer.setEnabled(true);

					double elevevation=0;
					// For example an elevation of 500 gives 3500, while an elevation of 0 or -20
					// gives 3000.
					if(waypoint.getElevation()<=0)
						elevevation=ZOOM_TO_ALTITUDE;
					else
						elevevation=waypoint.getElevation()+ZOOM_TO_ALTITUDE;
					parent.gotoMapPosition(waypoint, elevevation);



				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Keeps the link colour from the default draw state but drops the underline that
				// ClickableSpan adds.
				ds.setUnderlineText(false);
			}
		}, 0, stm1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ssbm2.append(gotoMap);
		txtWaypoinGotoMap=(TextView)v.findViewById(R.id.txt_waypoint_gotomap);
		txtWaypoinGotoMap.setText(ssbm2);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		txtWaypoinGotoMap.setMovementMethod(LinkMovementMethod.getInstance());

		return v;
	}

	/**
	 * Forwards the uri only when a listener is present; otherwise the call does nothing.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The context is cast to Activity, so attaching with any other kind of Context throws
		// ClassCastException.
		activity=(Activity)context;
	}





	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}


}
