/*
 * Hosts the location picker as a full-screen dialog with no title and three swipeable tabs: stored
 * locations, place-name search and coordinates. The inner pager adapter builds each tab fragment
 * lazily. newInstance hands the globe view and settings to the dialog, and the adapter passes
 * both, plus the dialog itself, to a tab every time it supplies one. Tabs close the dialog through
 * dismiss, which first calls the host activity's setSettingsFireEarthquakeLocation. A static field
 * keeps the latest instance, set both by newInstance and when the dialog is created.
 */
package com.ixmetra.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmetra.android.core.R;
import com.ixmetra.data.Settings;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

public class FindLocationDialog extends DialogFragment {

    protected WorldWindowGLSurfaceView wwd;
    /**
     * Shared by all instances; newInstance and onCreateDialog both overwrite it, so it refers to
     * whichever dialog was made or created last.
     */
    static FindLocationDialog parent;
    private ViewPager viewPager;
    SlidingTabLayout tabs;
    SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Tabs are cached on the dialog rather than in the adapter, so a new adapter built in
     * onCreateView hands back the same tab instances and their contents.
     */
    FindLocationFragmentTab2 ft2;
    FindLocationFragmentTab1 ft1;
    FindLocationFragmentTab3 ft3;
    int Numboftabs = 3;
    Settings myApplicationData;

    /**
     * Set in onAttach; dismiss calls it with no null check, so the dialog must be attached before
     * anything dismisses it.
     */
    OnItemClickedListener mCallback;
    // Container Activity must implement this interface
    public interface OnItemClickedListener {
        public void setSettingsFireEarthquakeLocation();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity is cast here, so an activity without the interface fails at attach
        // time rather than later in dismiss.
        try {
            mCallback = (OnItemClickedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * The references go into fields while the arguments bundle stays empty, so they exist only on
     * this instance object.
     */
    public static FindLocationDialog newInstance(WorldWindowGLSurfaceView wwd, Settings myData) {
        parent = new FindLocationDialog();
        Bundle args = new Bundle();
        parent.setArguments(args);
        parent.setReferences(wwd, myData);
        return  parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps this instance across activity re-creation, so the view, settings and cached tabs
        // held in fields are not lost, since none of them are in the arguments.
        setRetainInstance(true);
        parent = this;
        return d;
    }

    private void setReferences(WorldWindowGLSurfaceView wwd, final Settings myApplicationData) {
        this.wwd = wwd;
        this.myApplicationData = myApplicationData;
        if ( this.myApplicationData == null) System.out.println("FindLocationDialog.setReferences() myApplicationData is null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the activity's status and navigation bars while the dialog is built; sticky
        // immersive lets a swipe show them briefly without clearing the flags.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A new adapter per view, bound to the child fragment manager so the tab fragments belong
        // to this dialog; setDlgRef must come before the pager asks for a page, because getItem
        // passes that reference to each tab.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setDlgRef(this);

        View dialog = inflater.inflate(R.layout.findlocation_dialog, null);
        viewPager = (ViewPager) dialog.findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every tab created, so search results and list state
        // survive switching between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(sectionsPagerAdapter);

        Button btnOk = (Button) dialog.findViewById(R.id.find_dialog_ok_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Re-applies the full-screen flags to the activity window
                                         // before closing, so the activity stays full screen once
                                         // the dialog is gone.
                                         getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                                 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                                         | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                         );
                                         getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                         // Goes through the dismiss override below, so the host
                                         // callback runs.
                                         dismiss();
                                     }
                                 }
        );

        // Define some of the TabStrips colors.
        tabs = (SlidingTabLayout) dialog.findViewById(R.id.tabs);
        // Every tab position gets the same orange indicator and divider.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return  getResources().getColor(R.color.orange);
            }

            @Override
            public int getDividerColor(int position) {
                return  getResources().getColor(R.color.orange);
            }
        });

        /* The divider colors */
        tabs.setDividerColors(getResources().getColor(R.color.white));

        /* The tab strips background color */
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.color_background));

        /* Selected tab indicator color */
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.orange));

        tabs.setViewPager(viewPager);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog has its own window, separate from the activity's, so the flags set on the
        // activity in onCreateView do not reach it and are set again here.
        Window window = getDialog().getWindow();

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void dismiss() {
        // The activity is notified before the dialog closes, after any tab has already written its
        // choice into the settings.
        mCallback.setSettingsFireEarthquakeLocation();
        super.dismiss();
    }

    /**
     * Maps page 0 to the stored-locations tab, 1 to the search tab and 2 to the coordinate tab, in
     * the same order as getPageTitle.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set through setDlgRef and handed to every tab so it can dismiss this dialog.
         */
        FindLocationDialog parent;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setDlgRef(FindLocationDialog parent){
            this.parent = parent;
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                if ( ft2 == null) {
                    ft2 = FindLocationFragmentTab2.newInstance(wwd, parent, myApplicationData);
                }
                // Runs even right after newInstance; for this tab it also reloads the stored
                // locations from the settings.
                ft2.setReferences(wwd, parent, myApplicationData);
                return ft2;
            }
            else if (i == 1) {
                if ( ft1 == null) {
                    ft1 = new FindLocationFragmentTab1();
                }
                ft1.setReferences(wwd, parent, myApplicationData);
                return ft1;
            }

            else if (i == 2) {
                if ( ft3 == null) {
                    ft3 = new FindLocationFragmentTab3();
                }
                ft3.setReferences(wwd, parent, myApplicationData);
                return ft3;
            }

            // getCount limits pages to 0 through 2, so the pager never asks for this case.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(R.string.findLocationDialog_list);
                case 1: return getString(R.string.findLocationDialog_search);
                case 2: return getString(R.string.findLocationDialog_coord);

            }
            return null;
        }

    }

}
