/*
 * Shows the GPS and location settings page: a GPS timeout, an update distance, an update time, two
 * zoom altitudes, and checkboxes for following and zooming to the location and orienteering
 * indicators. When the Settings' save-GPS-preferences flag is set, the starting values come from
 * the Settings; when it is not, they come from the app's GPS controller or from fixed values. Each
 * numeric field is checked when it loses focus. Empty text, a lone minus sign, text that is not an
 * int, or a number outside the field's range puts back a default value and shows a long toast.
 * Every checkbox click writes its new state at once into the static Settings shared by all
 * instances.
 */
package ixmetra.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;

import ixmetra.MyApplicationEarth;
import ixmetra.controllers.SettingsDataPersistenceController;

public class SettingsLocationFragment extends Fragment
{
    EditText txtGpsTimeout, txtGpsUpdateDistance, txtGpsUpdateTime;
    EditText txtZoomToLocationAltitude, txtZoomToOrienteeringAltitude;
    CheckBox chkSaveAndApply, chkFollowLocationIndicator, chkZoomToAltitudeLocationIndicator;
    CheckBox chkFollowOrienteeringIndicator, chkZoomToAltitudeOrienteeringIndicator;
    /**
     * These are static and shared by all instances, and newInstance replaces both. Before any
     * newInstance, as when the system restores the fragment, the Settings are the app's.
     */
    static SettingsLocationFragment settingsDialog;
    /**
     * This is read once, when the class is initialized, so it holds the controller's object as it
     * was then, until newInstance assigns another.
     */
    static Settings myApplicationData = SettingsDataPersistenceController.myApplicationData;

    // creates the fragment and keeps the settings it edits
    public static SettingsLocationFragment newInstance( Settings applicationData )
    {
        settingsDialog = new SettingsLocationFragment();
        // Nothing is put into this bundle, and it is never set as the fragment's arguments; the
        // Settings reach the fragment only through the static field.
        Bundle args = new Bundle();
        myApplicationData = applicationData;

        return settingsDialog;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_settings_location, null );

        // the gps timeout
        txtGpsTimeout = view.findViewById( R.id.settings_item_edittext_gps_timeout );
        txtGpsTimeout.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                // Checking only on focus loss lets the user type partial values freely; the check
                // runs once they move to another field.
                if ( !hasFocus )
                {
                    String strGpsUpdateTimeout = txtGpsTimeout.getText().toString();
                    // Empty text and a lone minus sign both give the timeout toast and reset the
                    // field to 20 without trying to parse.
                    if ( strGpsUpdateTimeout.isEmpty() || strGpsUpdateTimeout.equals( "-" ) )
                    {
                        Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast3 ), Toast.LENGTH_LONG ).show();

