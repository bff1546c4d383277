/*
 * Shows the details of one GpxWayPoint in a dialog and offers a link that moves the map of the
 * owning FindHEEventDistanceDialog to that point. The caller must hand over the point and the
 * owner through setWaypoint and setDialogFragment before the dialog is shown, because onCreateView
 * reads both. onCreateView inflates the layout, wires the close button, fills the info text
 * through setWaypointText and attaches a clickable span to the second text view. The instance is
 * retained across configuration changes, so the point and owner stay set after a rotation even
 * though they are not saved in the arguments.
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

public class HEEventDetailDialog extends DialogFragment {
    /**
     * Offset added to the point's elevation (same unit as getElevation) to get the altitude passed
     * to gotoMapPosition when the link is tapped.
     */
    double ZOOM_TO_ALTITUDE = 3000;
    Button close_button;
    TextView txtWaypointInfo;
    TextView txtWaypoinGotoMap;
    /**
     * Owner whose event layer and gotoMapPosition the link uses; while it is null, tapping the
     * link does nothing.
     */
    FindHEEventDistanceDialog parent;
    /**
     * Must be set before onCreateView runs, because setWaypointText and the link's click handler
     * dereference it without a null check.
     */
    private GpxWayPoint waypoint;
    Activity activity;

    public void setDialogFragment(FindHEEventDistanceDialog parent) {
        this.parent = parent;
    }

    public void setWaypoint(GpxWayPoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * Builds the title and the multi-line info text from the waypoint, so it relies on the
     * fragment being shown as a dialog (getDialog() is dereferenced) and on txtWaypointInfo
     * already being bound. Each line is a bold label followed by a plain value. Appending a
     * SpannableString to the builder carries its bold span along, and the exclusive flags keep
     * that bold from spreading into the value appended right after it.
     */
    void setWaypointText() {
        // style the dialog's built-in title view, if the platform provides one
        int titleId = android.R.id.title;
        TextView tv = (TextView)getDialog().findViewById(titleId);
        if(tv != null) {
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.DKGRAY);
            tv.setPadding(10,10,10,10);
            tv.setTextSize(20);
        }

        // The title is a resource prefix followed directly by the place name, with no separator
        // added here.
        getDialog().setTitle(getResources().getString(R.string.WaypointHEEventDetailDialog_string0)+waypoint.getPlace());
        // The straight-line distance decides below which set of lines is shown, and it is
        // converted from metres to miles for display.
        double distanceInMeters = waypoint.crowdistance;
        double travelDistance = waypoint.traildistance;
        double direction = waypoint.crowangle;
        double altitude = waypoint.getElevation();
        waypoint.getSymbol();

        String msg0 = getResources().getString(R.string.WaypointHEEventDetailDialog_string1);
        SpannableString styled_distLabel = new SpannableString(msg0);
        styled_distLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, styled_distLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg1 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string2);
        SpannableString styledString1 = new SpannableString(msg1);
        // distLabel and elevLabel stay plain strings because they are appended after the numbers
        // as suffixes rather than placed before them as bold labels.
        String distLabel = styledString1.toString();
        String msg2 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string3);
        SpannableString styledString2 = new SpannableString(msg2);
        String elevLabel = styledString2.toString();
        String msg3 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string4);
        SpannableString styledDirectionLabel = new SpannableString(msg3);
        styledDirectionLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg4 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string5);
        SpannableString styledLatLongLabel = new SpannableString(msg4);
        styledLatLongLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg5 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string6);
        SpannableString styledString5 = new SpannableString(msg5);
        styledString5.setSpan(new StyleSpan(Typeface.BOLD), 0, msg5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg6 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string7);
        SpannableString styledAltLabel = new SpannableString(msg6);
        styledAltLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg7 = getResources().getString(R.string.WaypointEarthquakeDetailDialog_string8);
        SpannableString styledString7 = new SpannableString(msg7);
        styledString7.setSpan(new StyleSpan(Typeface.BOLD), 0, msg7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg8 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string15);
        SpannableString styledTimeLabel = new SpannableString(msg8);
        styledTimeLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg9 = getResources().getString(R.string.WaypointDetailDialog_string11);
        SpannableString styledString9 = new SpannableString(msg9);
        String msg10 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string25);
        SpannableString styledMagnitudeLabel = new SpannableString(msg10);
        styledMagnitudeLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg11 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string29);
        SpannableString styledRegionLabel = new SpannableString(msg11);
        styledRegionLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msg12 = getResources().getString(R.string.FindEarthquakeDistanceTab1_string26);
        SpannableString styledLocationLabel = new SpannableString(msg12);
        styledLocationLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, msg12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Points farther than 160 m get a magnitude line; closer points get the same lines without
        // it. A NaN distance passes neither test, so the info view keeps whatever text it already
        // had.
        SpannableStringBuilder wptInfo = new SpannableStringBuilder();
        // The pattern has no time zone, so the formatter uses the device's default zone.
        String timeFmtStr = "MM/dd/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFmtStr);
        if (distanceInMeters > 160) {
            wptInfo.append("\n");
            wptInfo.append(styledTimeLabel);
            wptInfo.append(sdf.format(waypoint.getDate()));
            wptInfo.append("\n");
            wptInfo.append(styledLocationLabel);
            wptInfo.append(waypoint.getPlace());
            wptInfo.append("\n");
            wptInfo.append(styled_distLabel);
            // For example, a crowdistance of 16090 m gives 16090 / 1609.0 = 10.0, which is printed
            // as "10.0".
            wptInfo.append(String.format("%4.1f", distanceInMeters / 1609.0) + distLabel); // meters to miles
            wptInfo.append("\n");
            wptInfo.append(styledDirectionLabel);
            wptInfo.append(String.format("%3.0f", direction) + "\u00B0");
            wptInfo.append("\n");
            wptInfo.append(styledLatLongLabel);
            // Both coordinates are printed with six decimals. The degree sign follows only the
            // latitude, and a comma with no space comes before the longitude.
            wptInfo.append(String.format("%4.6f", waypoint.getLatitude()) + "\u00B0" + "," + String.format("%4.6f", waypoint.getLongitude()));
            wptInfo.append("\n");
            wptInfo.append(styledAltLabel);
            // For example, an elevation of 100 m gives 100 * 3.28 = 328.0, which is printed with
            // no decimals and padded to width 4 as " 328".
            wptInfo.append(String.format("%4.0f", altitude * 3.28) + elevLabel); // meters to feet

            wptInfo.append("\n");
            wptInfo.append(styledMagnitudeLabel);
            wptInfo.append(String.valueOf(waypoint.getEarthquakeMagnitude()));
            wptInfo.append("\n");
            wptInfo.append(styledRegionLabel);
            // Depth is multiplied by 0.621 and shown with two decimals, so 10 becomes "6.21",
            // followed by the same suffix as the distance line.
            wptInfo.append(String.format("%3.2f", waypoint.getEarthquakeDepth() * 0.621) + distLabel); // Km to miles
            wptInfo.append("\n");


            txtWaypointInfo.setText(wptInfo);
        }
        // Same lines in the same order as the branch above, without the magnitude line.
        if (distanceInMeters <= 160) {
            wptInfo.append("\n");
            wptInfo.append(styledTimeLabel);
            wptInfo.append(sdf.format(waypoint.getDate()));
            wptInfo.append("\n");
            wptInfo.append(styledLocationLabel);
            wptInfo.append(waypoint.getPlace());
            wptInfo.append("\n");

            wptInfo.append(styled_distLabel);
            wptInfo.append(String.format("%4.1f", distanceInMeters / 1609.0) + distLabel); // meters to miles
            wptInfo.append("\n");
            wptInfo.append(styledDirectionLabel);
            wptInfo.append(String.format("%3.0f", direction) + "\u00B0");
            wptInfo.append("\n");
            wptInfo.append(styledLatLongLabel);
            wptInfo.append(String.format("%4.6f", waypoint.getLatitude()) + "\u00B0" + "," + String.format("%4.6f", waypoint.getLongitude()));
            wptInfo.append("\n");
            wptInfo.append(styledAltLabel);
            wptInfo.append(String.format("%4.0f", altitude * 3.28) + elevLabel); // meters to feet

            wptInfo.append("\n");
            wptInfo.append(styledRegionLabel);
            wptInfo.append(String.format("%3.2f", waypoint.getEarthquakeDepth() * 0.621) + distLabel); // Km to miles
            wptInfo.append("\n");
            txtWaypointInfo.setText(wptInfo);
          }
    }

    // newInstance constructor for creating fragment with arguments
    public static HEEventDetailDialog newInstance(String param1, String param2) {
        // The arguments bundle lets the two strings survive when the fragment is recreated;
        // onCreate reads them back under the same keys.
        HEEventDetailDialog fragment = new HEEventDetailDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HEEventDetailDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-arg constructor rather than
        // newInstance, and in that case both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so waypoint and parent, which
        // live only in fields, are still set when the view is rebuilt.
        setRetainInstance(true);
        return dialog;
    }

    // This method creates an instance of the ClickableSpan class and overrides its onClick() method to define the behavior when clicking the text:
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // txtWaypointInfo has to be assigned before setWaypointText runs, because that method
        // writes the info text into it.
        View rootView = inflater.inflate(R.layout.fragment_heevent_detail, container, false);
        txtWaypointInfo = (TextView) rootView.findViewById(R.id.txt_waypoint);
        close_button = (Button)rootView.findViewById(R.id.btn_close);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setWaypointText();

        SpannableStringBuilder wptInfo = new SpannableStringBuilder();
        String msg = getResources().getString(R.string.FindHEEventDistanceTab1_string10);
        SpannableString styledString = new SpannableString(msg);
        // A tap turns on the owner's event layer and then asks the owner to move to the waypoint
        // at an altitude derived from its elevation.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (parent != null) {
                    parent.heEventLocationsLayer.setEnabled(true);
                    double altitude = waypoint.getElevation();
                    // Non-positive elevations use the fixed offset alone. For example, an
                    // elevation of 250 gives 3250, while 0 or -5 give 3000.
                    altitude = altitude <=0 ? ZOOM_TO_ALTITUDE: altitude + ZOOM_TO_ALTITUDE;
                    parent.gotoMapPosition(waypoint, altitude);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The super call applies the default link colour; only the underline is then
                // turned off.
                ds.setUnderlineText(false);
            }
        };
        styledString.setSpan(clickableSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wptInfo.append(styledString);
        txtWaypoinGotoMap = (TextView) rootView.findViewById(R.id.txt_waypoint_gotomap);
        txtWaypoinGotoMap.setText(wptInfo);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpan, so the
        // link would not respond.
        txtWaypoinGotoMap.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    /**
     * Forwards the URI only when a listener is set; after onDetach clears mListener, this call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast without a check, so attaching to a context that is not an Activity
        // throws ClassCastException.
        this.activity = (Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed sees a null listener and no longer calls back into the
        // former host.
        mListener = null;
    }

    /**
     * Bundle keys written by newInstance and read back by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
