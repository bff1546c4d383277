/*
 * Shows a full-screen dialog with three tabbed settings pages and, when the close button is
 * pressed, checks the typed start position and copies the pages' values into the shared Settings
 * object and into MyApplicationEarth.gpsController. The pages come from a ViewPager driven by the
 * inner SectionsPagerAdapter, which records each page fragment in ft1, ft2 and ft3. The close
 * handler reads those fragments' widgets directly, so all three pages must already exist when it
 * runs. The Settings instance sits in a static field set by newInstance or setReferences, and each
 * page receives it when the adapter creates that page.
 */
package ixmetra.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;
import com.ixmetra.dialogs.SlidingTabLayout;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import ixmetra.MyApplicationEarth;
import ixmetra.controllers.SettingsDataPersistenceController;

public class SettingsDialog extends DialogFragment {

    Button closeButton;
    /**
     * Holds the instance from the most recent newInstance call; onDestroy clears it only while it
     * still refers to the instance being destroyed.
     */
    static SettingsDialog settingsDialog;
    SlidingTabLayout tabs;
    private ViewPager pager;
    protected WorldWindowGLSurfaceView wwd;
    /**
     * Starts as the controller's object when the class loads and is replaced by newInstance or
     * setReferences; being static, one value is shared by every instance.
     */
    static Settings myApplicationData = SettingsDataPersistenceController.myApplicationData;
    SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Returned by getCount, so it must agree with the three positions handled in getItem and
     * getPageTitle.
     */
    int Numboftabs = 3;

    /**
     * Filled by the adapter's getItem and instantiateItem; the close handler reads widgets from
     * all three.
     */
    SettingsGeneralFragment ft1;
    SettingsLocationFragment ft2;
    SettingsFiresEarthquakesFragment ft3;

