/*
 * Shows a fullscreen, two-tab dialog for fire distances, hosted in a ViewPager under a
 * SlidingTabLayout. While the dialog is open it listens for local GPS status broadcasts and colors
 * a status bar by satellite count. A checkbox shows or hides the fire locations layer. Instances
 * should come from newInstance, because setReferences supplies the map view, fire service, GPS
 * listener and layer that onCreateView and the click handlers read. The tab fragments receive a
 * reference back to this dialog and call gotoMapPosition. That method passes the chosen waypoint
 * to the hosting activity's callback, stops GPS updates and closes the dialog.
 */
package ixmetra.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.dialogs.SlidingTabLayout;
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.RenderableLayer;

import ixmetra.services.FireCloudService;
import ixmetra.services.GpsCloudService;
import ixmetra.views.WorldWindowFragment;

public class FindFireDistanceDialog extends DialogFragment {
    public FragmentFireDistanceTab1 ft1;
    public FragmentFireDistanceTab2 ft2;
    int Numboftabs = 3;
    ResponseReceiver receiver;
    public TextView txtGpsStatus;
    GpsCloudService gpsData;
    FindEarthquakeDistanceDialog.GoToMapPositionListener mCallback;
    SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    SlidingTabLayout tabs;
    /**
     * Points at the most recent dialog made by newInstance, so other code can reach it without a
     * fragment lookup.
     */
    public static FindFireDistanceDialog findFireDistanceDialog;
    protected WorldWindowGLSurfaceView wwd;
    FireCloudService fireCloudInterface;
    RenderableLayer fireLocationsLayer;
    CheckBox chkEnableLayer;

    /**
     * The arguments bundle stays empty. The references are plain fields set here, so they exist
     * only on instances made through this factory and kept alive by setRetainInstance.
     */
    public static FindFireDistanceDialog newInstance(WorldWindowGLSurfaceView wwd, FireCloudService cloudService,GpsCloudService gpsData,RenderableLayer fireDurationLayer)
    {
        FindFireDistanceDialog frag = new FindFireDistanceDialog();
        findFireDistanceDialog =frag;
        Bundle args = new Bundle();
        frag.setArguments(args);
        frag.setReferences(wwd,cloudService,gpsData,fireDurationLayer);
        return findFireDistanceDialog;
    }

    void setReferences(WorldWindowGLSurfaceView wwd, FireCloudService fireCloudInterface, GpsCloudService gpsData, RenderableLayer fireLocationsLayer)
    {
        this.wwd = wwd;
        this.fireCloudInterface = fireCloudInterface;
        this.gpsData = gpsData;
        this.fireLocationsLayer = fireLocationsLayer;
    }


    /**
     * Receives broadcasts with LOCAL_ACTION, sent through LocalBroadcastManager while the view
     * exists. It reads the status text from the "outText" extra.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String LOCAL_ACTION=  "ixmetra.dialogs.ALL_DONE";
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String outText = intent.getStringExtra("outText");
            // Satellite count is given in parentheses within the status text
            int startPos = outText.indexOf("(");
            int endPos = outText.indexOf(")");
            // Takes the text between the first "(" and the first ")" as the satellite count, so
            // "GPS fix (5)" gives "5".
            String satelliteCount = outText.substring(startPos+1,endPos);
            int intSatelliteCount = Integer.parseInt(satelliteCount);
            // Maps the count to three bands: 0 to 3 is red, 4 to 6 is yellow and 7 or more is
            // green. A count of 5 therefore turns the bar yellow.
            if(intSatelliteCount<4)
                txtGpsStatus.setBackgroundColor(Color.RED);
            if(intSatelliteCount>3 && intSatelliteCount<7)
                txtGpsStatus.setBackgroundColor(Color.YELLOW);
            if(intSatelliteCount>6)
                txtGpsStatus.setBackgroundColor(Color.GREEN);


            txtGpsStatus.setText(outText);
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Retaining the instance keeps the fields set by setReferences across rotation, since none
        // of them are saved in the arguments.
        setRetainInstance(true);    // Retain dialog between config changes

        return dialog;



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        IntentFilter filter = new IntentFilter(ResponseReceiver.LOCAL_ACTION);
        receiver = new ResponseReceiver();
        // Registered here and unregistered in onDestroyView, so status updates reach txtGpsStatus
        // only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);


        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setDlgRef(this);
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.dialog_find_fire_distance, null);
        txtGpsStatus = (TextView)v.findViewById(R.id.gpsstatus_textview);
        // Setup the tabs and main frame
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both tab fragments and their views alive while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(sectionsPagerAdapter);

        Button b = (Button) v.findViewById(R.id.find_dialog_close_btn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops location updates to gpsData through the shared location manager before
                // closing, so the listener does not keep running after the dialog is gone.
                WorldWindowFragment.lm.removeUpdates(gpsData);
                dismiss();
            }
        });


        chkEnableLayer = (CheckBox) v.findViewById(R.id.chkEnableFiresLayer);
        // Starts the checkbox from the layer's current state. Each click then copies the checked
        // state back to the layer.
        chkEnableLayer.setChecked(fireLocationsLayer.isEnabled());
        chkEnableLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireLocationsLayer.setEnabled(chkEnableLayer.isChecked());
            }
        });


        tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);

        // Both the indicator and the divider use orange for every tab position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.orange);
            }

        });

        tabs.setDividerColors(getResources().getColor(R.color.white));
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.color_background));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.orange));
        tabs.setViewPager(viewPager);

        return v;
    }

    /*  onStart and onResume together make the dialog fullscreen
           */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Supplies the two tab fragments and their titles. It keeps ft1 and ft2 pointing at the
     * fragments the pager really shows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        FindFireDistanceDialog parent;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setDlgRef(FindFireDistanceDialog parent) {
            // Sets up local reference to the dialog that invoked this method
            this.parent = parent;
        }