                        txtGpsTimeout.setText( "20" );
                    }
                    else
                    {
                        int gps_timeout = parseIntOrZero( strGpsUpdateTimeout );
                        // The timeout must be 1 to 120 inclusive: "0" gives 0 < 1, and "150" gives
                        // 150 > 120, so each resets the field to 20. Text such as "abc" reaches
                        // here as 0 and is reset as well.
                        if ( gps_timeout < 1 || gps_timeout > 120 )
                        {
                            Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast3 ), Toast.LENGTH_LONG ).show();
                            txtGpsTimeout.setText( "20" );
                        }
                    }
                }
            }
        });

        // This choice is made once, when the view is created; checking the save box later does not
        // reload the fields.
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            long gpsTimeout = myApplicationData.getGpsTimeout();
            txtGpsTimeout.setText( String.valueOf( gpsTimeout ) );
        }
        else
        {
            // Without saved preferences, the field shows the GPS controller's current minimum wait
            // time.
            long gpsTimeout = MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync();
            txtGpsTimeout.setText( String.valueOf( gpsTimeout ) );
        }

        // the gps update distance
        txtGpsUpdateDistance = view.findViewById( R.id.settings_item_edittext_gps_update_distance );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            long distance = myApplicationData.getGpsUpdateDistance();
            txtGpsUpdateDistance.setText( String.valueOf( distance ) );
        }
        else
        {
            long distance = MyApplicationEarth.gpsController.getMinDistanceBetweenUpdates();
            txtGpsUpdateDistance.setText( String.valueOf( distance ) );
        }

        // check the GPS update distance input
        txtGpsUpdateDistance.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( !hasFocus )
                {
                    String strGpsUpdateDistance = txtGpsUpdateDistance.getText().toString();
                    if ( strGpsUpdateDistance.isEmpty() || strGpsUpdateDistance.equals( "-" ) )
                    {
                        Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast1 ), Toast.LENGTH_LONG ).show();

                        txtGpsUpdateDistance.setText( "30" );
                    }
                    else
                    {
                        int gps_update_dist_value = parseIntOrZero( strGpsUpdateDistance );
                        // The distance must be 10 to 9999 inclusive: "5" and "10000" both reset
                        // the field to 30 with the distance toast, while "10" and "9999" are kept.
                        if ( gps_update_dist_value < 10 || gps_update_dist_value > 9999 )
                        {
                            Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast1 ), Toast.LENGTH_LONG ).show();
                            txtGpsUpdateDistance.setText( "30" );
                        }
                    }
                }
            }
        });

        // the GPS update time in seconds
        txtGpsUpdateTime = view.findViewById( R.id.settings_item_edittext_gps_update_time );
        txtGpsUpdateTime.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( !hasFocus )
                {
                    String strGpsUpdateTime = txtGpsUpdateTime.getText().toString();
                    if ( strGpsUpdateTime.isEmpty() || strGpsUpdateTime.equals( "-" ) )
                    {
                        Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast2 ), Toast.LENGTH_LONG ).show();
                        txtGpsUpdateTime.setText( "3" );
                    }
                    else
                    {
                        int gps_update_time_value = parseIntOrZero( strGpsUpdateTime );
                        // The update time must be 3 to 999 seconds: "2" resets the field to 3,
                        // while "3" and "999" are kept.
                        if ( gps_update_time_value < 3 || gps_update_time_value > 999 )
                        {
                            Toast.makeText( getContext(), getString( R.string.SettingsGpsFragment_toast2 ), Toast.LENGTH_LONG ).show();
                            txtGpsUpdateTime.setText( "3" );
                        }
                    }
                }
            }
        });

        if ( myApplicationData.isSaveGpsPrefs() )
        {
            long timeValue = myApplicationData.getGpsUpdateTime();
            txtGpsUpdateTime.setText( String.valueOf( timeValue ) );
        }
        else
        {
            // The controller's value is divided by 1000 to get the seconds the field shows.
            // Integer division drops the rest, so 4500 gives 4.
            long timeValue = MyApplicationEarth.gpsController.getMinTimeBetweenUpdates() / 1000;
            txtGpsUpdateTime.setText( String.valueOf( timeValue ) );
        }

        // the gps update distance
        txtGpsUpdateDistance = view.findViewById( R.id.settings_item_edittext_gps_update_distance );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            long distance = myApplicationData.getGpsUpdateDistance();
            txtGpsUpdateDistance.setText( String.valueOf( distance ) );
        }
        else
        {
            long distance = MyApplicationEarth.gpsController.getMinDistanceBetweenUpdates();
            txtGpsUpdateDistance.setText( String.valueOf( distance ) );
        }

        // the follow location - move the map to the gps location
        chkFollowLocationIndicator = view.findViewById( R.id.chkFollowLocationIndicator );
        // Without saved preferences, following the location starts checked, while the two
        // zoom-to-altitude boxes below start unchecked.
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            chkFollowLocationIndicator.setChecked( myApplicationData.isFollowGpsLocationIndicator() );
        }
        else chkFollowLocationIndicator.setChecked( true );

        chkFollowLocationIndicator.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setFollowGpsLocationIndicator( chkFollowLocationIndicator.isChecked() );
            }
        });

        // the follow location and zoom to altitude for location indicator
        chkZoomToAltitudeLocationIndicator = view.findViewById( R.id.chkZoomToLocation );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            chkZoomToAltitudeLocationIndicator.setChecked( myApplicationData.isUseZoomToAltitudeLocationIndicator() );
        }
        else chkZoomToAltitudeLocationIndicator.setChecked( false );

        chkZoomToAltitudeLocationIndicator.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setUseZoomToAltitudeLocationIndicator( chkZoomToAltitudeLocationIndicator.isChecked() );
            }
        });

        txtZoomToLocationAltitude = view.findViewById( R.id.settings_item_edittext_loc_alt );
        // Without saved preferences, this altitude starts at 1000, the same value the focus check
        // puts back.
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            txtZoomToLocationAltitude.setText( String.valueOf( myApplicationData.getZoomToAltitudeLocationIndicator() ) );
        }
        else txtZoomToLocationAltitude.setText( "1000" );

        txtZoomToLocationAltitude.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( !hasFocus )
                {
                    String strDelta = txtZoomToLocationAltitude.getText().toString();
                    if ( strDelta.isEmpty() || strDelta.equals( "-" ) )
                    {
                        Toast.makeText( getContext(), getString( R.string.SettingsLocationFragment_toast4 ), Toast.LENGTH_LONG ).show();
                        txtZoomToLocationAltitude.setText( "1000" );
                    }
                    else
                    {
                        try
                        {
                            // The parse only tests that the text is an int, and its result is
                            // dropped. Any int, negative ones included, is kept, while an
                            // over-long number such as "99999999999" throws and resets the field
                            // to 1000.
                            Integer.parseInt( strDelta );
                        }
                        catch ( NumberFormatException e )
                        {
                            Toast.makeText( getContext(), getString( R.string.SettingsLocationFragment_toast4 ), Toast.LENGTH_LONG ).show();
                            txtZoomToLocationAltitude.setText( "1000" );
                        }
                    }
                }
            }
        });

        // the follow orienteering location - move the map
        chkFollowOrienteeringIndicator = view.findViewById( R.id.chkFollowOrienteeringLocation );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            chkFollowOrienteeringIndicator.setChecked( myApplicationData.isFollowGpsLocationOrienteeringIndicator() );
        }
        else chkFollowOrienteeringIndicator.setChecked( true );

        chkFollowOrienteeringIndicator.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setFollowGpsLocationOrienteeringIndicator( chkFollowOrienteeringIndicator.isChecked() );
            }
        });


        // the follow orienteering location - zooms to altitude
        chkZoomToAltitudeOrienteeringIndicator = view.findViewById( R.id.chkZoomToOrienteeringLocation );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            chkZoomToAltitudeOrienteeringIndicator.setChecked( myApplicationData.isUseZoomToAltitudeOrienteeringIndicator() );
        }
        else chkZoomToAltitudeOrienteeringIndicator.setChecked( false );

        chkZoomToAltitudeOrienteeringIndicator.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                myApplicationData.setUseZoomToAltitudeOrienteeringIndicator( chkZoomToAltitudeOrienteeringIndicator.isChecked() );
            }
        });

        txtZoomToOrienteeringAltitude = view.findViewById( R.id.settings_item_edittext_orienteering_alt );
        if ( myApplicationData.isSaveGpsPrefs() )
        {
            txtZoomToOrienteeringAltitude.setText( String.valueOf( myApplicationData.getZoomToAltitudeOrienteeringIndicator() ) );
        }
        else txtZoomToOrienteeringAltitude.setText( String.valueOf( "1000" ) );

        txtZoomToOrienteeringAltitude.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( !hasFocus )
                {
                    String strDelta = txtZoomToOrienteeringAltitude.getText().toString();
                    if ( strDelta.isEmpty() || strDelta.equals( "-" ) )
                    {
                        Toast.makeText( getContext(), getString( R.string.SettingsLocationFragment_toast4 ), Toast.LENGTH_LONG ).show();
                        txtZoomToOrienteeringAltitude.setText( "1000" );
                    }
                    else
                    {
                        try
                        {
                            // The same test as for the location altitude: any int text passes, and
                            // anything else resets the field to 1000 with the same toast.
                            Integer.parseInt( strDelta );
                        }
                        catch ( NumberFormatException e )
                        {
                            Toast.makeText( getContext(), getString( R.string.SettingsLocationFragment_toast4 ), Toast.LENGTH_LONG ).show();
                            txtZoomToOrienteeringAltitude.setText( "1000" );
                        }
                    }
                }
            }
        });

        // the save GPS preferences and apply checkbox
        chkSaveAndApply = view.findViewById( R.id.chkSaveGpsPrefs );
        // The checkbox starts from the flag that chose, above, where every other field's starting
        // value came from.
        chkSaveAndApply.setChecked( myApplicationData.isSaveGpsPrefs() );
        chkSaveAndApply.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                // Toggling this changes only the flag in the Settings. Values already shown in the
                // fields stay as they are until the view is created again.
                myApplicationData.setSaveGpsPrefs( chkSaveAndApply.isChecked() );
            }
        });

        return view;
    }

    /** Text that is no int, such as an over-long number, gives 0, which is out of every range here. */
    private static int parseIntOrZero( String text )
    {
        try
        {
            // Integer.parseInt accepts an optional leading sign, so "-5" gives -5, which every
            // range check here rejects.
            return Integer.parseInt( text );
        }
        catch ( NumberFormatException e )
        {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check stops an older instance, destroyed after newInstance made a newer one, from
        // clearing the newer reference.
        if (settingsDialog == this) {
            settingsDialog = null;
        }
    }
}
