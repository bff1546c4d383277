/*
 * Shows one waypoint's crowdistance, crowangle, coordinates, elevation and description in a
 * dialog, below two tappable lines. The caller creates it with newInstance, then passes the
 * waypoint through setWaypoint and, optionally, the parent through setDialogFragment before
 * showing it. onCreateView inflates the layout, fills the info text through setWaypointText and
 * wires both links. The first link hands the waypoint to the hosting activity and closes the
 * dialog. The second asks the parent dialog to move the map over the waypoint and leaves the
 * dialog open.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import ixmetra.MainActivityEarth;

/**
 * Dialog showing the details of a single waypoint, with links to set it as
 * the reference waypoint or to go to its position on the map.
 * Use the {@link WaypointDetailDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WaypointDetailDialog extends DialogFragment {

	/**
	 * Captured in onAttach; the reference link casts it to MainActivityEarth, so the host activity
	 * must be that class.
	 */
	Activity activity;
	/**
	 * Not saved in the arguments bundle, so it must be set through setWaypoint before the dialog
	 * is shown; a dialog restored without it closes.
	 */
	private GpxWayPoint waypoint;
	Button close_button;
	/**
	 * Optional; when it is null, tapping the map link has no effect.
	 */
	FindDistanceDialog parent;
	private OnFragmentInteractionListener mListener;
	TextView txtWaypointRefSet;
	TextView txtWaypoinGotoMap;
	TextView txtWaypointInfo;
	/**
	 * Added to the waypoint's elevation for the map link, so an elevation of 250 gives a target of
	 * 1250.
	 */
	double ZOOM_TO_ALTITUDE = 1000.;

	public void setDialogFragment(FindDistanceDialog parent) {
		this.parent = parent;

	}

	public void setWaypoint(GpxWayPoint waypoint) {
		this.waypoint = waypoint;
	}

	/**
	 * Needs txtWaypointInfo already looked up, a live dialog and a non-null waypoint, so it runs
	 * only from onCreateView after those checks.
	 */
	void setWaypointText() {
		TextView title = (TextView) getDialog().findViewById(
				android.R.id.title);
		// Not every dialog theme has this view, so the styling is skipped when it is absent.
		if (title != null) {
			title.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			title.setBackgroundColor(Color.DKGRAY);
			title.setPadding(10,10,10,10);
			title.setTextSize(20.0f);
			
		}
		getDialog().setTitle(getResources().getString(R.string.WaypointDetailDialog_PCT_string0) + waypoint.getName());
		double crowdistance = waypoint.crowdistance;
		double traildistance = waypoint.traildistance;
		double crowangle = waypoint.crowangle;
		double elev = waypoint.getElevation();
		String sym = waypoint.getSymbol();
		String str;

		str = getResources().getString(R.string.WaypointDetailDialog_string1);
		// Spans marked bold stay with their labels when appended to the builder below; sb2 and
		// sb25 carry no style.
		SpannableString sb1 = new SpannableString(str);
		sb1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				sb1.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string2);
		SpannableString sb2 = new SpannableString(str);

		str = getResources().getString(R.string.WaypointDetailDialog_string3);
		SpannableString sb25 = new SpannableString(str);

		str = getResources().getString(R.string.WaypointDetailDialog_string4);
		SpannableString sb3 = new SpannableString(str);
		sb3.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string5);
		SpannableString sb35 = new SpannableString(str);
		sb35.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string6);
		SpannableString sb4 = new SpannableString(str);
		sb4.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string7);
		SpannableString sb5 = new SpannableString(str);
		sb5.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string8);
		SpannableString sb6 = new SpannableString(str);
		sb6.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		str = getResources().getString(R.string.WaypointDetailDialog_string11);
		SpannableString sb8 = new SpannableString(str);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The two range tests together cover every non-NaN distance; a NaN distance fails both and
		// leaves the text unset. Example: a crowdistance of 3218 divided by 1609 prints as " 2.0".
		if (crowdistance > 160.0) {
			ssb.append("\n");
			ssb.append(sb1);
			ssb.append(String.format("%4.1f", crowdistance / 1609.));
			ssb.append(sb2);
			ssb.append("\n");
			ssb.append(sb3);
			ssb.append(String.format("%3.0f", crowangle));
			ssb.append("°");
			ssb.append("\n");
			ssb.append(sb35);
			ssb.append(String.format("%4.6f", waypoint.getLatitude()));
			ssb.append("°");
			ssb.append(",");
			ssb.append(String.format("%4.6f", waypoint.getLongitude()));

			ssb.append("\n");
			ssb.append(sb5);

			// The elevation is scaled by 3.28 and printed with no decimals, so 100 becomes " 328".
			ssb.append(String.format("%4.0f", elev * 3.28));

			ssb.append(sb25);
			ssb.append("\n");
			
			ssb.append(sb4);
			// A null description is replaced by a fallback resource string.
			if (waypoint.getDescription() != null) {
				ssb.append(waypoint.getDescription());
			} else {
				ssb.append(getResources().getString(R.string.WaypointDetailDialog_string10));
			}
			
			txtWaypointInfo.setText(ssb);
		}
		
		
		if (crowdistance <= 160.0) {
			ssb.append("\n");
			ssb.append(sb1);
			ssb.append(String.format("%4.1f", crowdistance / 1609.));
			ssb.append(sb2);
			ssb.append("\n");
			ssb.append(sb3);
			ssb.append(String.format("%3.0f", crowangle));
			ssb.append("°");
			ssb.append("\n");
			ssb.append(sb35);
			ssb.append(String.format("%4.6f", waypoint.getLatitude()));
			ssb.append("°");
			ssb.append(",");
			ssb.append(String.format("%4.6f", waypoint.getLongitude()));
			ssb.append("\n");
			ssb.append(sb5);
			ssb.append(String.format("%4.0f", elev * 3.28));
			ssb.append(sb25);
			ssb.append("\n"); 
			
			ssb.append(sb4);
			if (waypoint.getDescription() != null) {
				ssb.append(waypoint.getDescription());
			} else {
				ssb.append(getResources().getString(R.string.WaypointDetailDialog_string10));
			}
			
			txtWaypointInfo.setText(ssb);
		}	
	}

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	public WaypointDetailDialog() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment WaypointDetailDialog.
	 */
	public static WaypointDetailDialog newInstance(String param1, String param2) {
		// Both strings travel in the arguments Bundle, which the system keeps when it recreates
		// the fragment, unlike the waypoint field.
		WaypointDetailDialog fragment = new WaypointDetailDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment was built with the bare constructor rather than
		// newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}
	
	
	
	@Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Retaining the instance keeps the waypoint and parent fields across configuration changes
	    // such as rotation. It does not survive process death, which the null check in
	    // onCreateView handles.
	    setRetainInstance(true);

	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_waypoint_detail, container,
				false);
		txtWaypointInfo = (TextView) v.findViewById(R.id.txt_waypoint);
		close_button = (Button) v.findViewById(R.id.btn_close);
		close_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 dismiss();
				
			}
		});
		// Restored by the system after the process ended, the dialog has no waypoint to show.
		if (waypoint == null) {
			dismiss();
			return v;
		}
		// Must follow the txtWaypointInfo lookup above, because setWaypointText writes into that
		// view.
		setWaypointText();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String str = getResources().getString(R.string.WaypointDetailDialog_string9);
		SpannableString sb9 = new SpannableString(str);
		
		// A tap sets the waypoint as the host activity's reference, computes the shortest distance
		// to it, then closes the dialog.
		sb9.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
				((MainActivityEarth)activity).setReferenceWaypoint(waypoint);
           		((MainActivityEarth)activity).getShortestDistance(waypoint);
           		dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link keeps the colour applied by super but drops the underline.
                ds.setUnderlineText(false);
            }
        }, 0, str.length(),
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		ssb.append(sb9);
		txtWaypointRefSet = (TextView) v.findViewById(R.id.txt_waypoint_reference_set);
		txtWaypointRefSet.setText(ssb);
		// Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
		txtWaypointRefSet.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		SpannableStringBuilder ssb1 = new SpannableStringBuilder();
		String str1 = getResources().getString(R.string.FindDistanceTab1_PCT_string10);
		SpannableString sb10 = new SpannableString(str1);
		
		sb10.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
        		if(parent != null)
        		{
        			// The camera target sits ZOOM_TO_ALTITUDE above the waypoint's elevation.
        			parent.gotoMapPosition(waypoint, waypoint.getElevation() + ZOOM_TO_ALTITUDE);
        		}
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, str1.length(),
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		ssb1.append(sb10);
		txtWaypoinGotoMap = (TextView) v.findViewById(R.id.txt_waypoint_gotomap);
		txtWaypoinGotoMap.setText(ssb1);
		txtWaypoinGotoMap.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		
		
		return v;
	}

	/**
	 * Forwards the uri only while a listener is set; onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast assumes the fragment is attached to an Activity context.
		activity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Listener for interaction events from this fragment.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
