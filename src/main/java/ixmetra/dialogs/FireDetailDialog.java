/*
 * Shows the details of one fire waypoint in a dialog, with a link that moves the parent dialog's
 * map to it. Call setWaypoint, and setDialogFragment if the link should work, before the view is
 * created, because onCreateView immediately builds the text through setWaypointText. The text is a
 * styled SpannableStringBuilder made from string resources and waypoint fields. The link is a
 * ClickableSpan that enables the parent's fire layer and calls its gotoMapPosition.
 * setRetainInstance keeps this instance, and with it these fields, across activity recreation.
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

public class FireDetailDialog extends DialogFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    Button close_button;
    TextView txtWaypointInfo;
    TextView txtWaypoinGotoMap;
    FindFireDistanceDialog parent;
    Activity activity;
    /**
     * Added to a positive waypoint elevation to give the altitude used by the map link; used alone
     * when the elevation is zero or below.
     */
    double ZOOM_TO_ALTITUDE = 1000;
    private GpxWayPoint waypoint;

    public void setDialogFragment(FindFireDistanceDialog parent) {
        this.parent=parent;
    }

    public void setWaypoint(GpxWayPoint waypoint) {
        this.waypoint=waypoint;
    }

    /**
     * Must run after the dialog exists, since it reaches the title bar through getDialog(), and
     * after setWaypoint, since every value comes from waypoint.
     */
    void setWaypointText() {
        /* Customize the title bar */
        int androidR_id_title = android.R.id.title;
        // The title view is looked up by the platform id and may be absent, so it is styled only
        // when found.
        TextView titleBar = (TextView) getDialog().findViewById(androidR_id_title);
        if (titleBar != null) {
            titleBar.setGravity(Gravity.CENTER);
            titleBar.setBackgroundColor(Color.DKGRAY);
            titleBar.setPadding(10,10,10,10);
            titleBar.setTextSize(20.0f);
        }
        String waypointName=waypoint.getName();
        this.getDialog().setTitle(getResources().getString(R.string.WaypointDetailDialog_string0) + waypointName);
        double crowdistance = waypoint.crowdistance;
        double traildistance = waypoint.traildistance;
        double crowangle = waypoint.crowangle;
        double elevation=waypoint.getElevation();
        String symbol=waypoint.getSymbol();
        // s1, s4, s5, s6, s7, s8, s15 and s25 are bolded over their full length. s2, s3, s9 and
        // s11 stay plain, so in the message each bold label is followed by a value and a plain
        // suffix.
        String s1=getResources().getString(R.string.WaypointDetailDialog_string1);
        SpannableString ss1 = new SpannableString(s1);
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s2=getResources().getString(R.string.WaypointDetailDialog_string2);
        SpannableString ss2 = new SpannableString(s2);
        String s3=getResources().getString(R.string.WaypointDetailDialog_string3);
        SpannableString ss3 = new SpannableString(s3);
        String s4=getResources().getString(R.string.WaypointDetailDialog_string4);
        SpannableString ss4 = new SpannableString(s4);
        ss4.setSpan(new StyleSpan(Typeface.BOLD), 0, s4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s5=getResources().getString(R.string.WaypointDetailDialog_string5);
        SpannableString ss5 = new SpannableString(s5);
        ss5.setSpan(new StyleSpan(Typeface.BOLD),0,s5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s6=getResources().getString(R.string.WaypointDetailDialog_string6);
        SpannableString ss6 = new SpannableString(s6);
        ss6.setSpan(new StyleSpan(Typeface.BOLD),0,s6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s7=getResources().getString(R.string.WaypointDetailDialog_string7);
        SpannableString ss7 = new SpannableString(s7);
        ss7.setSpan(new StyleSpan(Typeface.BOLD),0,s7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s8=getResources().getString(R.string.WaypointDetailDialog_string8);
        SpannableString ss8 = new SpannableString(s8);
        ss8.setSpan(new StyleSpan(Typeface.BOLD),0,s8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String s15=getResources().getString(R.string.FindDistanceTab1_string15);
        SpannableString ss15 = new SpannableString(s15);
        ss15.setSpan(new StyleSpan(Typeface.BOLD), 0, ss15.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s11=getResources().getString(R.string.WaypointDetailDialog_string11);
        SpannableString ss11 = new SpannableString(s11);
        String s25=getResources().getString(R.string.FindDistanceTab1_string25);
        SpannableString ss25 = new SpannableString(s25);
        ss25.setSpan(new StyleSpan(Typeface.BOLD), 0, ss25.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String s9=getResources().getString(R.string.GpsData_string9);
        SpannableString ss9 = new SpannableString(s9);
        SpannableStringBuilder waypointInfoMessage=new SpannableStringBuilder();
        // Both branches build the same text, and exactly one runs for any ordinary distance. A NaN
        // distance fails both tests, so txtWaypointInfo is not set.
        if (crowdistance > 160) {
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss15);
            // A new SimpleDateFormat is created for each call and formats the date as
            // month/day/year with 24-hour time.
            waypointInfoMessage.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(waypoint.getDate()));
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss1);
            // The distance is divided by 1609 and printed with one decimal in width 4, e.g.
            // crowdistance 3218 gives " 2.0".
            waypointInfoMessage.append(String.format("%4.1f", crowdistance / 1609));
            waypointInfoMessage.append(ss2);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss4);
            // The angle is rounded to a whole number in width 3, e.g. 45.6 gives " 46", followed
            // by a degree sign.
            waypointInfoMessage.append(String.format("%3.0f", crowangle));
            waypointInfoMessage.append("\u00B0");
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss5);
            // Latitude and longitude are printed with six decimals, separated by a comma with no
            // space.
            waypointInfoMessage.append(String.format("%4.6f", waypoint.getLatitude()));
            waypointInfoMessage.append("\u00B0");
            waypointInfoMessage.append(",");
            waypointInfoMessage.append(String.format("%4.6f", waypoint.getLongitude()));
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss7);
            // Elevation is multiplied by 3.28 and printed with no decimals in width 4, e.g. 100
            // gives " 328".
            waypointInfoMessage.append(String.format("%4.0f", elevation * 3.28));
            waypointInfoMessage.append(ss3);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss25);
            waypointInfoMessage.append(waypoint.getAcres());
            waypointInfoMessage.append(ss9);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss6);
            // A null description falls back to the string10 resource.
            String strDescription = waypoint.getDescription();
            if (strDescription!=null) {
                waypointInfoMessage.append(waypoint.getDescription());
            } else {
                waypointInfoMessage.append(getResources().getString(R.string.WaypointDetailDialog_string10));
            }
            txtWaypointInfo.setText(waypointInfoMessage);
        }
        if (crowdistance <= 160) {
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss15);
            waypointInfoMessage.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(waypoint.getDate()));
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss1);
            waypointInfoMessage.append(String.format("%4.1f", crowdistance / 1609));
            waypointInfoMessage.append(ss2);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss4);
            waypointInfoMessage.append(String.format("%3.0f", crowangle));
            waypointInfoMessage.append("\u00B0");
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss5);
            waypointInfoMessage.append(String.format("%4.6f", waypoint.getLatitude()));
            waypointInfoMessage.append("\u00B0");
            waypointInfoMessage.append(",");
            waypointInfoMessage.append(String.format("%4.6f", waypoint.getLongitude()));
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss7);
            waypointInfoMessage.append(String.format("%4.0f", elevation * 3.28));
            waypointInfoMessage.append(ss3);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss25);
            waypointInfoMessage.append(waypoint.getAcres());
            waypointInfoMessage.append(ss9);
            waypointInfoMessage.append("\n");
            waypointInfoMessage.append(ss6);
            String strDescription = waypoint.getDescription();
            if (strDescription!=null) {
                waypointInfoMessage.append(waypoint.getDescription());
            } else {
                waypointInfoMessage.append(getResources().getString(R.string.WaypointDetailDialog_string10));
            }
            txtWaypointInfo.setText(waypointInfoMessage);
        }
    }

    public FireDetailDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FireDetailDialog.
     */
    public static FireDetailDialog newInstance(String param1, String param2) {
        FireDetailDialog fragment = new FireDetailDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the plain constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Retaining the instance keeps waypoint, parent and the other fields that are never
        // written to the Bundle when the activity is recreated.
        this.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fire_detail, container, false);
        txtWaypointInfo=(TextView)rootView.findViewById(R.id.txt_waypoint);
        close_button=(Button)rootView.findViewById(R.id.btn_close);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fills the info text now, so waypoint must already be set and the dialog must already
        // exist.
        this.setWaypointText();
        SpannableStringBuilder viewLocationLink=new SpannableStringBuilder();
        String sViewLocation1=getResources().getString( R.string.FragmentFireDistanceTab1_string1);
        SpannableString ss0 = new SpannableString(sViewLocation1);
        ClickableSpan clickableSpan0 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Without a parent the link does nothing. Otherwise the fire layer is switched on
                // first, then the altitude is chosen, e.g. elevation 250 gives 1250, and elevation
                // 0 or -5 gives 1000.
                if (parent!=null) {
                    parent.fireLocationsLayer.setEnabled(true);
                    double altitude;
                    if (waypoint.getElevation()<=0)
                        altitude=ZOOM_TO_ALTITUDE;
                    else
                        altitude=waypoint.getElevation()+ZOOM_TO_ALTITUDE;
                    parent.gotoMapPosition(waypoint, altitude);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        ss0.setSpan(clickableSpan0, 0, sViewLocation1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewLocationLink.append(ss0);
        txtWaypoinGotoMap=(TextView)rootView.findViewById(R.id.txt_waypoint_gotomap);
        txtWaypoinGotoMap.setText(viewLocationLink);
        // LinkMovementMethod makes the ClickableSpan respond to taps; without it the link text
        // would only be displayed.
        txtWaypoinGotoMap.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only when a listener is present, so nothing happens after onDetach
        // clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        activity=(Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach stops onButtonPressed from calling into a host that is
        // no longer attached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