        /**
         * FragmentPagerAdapter calls this only when the child fragment manager holds no fragment
         * for that page. The new fragment is cached in ft1 or ft2 and given the dialog reference.
         */
        @Override
        public Fragment getItem(int i) {
            // Get fragment for tab requested
            if (i == 0) {
                if (ft1 == null) {
                    ft1= new FragmentFireDistanceTab1();
                    ft1.setDialogFragment(FindFireDistanceDialog.this);
                }


                return ft1;
            } else if (i == 1) {

                if (ft2 == null) {
                    ft2 = new FragmentFireDistanceTab2();
                    ft2.setDialogFragment(FindFireDistanceDialog.this);
                }


                return ft2;


            } else  {
                return null;

            }

        }

        /**
         * After a restore, the fragment manager gives back existing fragments without calling
         * getItem. This reassigns ft1 and ft2 and links them to this dialog again, so the fields
         * never point at stale instances.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                ft1 = (FragmentFireDistanceTab1) item;
                ft1.setDialogFragment(FindFireDistanceDialog.this);
            } else if (position == 1) {
                ft2 = (FragmentFireDistanceTab2) item;
                ft2.setDialogFragment(FindFireDistanceDialog.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            // The number of pages shown. getItem and getPageTitle handle positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
           switch (position) {
                case 0:
                    return getResources().getString(R.string.FindFireDistanceDialog_string0);
                case 1:
                    return getResources().getString(R.string.FindDistanceDialog_string1);
           }
            return null;
        }
    }
    public interface GoToMapPositionListener {
        void GoToMapPosition(GpxWayPoint wayPoint, double altitude, double latitude, double longitude, boolean useWaypoint);
    }
    /**
     * Expects ft2 to exist, which is normal once the pager has built its pages. It first closes
     * the tab's open wpd dialog, if there is one.
     */
    public void gotoMapPosition(GpxWayPoint wayPoint, double range) {
        if(ft2.wpd!=null)
            ft2.wpd.dismiss();
        // The range goes into the altitude parameter. Latitude and longitude are 0 because
        // useWaypoint is true, so the callback takes the position from the waypoint.
        mCallback.GoToMapPosition(wayPoint, range, 0,0,true);
        WorldWindowFragment.lm.removeUpdates(gpsData);
        dismiss();
    }
    @Override
    public void onAttach( Context activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener. Otherwise attaching fails with a
            // ClassCastException that names the activity.
            mCallback = (FindEarthquakeDistanceDialog.GoToMapPositionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The window is stretched to full width and height here, because the sizes given earlier
        // in the lifecycle get replaced when the dialog is shown.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch cancels without using the close button, so GPS updates are
        // stopped here as well.
        WorldWindowFragment.lm.removeUpdates(gpsData);
    }
    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so no later broadcast can update the old
        // txtGpsStatus.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
