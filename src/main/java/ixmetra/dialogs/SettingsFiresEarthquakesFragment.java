/*
 * Builds the third settings page, where the user picks the reference location type (GPS or a typed
 * latitude/longitude), its name and coordinates, and an optional range limit, with the widgets
 * prefilled from a static Settings object. Focus listeners check the latitude, longitude and range
 * fields when focus leaves them and reset bad text to a default, while the radio group keeps
 * referenceType current. The only write to Settings in this class comes from the range-limit
 * checkbox. The other values are read from this page's fields by the enclosing dialog.
 * updateLatLong reloads the name and coordinates from Settings.
 */
package ixmetra.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;

import gov.nasa.worldwind.geom.Position;

import ixmetra.MainActivityEarth;
import ixmetra.controllers.SettingsDataPersistenceController;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFiresEarthquakesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFiresEarthquakesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Set by the Settings factory and cleared in onDestroy only while it still refers to the
     * instance being destroyed.
     */
    static SettingsFiresEarthquakesFragment settingsDialog;
    private RadioGroup radioGroup;
    /**
     * 1 means GPS and 2 means typed latitude/longitude; this default holds until the radio group
     * reports a choice.
     */
    public int referenceType = 1;
    EditText txtLocationName;
    EditText txtLocationLat;
    EditText txtLocationLong;
    Button btnSetLocation;
    CheckBox chkUseRangeLimit;
    EditText txtRangeLimit;
    CheckBox chkSaveAndApply;
    /**
     * Static, so the Settings passed to the latest factory call is seen by every instance.
     */
    static Settings settings = SettingsDataPersistenceController.myApplicationData;

    private String mParam1;
    private String mParam2;

    public SettingsFiresEarthquakesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFiresEarthquakesFragment.
     */
    public static SettingsFiresEarthquakesFragment newInstance(String param1, String param2) {
        SettingsFiresEarthquakesFragment fragment = new SettingsFiresEarthquakesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the fragment an empty argument bundle; the Settings object is kept only in the static
     * field.
     */
    public static SettingsFiresEarthquakesFragment newInstance(Settings settings) {
        settingsDialog = new SettingsFiresEarthquakesFragment();
        Bundle args = new Bundle();
        settingsDialog.setArguments(args);
        SettingsFiresEarthquakesFragment.settings = settings;
        return settingsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_firesearthquakes, null);

        /** Radio option to select the reference location type */
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        // The listener is registered before the check() calls below, so the initial check also
        // sets referenceType. For example, a saved type of 2 checks radio_location_latlong and
        // sets referenceType to 2. Any saved value other than 1 selects the latitude/longitude
        // option.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup chkGroup, int checkedId) {
                //When a radio button is checked
                if(checkedId == R.id.radio_gps){
                    referenceType = 1;
                }
                else if(checkedId == R.id.radio_location_latlong){
                    referenceType = 2;
                }
            }
        });
        if(settings.getReferenceLocationType() == 1){
            radioGroup.check(R.id.radio_gps);
        }
        else{
            radioGroup.check(R.id.radio_location_latlong);
        }

        txtLocationName = (EditText)rootView.findViewById(R.id.settings_location_name_txt);
        // With the GPS type the name field starts empty; otherwise it shows the stored name
        // trimmed.
        if(settings.getReferenceLocationType() == 1){
            txtLocationName.setText("");
        }
        else {
            txtLocationName.setText(settings.getLocationName().trim());
        }
        txtLocationLat = (EditText)rootView.findViewById(R.id.settings_location_edittext_lat);
        txtLocationLat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                // Runs when focus leaves the field. Empty text counts as 0, which is in range.
                // Non-numeric text is treated as out of range. Values outside [-90, 90] are reset to
                // "0.00000".
                if (!hasFocus) {
                    double latitude = 0.0;
                    String lat = txtLocationLat.getText().toString();
                    if(lat != null && !lat.equals("")) {
                        try {
                            latitude = new Double(lat);
                        } catch (NumberFormatException e) {
                            latitude = Double.NaN;
                        }
                    }
                    // NaN fails both comparisons, so non-numeric text is reset as well; for
                    // example, "95" becomes "0.00000".
                    if (!(latitude >= -90 && latitude <= 90)) {
                        txtLocationLat.setText("0.00000");
                        Toast.makeText(getActivity(),
                                getString(com.ixmetra.android.core.R.string.FragmentTab3_toast2),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        txtLocationLong = (EditText)rootView.findViewById(R.id.settings_location_edittext_long);
        txtLocationLong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Longitude accepts both -180 and 180; NaN from unparseable text and values such
                // as 181 are reset to "0.00000" with toast3.
                if (!hasFocus) {
                    double longitude = 0.0;
                    String lon = txtLocationLong.getText().toString();
                    if(lon != null && !lon.equals("")) {
                        try {
                            longitude = new Double(lon);
                        } catch (NumberFormatException e) {
                            longitude = Double.NaN;
                        }
                    }
                    if (!(longitude <= 180 && longitude >= -180)) {
                        txtLocationLong.setText("0.00000");
                        Toast.makeText(getActivity(),
                                getString(com.ixmetra.android.core.R.string.FragmentTab3_toast3),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // When location preferences are saved, a stored position fills the fields. When they are
        // not saved and no position is stored, the fields get default coordinates. In the other
        // two cases, the fields keep the layout's text.
        if(settings.isSaveLocationPrefs()) {
            if (settings.getReferencePosition() != null) {
                txtLocationLat.setText(String.valueOf(settings.getReferencePosition().latitude.degrees));
                txtLocationLong.setText(String.valueOf(settings.getReferencePosition().longitude.degrees));
            }
        }else {
            if (settings.getReferencePosition() == null) {
                txtLocationLat.setText("43.00000");
                txtLocationLong.setText("-116.00000");
            }
        }
        btnSetLocation = (Button)rootView.findViewById(R.id.btnLocation);
        btnSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host activity to be a MainActivityEarth; the click asks its ft1 to
                // open the find-location dialog with argument 2.
                MainActivityEarth myAct = (MainActivityEarth) getActivity();
                myAct.ft1.showFindLocationDialog(2);
            }
        });
        chkUseRangeLimit = (CheckBox) rootView.findViewById(R.id.chkLimitRange);
        chkUseRangeLimit.setChecked(settings.isUseRangeLimit());
        // Unlike the other fields, this writes to Settings at once; the dialog checks the flag
        // before parsing the range text.
        chkUseRangeLimit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                settings.setUseRangeLimit(chkUseRangeLimit.isChecked());
            }
        });
        txtRangeLimit = (EditText)rootView.findViewById(R.id.settings_item_edittext_limit_range);
        // A stored range is shown only when preferences are saved and the range limit is on;
        // otherwise the field shows "32".
        if(settings.isSaveLocationPrefs()) {
            if(settings.isUseRangeLimit())
                txtRangeLimit.setText(String.valueOf(settings.getRangeLimit()));
            else
                txtRangeLimit.setText("32");
        }else {
            txtRangeLimit.setText("32");
        }
        txtRangeLimit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    int updateDistance = 0;
                    String dist = txtRangeLimit.getText().toString();
                    if(dist == null  || dist.isEmpty() || dist.equals("")) {
                        Toast.makeText(getContext(), getString(R.string.SettingsFireEarthquakeFragment_toast3), Toast.LENGTH_LONG).show();
                        txtRangeLimit.setText("32");
                    }
                    else{
                        try {
                            // Text such as "12.5" fails parseInt and becomes 0, which is outside
                            // the range check below, so the field is reset.
                            updateDistance = Integer.parseInt(dist);
                        } catch (NumberFormatException e) {
                            updateDistance = 0;
                        }
                        // Accepted range is 1 to 1201 inclusive, so 0 or 1202 resets to 32.
                        // Non-integer text also resets to 32.
                        if(!(updateDistance >= 1 && updateDistance <= 1201)){
                            Toast.makeText(getContext(), getString(R.string.SettingsFireEarthquakeFragment_toast3), Toast.LENGTH_LONG).show();
                            txtRangeLimit.setText("32");
                        }
                    }
                }
            }
        });
        // The enclosing dialog reads this checkbox on close to decide whether to store the
        // reference location and range limit.
        chkSaveAndApply = (CheckBox) rootView.findViewById(R.id.chkSaveFireEarthquakeDistance);
        chkSaveAndApply.setChecked(settings.isSaveLocationPrefs());
        return rootView;
    }

    /**
     * Needs the view to be created and Settings to hold a reference position, since position is
     * dereferenced without a null check.
     */
    public void updateLatLong(){
        txtLocationName.setText(settings.getLocationName());
        Position position = settings.getReferencePosition();
        txtLocationLat.setText(String.valueOf(position.latitude.degrees));
        txtLocationLong.setText(String.valueOf(position.longitude.degrees));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingsDialog == this) {
            settingsDialog = null;
        }
    }
}
