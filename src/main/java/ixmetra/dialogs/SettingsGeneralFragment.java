/*
 * Shows the general settings page: three text fields hold the starting latitude, longitude and
 * altitude, and three checkboxes choose whether location, layer and filter preferences are saved.
 * Each checkbox click writes its new state at once into the static Settings object shared by every
 * instance. onSaveInstanceState puts the three checkbox states into the bundle, and onCreateView
 * reads them back when it gets a non-null bundle. It then fills every field and checkbox from the
 * Settings. onDestroy clears the shared fragment reference only when it still points at the
 * instance being destroyed.
 */
package ixmetra.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;

import ixmetra.controllers.SettingsDataPersistenceController;

public class SettingsGeneralFragment extends Fragment
{
    private static final String TAG = "SettingsGeneralFragment";
    /**
     * These are static, so every instance shares the last fragment and Settings given to
     * newInstance. Before any newInstance, as when the system restores the fragment, the Settings
     * are the app's.
     */
    static SettingsGeneralFragment settingsDialog;
    /**
     * This is read once, when the class is initialized, so it keeps whatever object the
     * controller's static field held at that moment until newInstance replaces it.
     */
    static Settings myApplicationData = SettingsDataPersistenceController.myApplicationData;
    private CheckBox chkSaveLayerPrefs;
    private CheckBox chkSaveFilterPrefs;
    private CheckBox chkSaveLocationPrefs;
    EditText txtLatitude, txtLongitude, txtAltitude;

    // creates the fragment and keeps the settings it edits
    public static SettingsGeneralFragment newInstance(Settings applicationData)
    {
        settingsDialog = new SettingsGeneralFragment();
        myApplicationData = applicationData;
        Bundle args = new Bundle();
        // The arguments bundle is empty; the Settings travel only through the static field, not
        // through the arguments.
        settingsDialog.setArguments( args );
        myApplicationData = applicationData;

        return settingsDialog;
    }

    /**
     * The three keys written here must match the keys read in restoreInstanceState, or the
     * restored checkboxes fall back to unchecked.
     */
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState )
    {
        super.onSaveInstanceState( savedInstanceState );
        savedInstanceState.putBoolean( "saveLayerPrefs", this.chkSaveLayerPrefs.isChecked() );
        savedInstanceState.putBoolean( "saveFilterPrefs", this.chkSaveFilterPrefs.isChecked() );
        savedInstanceState.putBoolean( "saveLocationPrefs", this.chkSaveLocationPrefs.isChecked() );
    }

    // on restoring of the instance state
    public void restoreInstanceState( Bundle savedInstanceState )
    {
        // Bundle.getBoolean gives false for a key that is absent, so a bundle without these keys
        // unchecks all three boxes.
        this.chkSaveLocationPrefs.setChecked( savedInstanceState.getBoolean( "saveLocationPrefs" ) );
        this.chkSaveLayerPrefs.setChecked( savedInstanceState.getBoolean( "saveLayerPrefs" ) );
        this.chkSaveFilterPrefs.setChecked( savedInstanceState.getBoolean( "saveFilterPrefs" ) );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // With a null parent the layout's root gets no layout parameters from the container, and
        // the returned view is not attached to it.
        View view = inflater.inflate( R.layout.fragment_settings_general, null );

        // the starting location fields
        txtLatitude = view.findViewById( R.id.settings_item_edittext_lat );
        txtLongitude = view.findViewById( R.id.settings_item_edittext_long );
        txtAltitude = view.findViewById( R.id.settings_item_edittext_alt );

        // settings to save location
        chkSaveLocationPrefs = view.findViewById( R.id.chkSaveLocationPrefs );
        // By the time onClick runs, the checkbox has already toggled, so isChecked gives the new
        // state, and that state goes straight into the shared Settings.
        chkSaveLocationPrefs.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setSaveStartingLocationPrefs( chkSaveLocationPrefs.isChecked() );
            }
        });

        // settings to save layer preferences
        chkSaveLayerPrefs = view.findViewById( R.id.chkSaveAllPrefs );
        chkSaveLayerPrefs.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setSaveLayerPrefs( chkSaveLayerPrefs.isChecked() );
            }
        });

        // settings to save filter preferences
        chkSaveFilterPrefs = view.findViewById( R.id.chkSaveFilterPrefs );
        chkSaveFilterPrefs.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setSaveFilterPrefs( chkSaveFilterPrefs.isChecked() );
            }
        });

        // The bundle is null on a first creation and non-null when the system recreates the
        // fragment after onSaveInstanceState.
        if ( savedInstanceState != null )
        {
            // restore the instance state
            restoreInstanceState( savedInstanceState );
        }

        // fill the fields from the settings
        txtLatitude.setText( String.valueOf( myApplicationData.getStartLatitude() ) );
        txtLongitude.setText( String.valueOf( myApplicationData.getStartLongitude() ) );
        txtAltitude.setText( String.valueOf( myApplicationData.getStartAltitude() ) );
        chkSaveLocationPrefs.setChecked( myApplicationData.isSaveStartingLocationPrefs() );
        chkSaveFilterPrefs.setChecked( myApplicationData.isSaveFilterPrefs() );
        chkSaveLayerPrefs.setChecked( myApplicationData.isSaveLayerPrefs() );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps a newer fragment made by newInstance from being cleared when an older
        // instance is destroyed after it.
        if (settingsDialog == this) {
            settingsDialog = null;
        }
    }
}
