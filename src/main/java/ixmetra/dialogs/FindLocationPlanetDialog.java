/*
 * Shows a full-screen dialog with two tabs, a list page and a coordinates page, for finding a
 * location on the globe. newInstance stores the globe view and the application data on a new
 * instance and records it in the static parent, which onCreateDialog re-points at the current
 * object. Each time the pager adapter is asked for a page, it reuses or lazily creates that tab
 * fragment and hands it the globe view and the dialog, plus the application data for the list tab.
 * The OK button and onStart both apply immersive full-screen flags, to the activity window and the
 * dialog window respectively.
 */
package ixmetra.dialogs;

import android.app.Dialog;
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

import com.ixmetra.android.earth.R;
import com.ixmetra.data.MyApplicationData;
import com.ixmetra.dialogs.SlidingTabLayout;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

/**
 * A simple {@link Fragment} subclass.
 */
public class FindLocationPlanetDialog extends DialogFragment {

    /**
     * Passed on to the list tab; it may be null, which setReferences only logs.
     */
    MyApplicationData myApplicationData;

    FindLocationPlanetFragmentTab2 ft2;
    FindLocationPlanetFragmentTab3 ft3;

    SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Static reference to the most recently created or re-created dialog. Inside
     * SectionsPagerAdapter it is shadowed by the adapter's own parent field.
     */
    static FindLocationPlanetDialog parent;

    protected WorldWindowGLSurfaceView wwd;

    /**
     * The arguments Bundle is empty; the references live only in fields, which setRetainInstance
     * in onCreateDialog keeps across activity re-creation.
     */
    public static FindLocationPlanetDialog newInstance(WorldWindowGLSurfaceView wwd,
                                                       MyApplicationData myApplicationData) {

        parent = new FindLocationPlanetDialog();

        Bundle args = new Bundle();
        parent.setArguments(args);

        parent.setReferences(wwd, myApplicationData);

        return parent;
    }


    int Numboftabs = 3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRetainInstance(true);
        // Re-points the static at the object that is actually building a dialog, even if
        // newInstance has produced another object since.
        parent = this;
        return dialog;
    }

    private void setReferences(WorldWindowGLSurfaceView wwd, MyApplicationData myApplicationData) {
        this.wwd = wwd;
        this.myApplicationData = myApplicationData;
        // A null value is logged and still stored.
        if(this.myApplicationData == null) {
            System.out.println("FindLocationDialog.setReferences() myApplicationData is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hides the system bars on the activity window as soon as the view is built.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        sectionsPagerAdapter.setDlgRef(this);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.findlocation_dialog, null);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Keeps pages loaded on each side of the current one; with two pages, both stay alive.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(sectionsPagerAdapter);

        Button ok_btn = (Button) rootView.findViewById(R.id.find_dialog_ok_btn);

        ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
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

        return rootView;
    }

    private ViewPager viewPager;
    SlidingTabLayout tabs;

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        FindLocationPlanetDialog parent;

        public void setDlgRef(FindLocationPlanetDialog parent) {
            this.parent = parent;
        }

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        /**
         * Reuses ft2 and ft3 once created, but calls setReferences on every request so they get
         * the dialog's current wwd and data. Here parent is the adapter's field from setDlgRef.
         * Position 0 is the list tab and 1 the coordinates tab; any other position returns null.
         */
        @Override

        public android.support.v4.app.Fragment getItem(int position) {

            if (position == 0) {
                if (ft2 == null) {
                    ft2 = new FindLocationPlanetFragmentTab2();
                }
                ft2.setReferences(wwd, parent, myApplicationData);
                return ft2;
            }

            if (position == 1) {
                if (ft3 == null) {
                    ft3 = new FindLocationPlanetFragmentTab3();
                }
                ft3.setReferences(wwd, parent);
                return ft3;
            }


            return null;
        }

        @Override

        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0:
                    return getString(R.string.findLocationDialog_list);
                case 1:
                    return getString(R.string.findLocationDialog_coord);
            }

            return null;

        }

        /**
         * Returns 2, matching the two positions handled by getItem and getPageTitle.
         */
        @Override

        public int getCount() {

            return 2;

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        android.view.Window window = getDialog().getWindow();
        // Applies immersive full-screen to the dialog's own window each time it becomes visible,
        // in addition to the activity window handled in onCreateView.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
