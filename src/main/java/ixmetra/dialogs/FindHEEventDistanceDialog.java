/*
 * Shows a three-tab dialog that reports whether a position and the event list are ready, then
 * hands a chosen event waypoint to the host activity so it can move the map. newInstance stores
 * the globe view, event service, GPS listener and event layer directly on the instance, and
 * setRetainInstance keeps that object across activity re-creation. onCreateView registers a local
 * broadcast receiver that colours the GPS status line by satellite count, builds the tab pager and
 * starts a background status thread. That thread polls for a position and for the loaded list,
 * then posts its results to the UI through gpsHandler, writing into ft1 and ft3. The close button,
 * cancel and gotoMapPosition each remove gpsData from WorldWindowFragment.lm before the dialog
 * goes away.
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
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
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
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.util.ArrayList;

import ixmetra.MyApplicationEarth;
import ixmetra.services.GpsCloudService;
import ixmetra.services.HEEventCloudService;
import ixmetra.views.WorldWindowFragment;

public class FindHEEventDistanceDialog extends DialogFragment {

    CheckBox chkEnableLayer;

    /**
     * Holds the instance most recently built by newInstance; nothing in this class clears it.
     */
    public static FindHEEventDistanceDialog findHEEventDistanceDialog;

    SectionsPagerAdapter sectionsPagerAdapter;
    HEEventCloudService heEventCloudInterface;

    /**
     * Tab fragments by pager position: ft3 is page 0, ft1 is page 1 and ft2 is page 2. The status
     * thread and gotoMapPosition dereference these fields directly instead of asking the pager.
     */
    public FragmentHEEventDistanceTab1 ft1;
	public FragmentHEEventDistanceTab2 ft2;
	public FragmentHEEventDistanceTab3 ft3;

    RenderableLayer heEventLocationsLayer;

    GpsCloudService gpsData;

    protected WorldWindowGLSurfaceView wwd;

    public TextView txtGpsStatus;
    public TextView txtEarthquakeRequestStatus;

    /**
     * Created when the dialog object is constructed, so it posts to the looper of the constructing
     * thread; checkPositionStatus uses it to run its view updates there instead of on its worker
     * thread.
     */
    Handler gpsHandler = new Handler();
    public Handler mHandler;

    ResponseReceiver receiver;

    /**
     * Host activity as cast in onAttach; gotoMapPosition calls it without a null check.
     */
    FindEarthquakeDistanceDialog.GoToMapPositionListener mCallback;

	/**
	 * The arguments Bundle is empty, and the references are set on the object itself rather than
	 * saved in state, so they survive only because onCreateDialog retains the instance.
	 */
	public static FindHEEventDistanceDialog newInstance(WorldWindowGLSurfaceView wwd,
                                        HEEventCloudService heEventCloudInterface,
                                        GpsCloudService gpsData,
                                        RenderableLayer heEventLocationsLayer) {

		findHEEventDistanceDialog = new FindHEEventDistanceDialog();

		Bundle args = new Bundle();
        findHEEventDistanceDialog.setArguments(args);

        findHEEventDistanceDialog.setReferences(wwd, heEventCloudInterface, gpsData, heEventLocationsLayer);

		return findHEEventDistanceDialog;
	}
    /**
     * Page count returned by getCount; getItem and getPageTitle handle positions 0 to 2 and return
     * null for any other.
     */
    int Numboftabs = 3;

    void setReferences(WorldWindowGLSurfaceView wwd,
                        HEEventCloudService heEventCloudInterface,
                        GpsCloudService gpsData,
                        RenderableLayer heEventLocationsLayer) {

        this.wwd = wwd;
        this.heEventCloudInterface = heEventCloudInterface;

        this.gpsData = gpsData;

        this.heEventLocationsLayer = heEventLocationsLayer;

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        /* This makes sure that the container activity has implemented
        the callback interface. If not, it throws an exception
        */
        try {
            // If the activity does not implement the listener, the original ClassCastException is
            // replaced by one whose message starts with the context's description.
            mCallback = (FindEarthquakeDistanceDialog.GoToMapPositionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mHandler = new Handler();

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps this fragment object when the activity is re-created, so the fields set by
        // setReferences, which are not in the arguments Bundle, stay set.
        setRetainInstance(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Register dialog receiver
        IntentFilter filter = new IntentFilter(ResponseReceiver.LOCAL_ACTION);

        receiver = new ResponseReceiver();
        // Registered on every view creation and unregistered in onDestroyView, so each
        // registration is paired with one view lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setDlgRef(this);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dialog_find_heevent_distance, null);

        txtGpsStatus = (TextView) rootView.findViewById(R.id.gpsstatus_textview);
        txtEarthquakeRequestStatus = (TextView) rootView.findViewById(R.id.earthquake_request_textview);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 3 pages on each side covers all three tabs, so no tab fragment is destroyed
        // while swiping and ft1, ft2 and ft3 keep pointing at live pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(sectionsPagerAdapter);

        Button ok_btn = (Button) rootView.findViewById(R.id.find_dialog_close_btn);

        ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applies immersive full-screen to the activity window, then stops location
                // updates to gpsData before dismissing.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WorldWindowFragment.lm.removeUpdates(gpsData);
                dismiss(); // exit without further ado
            }
        });

        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange);
            }

            public int getDividerColor(int arg0) {
                return getResources().getColor(R.color.orange);
            }

        });
        tabs.setDividerColors(getResources().getColor(R.color.white));
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.color_background));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.orange));
        tabs.setViewPager(viewPager);

        chkEnableLayer = (CheckBox) rootView.findViewById(R.id.chkEnableEarthquakesLayer);
        // Starts in the layer's current state; each click copies the checkbox state to the layer,
        // so the map and the checkbox stay in step.
        chkEnableLayer.setChecked(heEventLocationsLayer.isEnabled());
        chkEnableLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                heEventLocationsLayer.setEnabled(chkEnableLayer.isChecked());

            }
        });

        // ft1 and ft2 are created here, not only in getItem, so that the status thread and
        // gotoMapPosition find them non-null. While these fields are set, getItem returns the same
        // objects, and instantiateItem points them at the pages the pager restores.
        if (ft2 == null) {
            ft2 = new FragmentHEEventDistanceTab2();
            ft2.setDialogFragment(this);
        }

        if (ft1 == null) {
            ft1 = new FragmentHEEventDistanceTab1();
            ft1.setDialogFragment(this);
        }

        // Started after ft1 and ft2 are assigned, because the thread's final step calls
        // ft1.getFirstGpsNearestWaypoint.
        updatePositionStatus();

        return rootView;
    }

	private ViewPager viewPager;
	SlidingTabLayout tabs;

    /**
     * Maps page 0 to ft3, page 1 to ft1 and page 2 to ft2, creating each on first request and
     * storing it in the dialog's fields so other code reaches the same objects.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set by setDlgRef; getItem and instantiateItem reach the dialog through
         * FindHEEventDistanceDialog.this instead.
         */
        FindHEEventDistanceDialog parent;

        public void setDlgRef(FindHEEventDistanceDialog parent) {
            this.parent = parent;
        }

        public SectionsPagerAdapter(FragmentManager fm) {

			super(fm);

		}

		@Override

		public android.support.v4.app.Fragment getItem(int position) {

			if(position == 0) {
                if(ft3 == null) {
                    ft3 = new FragmentHEEventDistanceTab3();
                    ft3.setDialogFragment(FindHEEventDistanceDialog.this);
                }

                return ft3;
            }

            if(position == 1) {
                if(ft1 == null) {
                    ft1 = new FragmentHEEventDistanceTab1();
                    ft1.setDialogFragment(FindHEEventDistanceDialog.this);
                }

                return ft1;
            }

            if(position == 2) {
                if(ft2 == null) {
                    ft2 = new FragmentHEEventDistanceTab2();
                    ft2.setDialogFragment(FindHEEventDistanceDialog.this);
                }

                return ft2;
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment restored by the child FragmentManager
            // without calling getItem, so each field is re-pointed at the object actually shown
            // and its dialog reference is refreshed.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                ft3 = (FragmentHEEventDistanceTab3) item;
                ft3.setDialogFragment(FindHEEventDistanceDialog.this);
            } else if (position == 1) {
                ft1 = (FragmentHEEventDistanceTab1) item;
                ft1.setDialogFragment(FindHEEventDistanceDialog.this);
            } else if (position == 2) {
                ft2 = (FragmentHEEventDistanceTab2) item;
                ft2.setDialogFragment(FindHEEventDistanceDialog.this);
            }
            return item;
        }

		@Override

		public CharSequence getPageTitle(int position) {

			// Titles follow the same order as getItem: page 0 is ft3's tab, then ft1's, then
			// ft2's.
			switch (position) {

                case 0:
                    return getResources().getString(R.string.FindHEEventDistanceTab3_string8);
                case 1:
                    return getResources().getString(R.string.FindDistanceDialog_string0);
                case 2:
                    return getResources().getString(R.string.FindDistanceDialog_string1);
           }

           return null;

		}

		@Override

		public int getCount() {

			return Numboftabs;

		}

	}

    /**
     * Reads the "outText" extra and takes the text between its first '(' and first ')' as a
     * satellite count. Example: "Sats (5)" gives substring "5", which is 5; that is above 3 and
     * below 7, so the background turns yellow. Below 4 is red and 7 or more is green. The full
     * text is then shown unchanged.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String LOCAL_ACTION = "ixmetra.dialogs.ALL_DONE";

        @Override
        public void onReceive(Context context, Intent intent) {
            String strOut;

            strOut = intent.getStringExtra("outText");

            int posStart;
            int posStop;
            int iNoSats;
            String strNoSats;

            posStart = strOut.indexOf("(");
            posStop = strOut.indexOf(")");
            strNoSats = strOut.substring(posStart + 1, posStop);
            iNoSats = Integer.parseInt(strNoSats);
            if(iNoSats < 4)
                txtGpsStatus.setBackgroundColor(Color.RED);
            if((iNoSats > 3) && (iNoSats < 7))
                txtGpsStatus.setBackgroundColor(Color.YELLOW);
            if(iNoSats > 6)
                txtGpsStatus.setBackgroundColor(Color.GREEN);

            txtGpsStatus.setText(strOut);
        }
    }

    /**
     * Closes ft2's wpd dialog if one is open, forwards the waypoint and distance to the host with
     * two zeros and true, stops location updates and dismisses. ft2 must already be set, which
     * onCreateView does before the pager shows a page.
     */
    public void gotoMapPosition(GpxWayPoint earthquakeWayPoint, double distance) {

        // Dismiss modal listener dialog (just in case it's still up)
        if(ft2.wpd != null) ft2.wpd.dismiss();

        mCallback.GoToMapPosition(earthquakeWayPoint, distance, 0, 0, true);
        WorldWindowFragment.lm.removeUpdates(gpsData);

        dismiss(); // exit without further ado
    }

    /**
     * Each call starts a separate worker thread that runs one checkPositionStatus pass.
     */
    public void updatePositionStatus() {
        Thread thread = new Thread(new checkPositionStatus());
        thread.start();
    }

    /* waits for a position fix and for the event list to be loaded,
    * then reports the request status */
    class checkPositionStatus implements Runnable {

        /**
         * Written by run on the worker thread and read by the runnables it posts afterwards; pos
         * stays null when no fix is found.
         */
        boolean locationFound = false;
        boolean earthquakesLoaded = false;
        Position pos = null;

        public void run() {

            // The first status text is posted to the handler's thread; isAdded skips the update
            // once the dialog is detached, because getResources would throw then.
            gpsHandler.post(new Runnable() {
                public void run() {
                    if (isAdded())
                        txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string12));
                }
            });

            // Type 1 waits for a live fix from gpsData; any other type takes the stored reference
            // position at once and counts it as found.
            if (MyApplicationEarth.gpsController.getReferenceLocationType() == 1) {

                int iRetryCount = 0;

                // Checks once a second. With a minimum wait of 30, the counter runs from 0 to 30,
                // so there are 31 sleeps (about 31 s) before the loop gives up with locationFound
                // false.
                while (true) {
                    SystemClock.sleep(1000);
                    if (gpsData.currentHikerPosition != null) {
                        locationFound = true;
                        pos = gpsData.currentHikerPosition;
                        break;
                    }

                    if (iRetryCount >= MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync()) {
                        locationFound = false;
                        break;
                    }

                    iRetryCount++;
                }

            } else {
                locationFound = true;
                pos = MyApplicationEarth.gpsController.getReferencePosition();  // Use reference position
            }

            // Reports the position outcome. On failure, ft3's last-request line gets the same red
            // text, built from the wait time and a suffix string.
            gpsHandler.post(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        if (locationFound) {
                            txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string13));
                            txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string16));
                        }

                        if (!locationFound) {
                            txtEarthquakeRequestStatus.setText(
                                    getResources().getString(R.string.FindHEEventDistanceTab1_string19)
                                            + MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() +
                                            getResources().getString(R.string.FindDistanceTab1_string30));
                            txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
                            ft3.updateLastRequestStatus(
                                    getResources().getString(R.string.FindHEEventDistanceTab1_string19)
                                            + MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync()
                                            + getResources().getString(R.string.FindDistanceTab1_string30), Color.RED);
                        }
                    }
                }
            });

            // The list wait is skipped once the dialog is detached. earthquakesLoaded then stays
            // false, and the final post does nothing because it also checks isAdded.
            if (isAdded()) {

                int iRetryCount = 0;

                /* now wait for the earthquake lists to be built */
                while (true) {
                    // give responses up to 15 seconds to come in
                    SystemClock.sleep(1000);

                    // Checks run in order: success, then timeout, then read error. The counter
                    // starts at 0 and the timeout test follows the sleep, so there are 16
                    // one-second sleeps before iRetryCount reaches 15.
                    if (HEEventCloudService.earthquakesLoaded == true) {
                        earthquakesLoaded = true;
                        break;
                    }

                    // did we time out waiting for response?
                    if (iRetryCount == 15) {
                        earthquakesLoaded = false;
                        break;
                    }

                    if (HEEventCloudService.earthquakesErrorReading == true) {
                        earthquakesLoaded = false;  // error getting data file
                        break;
                    }

                    iRetryCount++;
                }
            }

            // Final result, chosen in order: list not loaded (read error or timeout, red), no
            // position (red), no nearest waypoint from ft1 for pos (yellow), otherwise green with
            // counts. Each failure returns early so later messages do not overwrite it.
            gpsHandler.post(new Runnable() {
                public void run() {

                    if (isAdded()) {
                        if (earthquakesLoaded == false) {

                            if (HEEventCloudService.earthquakesErrorReading == true) {
                                txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string35));
                                txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
                                ft3.updateLastRequestStatus(getResources().getString(R.string.FindHEEventDistanceTab1_string35), Color.RED);
                            } else {
                                txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string18));
                                txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
                                ft3.updateLastRequestStatus(getResources().getString(R.string.FindHEEventDistanceTab1_string18), Color.RED);
                            }
                            return;
                        }

                        txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string17));
                        txtEarthquakeRequestStatus.setBackgroundColor(Color.GREEN);
                        // The last-update text is refreshed only when the service has recorded an
                        // event.
                        if(heEventCloudInterface.lastUpdaterEvent != null)
                            ft3.updateLastUpdateText(heEventCloudInterface.lastUpdaterEvent);

                        if (!locationFound) {
                            txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string20));
                            txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
                            ft3.updateLastRequestStatus(getResources().getString(R.string.FindHEEventDistanceTab1_string20), Color.RED);
                            return;
                        }

                        if (ft1.getFirstGpsNearestWaypoint(pos) == false) {
                            txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindHEEventDistanceTab1_string28));
                            txtEarthquakeRequestStatus.setBackgroundColor(Color.YELLOW);
                            ft3.updateLastRequestStatus(getResources().getString(R.string.FindHEEventDistanceTab1_string28), Color.YELLOW);
                            return;
                        }

                        // Both counts stay 0 when the service's list is null; otherwise the total
                        // is the list size and the filtered count is the service's magFilterCount.
                        int totalMags = 0;
                        int filteredMags = 0;

                        ArrayList<GpxWayPoint> earthquakesWayPointList = HEEventCloudService.earthquakesWayPointList;
                        if(earthquakesWayPointList != null) {

                            totalMags = HEEventCloudService.earthquakesWayPointList.size();
                            filteredMags = heEventCloudInterface.magFilterCount;

                        }

                        String strMsg = getResources().getString(R.string.FindHEEventDistanceTab1_string31);
                        txtEarthquakeRequestStatus.setText(strMsg);
                        txtEarthquakeRequestStatus.setBackgroundColor(Color.GREEN);
                        ft3.txtLastEarthquakeRequestStatus.setText(strMsg);
                        ft3.updateLastRequestStatus(getResources().getString(R.string.FindHEEventDistanceTab1_string31), Color.GREEN);
                        ft3.setResultsStatus(totalMags, filteredMags);

                    }
                }
            });
        }
    }

    /**
     * Runs each time the dialog becomes visible and applies immersive full-screen to the dialog's
     * own window, separate from the activity window that the close button adjusts.
     */
    @Override
    public void onStart() {
        super.onStart();
        android.view.Window window = getDialog().getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        // Sizes the dialog window to fill the screen, centred, after super.onResume, when
        // getDialog() has a window.
        super.onResume();
        android.view.Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling with the back key or an outside touch skips the close button, so location
        // updates are stopped here as well.
        WorldWindowFragment.lm.removeUpdates(gpsData);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset prevent a second unregister; onCreateView registers a fresh
        // receiver the next time the view is built.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }


}