    /**
     * The Settings object is stored in the static field rather than in the argument bundle, so it
     * replaces the value seen by every SettingsDialog.
     */
    public static SettingsDialog newInstance(Settings settings) {
        settingsDialog = new SettingsDialog();
        myApplicationData = settings;
        return settingsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature only works before the dialog gets its content, and the fragment's
        // view is attached to the dialog after this method, so the title is removed here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the status and navigation bars on the host activity's window; the sticky immersive
        // flag hides them again after a swipe briefly reveals them.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built on the child fragment manager so the page fragments are nested inside this dialog
        // fragment.
        sectionsPagerAdapter =
                new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setDlgRef(this);

        View rootView = inflater.inflate(R.layout.settings_dialog, null);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // With three pages, a limit of two keeps every page alive whichever tab is showing, so
        // ft1, ft2 and ft3 stay set and keep their typed text for the close handler.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(sectionsPagerAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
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

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        // Each validation failure shows a toast and returns while the dialog stays open; only a
        // fully successful pass reaches dismiss().
        closeButton = (Button)rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

                String lat = ft1.txtLatitude.getText().toString();
                String longitude = ft1.txtLongitude.getText().toString();
                String alt = ft1.txtAltitude.getText().toString();
                double latitude, longit, altitude;
                // An empty altitude counts as 0; text such as "abc" fails to parse, so the field
                // is cleared, toast1 is shown and nothing is saved.
                if(alt != null && alt.length() > 0) {
                    try {
                        altitude = new Double(alt);
                    } catch (Exception e) {
                        ft1.txtAltitude.setText("");
                        Toast.makeText(getActivity(),
                                getString(R.string.FragmentTab3_toast1),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else altitude = 0.0f;
                // An empty latitude shows toast5 and an empty longitude shows toast4; both must be
                // present before either is parsed.
                if(lat != null && lat.length() > 0) {
                    if(longitude != null && longitude.length() > 0) {

                        // Both values are parsed in one try block, so a bad longitude also clears
                        // a good latitude.
                        try {
                            latitude = new Double(lat);
                            longit = new Double(longitude);
                        } catch (Exception e) {
                            ft1.txtLatitude.setText("");
                            ft1.txtLongitude.setText("");
                            Toast.makeText(getActivity(),
                                    getString(R.string.FragmentTab3_toast1),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Latitude -90 and 90 are accepted. Longitude -180 is accepted
                        // and 180 is rejected.
                        if (latitude >= -90 && latitude <= 90) {
                            // For example, a longitude of 179.9 passes, while 180 clears the
                            // longitude field and shows toast3.
                            if (longit < 180 && longit >= -180) {
                                // The start position is written before the later integer fields
                                // are parsed, so a NumberFormatException from those fields returns
                                // with the new start position already in Settings.
                                try {
                                myApplicationData.setStartLatitude(latitude);
                                myApplicationData.setStartLongitude(longit);
                                myApplicationData.setStartAltitude(altitude);

                                // When the second page's save box is checked, its values go both
                                // to Settings and to the GPS controller. The update time is
                                // multiplied by 1000 only for the controller, so 5 becomes 5000
                                // there while Settings keeps 5.
                                if(ft2.chkSaveAndApply.isChecked()){
                                    String timeout = ft2.txtGpsTimeout.getText().toString();
                                    myApplicationData.setGpsTimeout(Integer.valueOf(timeout));
                                    myApplicationData.setGpsUpdateTime(Integer.valueOf(ft2.txtGpsUpdateTime.getText().toString()));
                                    myApplicationData.setGpsUpdateDistance(Integer.valueOf(ft2.txtGpsUpdateDistance.getText().toString()));
                                    MyApplicationEarth.gpsController.setMinWaitTimeForGpsSync(Integer.valueOf(ft2.txtGpsTimeout.getText().toString()));
                                    MyApplicationEarth.gpsController.setMinTimeBetweenUpdates(Integer.valueOf(ft2.txtGpsUpdateTime.getText().toString()) * 1000);
                                    MyApplicationEarth.gpsController.setMinDistanceBetweenUpdates(Integer.valueOf(ft2.txtGpsUpdateDistance.getText().toString()));
                                    MyApplicationEarth.gpsController.setFollowLocationIndicator(ft2.chkFollowLocationIndicator.isChecked());
                                    MyApplicationEarth.gpsController.setFollowOrienteeringIndicator(ft2.chkFollowOrienteeringIndicator.isChecked());
                                    myApplicationData.setZoomToAltitudeLocationIndicator(Integer.valueOf(ft2.txtZoomToLocationAltitude.getText().toString()));
                                    myApplicationData.setZoomToAltitudeOrienteeringIndicator(Integer.valueOf(ft2.txtZoomToOrienteeringAltitude.getText().toString()));
                                    MyApplicationEarth.gpsController.setLocationIndicatorAltitude(Integer.valueOf(ft2.txtZoomToLocationAltitude.getText().toString()));
                                    MyApplicationEarth.gpsController.setOrienteeringIndicatorAltitude(Integer.valueOf(ft2.txtZoomToOrienteeringAltitude.getText().toString()));
                                    MyApplicationEarth.gpsController.setUseZoomToAltitudeLocationIndicator(ft2.chkZoomToAltitudeLocationIndicator.isChecked());
                                    MyApplicationEarth.gpsController.setUseZoomToAltitudeOrientationIndicator(ft2.chkZoomToAltitudeOrienteeringIndicator.isChecked());
                                }
                                // These two values are written whenever the coordinates are valid,
                                // whether or not the third page's save box is checked.
                                myApplicationData.setSaveLocationPrefs(ft3.chkSaveAndApply.isChecked());
                                myApplicationData.setReferenceLocationType(ft3.referenceType);

                                // Save the reference position
                                if(ft3.chkSaveAndApply.isChecked()){
                                    MyApplicationEarth.gpsController.setReferenceLocationType(ft3.referenceType);

                                    // A null name falls back to "My Gps"; otherwise the trimmed
                                    // text is used, even if it is empty.
                                    if(ft3.txtLocationName.getText() != null){
                                        myApplicationData.setLocationName(ft3.txtLocationName.getText().toString().trim());
                                        MyApplicationEarth.gpsController.setLocationName(ft3.txtLocationName.getText().toString().trim());
                                    }
                                    else {
                                        myApplicationData.setLocationName("My Gps");
                                        MyApplicationEarth.gpsController.setLocationName("My Gps");
                                    }
                                    // Type 2 is the typed latitude/longitude option. If either
                                    // field is empty, the stored reference position is left
                                    // unchanged. Non-numeric text throws a NumberFormatException,
                                    // which the catch below handles. For any other type, the name
                                    // set above is overwritten with "My Gps".
                                    if(ft3.referenceType == 2){
                                        if(ft3.txtLocationLat.getText() != null &&
                                                ft3.txtLocationLong.getText() != null &&
                                                !ft3.txtLocationLat.getText().toString().equals("") &&
                                                !ft3.txtLocationLong.getText().toString().equals("")){

                                            MyApplicationEarth.gpsController.setLocationName(ft3.txtLocationName.getText().toString().trim());
                                            Position position = new Position();
                                            double lat1 = Double.valueOf(ft3.txtLocationLat.getText().toString());
                                            double long1 = Double.valueOf(ft3.txtLocationLong.getText().toString());
                                            position.set(Angle.fromDegrees(lat1),
                                                    Angle.fromDegrees(long1));
                                            MyApplicationEarth.gpsController.setReferencePosition(position);
                                            myApplicationData.setReferencePosition(position);
                                        }
                                    }
                                    else{
                                        myApplicationData.setLocationName("My Gps");
                                        MyApplicationEarth.gpsController.setLocationName("My Gps");
                                    }

                                    // The flag is toggled as soon as the third page's range
                                    // checkbox is clicked, so the range text is parsed only while
                                    // that box is ticked.
                                    if(myApplicationData.isUseRangeLimit()) {
                                        myApplicationData.setRangeLimit(Integer.parseInt(ft3.txtRangeLimit.getText().toString().trim()));
                                    }
                                }
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.FragmentTab3_toast1),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                //dismiss the dialog box
                                dismiss();
                                return;
                            } else {
                                ft1.txtLongitude.setText("");
                                Toast.makeText(getActivity(),
                                        getString(R.string.FragmentTab3_toast3),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            ft1.txtLatitude.setText("");
                            Toast.makeText(getActivity(),
                                    getString(R.string.FragmentTab3_toast2),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    else{
                        Toast.makeText(getActivity(),
                                getString(R.string.FragmentTab3_toast4),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else{
                    Toast.makeText(getActivity(),
                            getString(R.string.FragmentTab3_toast5),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        return rootView;
    }

    /**
     * Assigning through this still sets the static field, so every instance and any page created
     * later sees the new Settings.
     */
    public void setReferences(WorldWindowGLSurfaceView wwd, Settings settings){
        this.wwd = wwd;
        this.myApplicationData = settings;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Makes the third page reload its name and coordinates from Settings; ft3 must already exist.
     */
    public void updateLatLong(){
        ft3.updateLatLong();
    }

    /**
     * An inner class so that it can assign the enclosing dialog's ft1, ft2 and ft3 and read
     * Numboftabs and myApplicationData.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        SettingsDialog parent;

        public void setDlgRef(SettingsDialog par){
            parent=par;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 2) {
                if(ft3 == null){
                    ft3 = SettingsFiresEarthquakesFragment.newInstance(myApplicationData);
                }
                return ft3;
            }
            else if(position == 1){
                if(ft2 == null){
                    ft2 = SettingsLocationFragment.newInstance(myApplicationData);
                }
                return ft2;
            }
            else if(position == 0){
                if(ft1 == null){
                    ft1 = SettingsGeneralFragment.newInstance(myApplicationData);
                }
                return ft1;
            }
            else {
                return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) ft1 = (SettingsGeneralFragment) fragment;
            else if (position == 1) ft2 = (SettingsLocationFragment) fragment;
            else if (position == 2) ft3 = (SettingsFiresEarthquakesFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.settings_general_title);
                case 1:
                    return getString(R.string.settings_gps_title);
                case 2:
                    return getString(R.string.settings_firesearthquakes_title);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return Numboftabs;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingsDialog == this) {
            settingsDialog = null;
        }
    }
}
