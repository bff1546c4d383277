/*
 * Edits the starting camera position and three save-preference flags held in a Settings object
 * passed to newInstance. Each check box writes to Settings as soon as it is clicked. Latitude,
 * longitude and altitude are parsed and range-checked only when Close is pressed, and the dialog
 * stays open with a toast until all three are valid. The instance is retained across configuration
 * changes and the check box states also go into the saved-state bundle, but the Settings values
 * loaded at the end of onCreateView take precedence over them.
 */
package com.ixmetra.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetra.android.core.R;
import com.ixmetra.data.Settings;

public class SettingsDialog extends android.support.v4.app.DialogFragment {
	private static final String TAG = "SettingsDialog";
	/**
	 * Holds the instance most recently made by newInstance.
	 */
	static SettingsDialog settingsDialog;
	Button closeButton;
	EditText txtLatitude, txtLongitude, txtAltitude;
	private CheckBox chkSaveLocationPrefs;
	private CheckBox chkSaveLayerPrefs;
	private CheckBox chkSaveFilterPrefs;
	/**
	 * Shared Settings, set only by newInstance and kept through instance retention rather than the
	 * bundle; it is null after the system rebuilds the dialog, which onCreateView handles.
	 */
	Settings myApplicationData;

	boolean saveLayerPrefs = false;
	boolean saveFilterPrefs = false;


	// Static factory constructor method
	public static SettingsDialog newInstance(Settings myApplicationData) {
		settingsDialog = new SettingsDialog();
		Bundle args = new Bundle();
		settingsDialog.setArguments(args);
		settingsDialog.setReferences(myApplicationData);

		return settingsDialog;
	}

	private void setReferences(Settings myApplicationData) {
		this.myApplicationData = myApplicationData;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read in restoreInstanceState.
		savedInstanceState.putBoolean("saveLayerPrefs",
				chkSaveLayerPrefs.isChecked());
		savedInstanceState.putBoolean("saveFilterPrefs",
				chkSaveFilterPrefs.isChecked());
		savedInstanceState.putBoolean("saveLocationPrefs",
				chkSaveLocationPrefs.isChecked());
	}

	/**
	 * Needs the check boxes from onCreateView, so it can only run after they are found; a missing
	 * key reads as false.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		chkSaveLocationPrefs.setChecked(savedInstanceState
				.getBoolean("saveLocationPrefs"));
		chkSaveLayerPrefs.setChecked(savedInstanceState
				.getBoolean("saveLayerPrefs"));
		chkSaveFilterPrefs.setChecked(savedInstanceState
				.getBoolean("saveFilterPrefs"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Retention keeps myApplicationData across configuration changes, since it is not in the
		// bundle.
		setRetainInstance(true);


		// The activity window goes immersive full-screen while the dialog is open.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog's content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = null;
		dialogView = inflater.inflate(
				R.layout.settings_dialog, null);

		txtLatitude = (EditText) dialogView
				.findViewById(R.id.settings_item_edittext_lat);
		txtLongitude = (EditText) dialogView
				.findViewById(R.id.settings_item_edittext_long);
		txtAltitude = (EditText) dialogView
				.findViewById(R.id.settings_item_edittext_alt);

		chkSaveLocationPrefs = (CheckBox) dialogView
				.findViewById(R.id.chkSaveLocationPrefs);
		// Click listeners fire only on user taps, so the setChecked calls later in this method
		// don't write back to Settings.
		chkSaveLocationPrefs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				myApplicationData.setSaveStartingLocationPrefs(chkSaveLocationPrefs.isChecked());
			}
		});

		chkSaveLayerPrefs = (CheckBox) dialogView.findViewById(R.id.chkSaveAllPrefs);
		chkSaveLayerPrefs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				myApplicationData.setSaveLayerPrefs(chkSaveLayerPrefs.isChecked());
			}
		});

		chkSaveFilterPrefs = (CheckBox) dialogView.findViewById(R.id.chkSaveFilterPrefs);
		chkSaveFilterPrefs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				myApplicationData.setSaveFilterPrefs(chkSaveFilterPrefs.isChecked());
			}
		});

		/** Restore preferences **/
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

        closeButton = (Button) dialogView.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

					String lat = txtLatitude.getText().toString();

					String lon = txtLongitude.getText().toString();

					double dLat, dLon;

					// Altitude is optional and stays 0 when empty; text that isn't a number clears
					// the field, shows the first error toast and stops before the coordinates are
					// read.
					String altitude = txtAltitude.getText().toString();
					double alt = 0;
					if(altitude != null && altitude.length() > 0)
					{
						try {
							alt = new Double(altitude);
						} catch (Exception e) {
							txtAltitude.setText("");
							Toast.makeText(
									getActivity(), getString(R.string.FragmentTab3_toast1), Toast.LENGTH_SHORT).show();
							return;
						}

					}
					// Latitude and longitude are both required; a missing latitude goes to the
					// outer else and a missing longitude to the inner one, each with its own toast
					// and no field cleared.
					if(lat != null && lat.length() > 0)
					{
						if(lon != null && lon.length() > 0)
						{
							try {
								// If either value fails to parse, both fields are cleared, since
								// the code doesn't track which one failed.
								dLat = new Double(lat);
								dLon = new Double(lon);
							} catch (Exception e) {
								txtLatitude.setText("");
								txtLongitude.setText("");
								Toast.makeText(
										getActivity(), getString(R.string.FragmentTab3_toast1), Toast.LENGTH_SHORT).show();
								return;
							}

							// Latitude must be in [-90, 90] and longitude in [-180, 180). For
							// example, 180 is rejected, while -90, 90 and -180 are accepted.
							if (dLat >= -90.0 && dLat <= 90.0) {
								// The three values are written together, and the dialog closed,
								// only after every check passes; for example, 45 with longitude
								// 200 clears just the longitude and the dialog stays open.
								if (dLon < 180.0 && dLon >= -180.0) {
									myApplicationData.setStartLatitude(dLat);
									myApplicationData.setStartLongitude(dLon);
									myApplicationData.setStartAltitude(alt);
									dismiss();
								} else {
									txtLongitude.setText("");
									Toast.makeText(
											getActivity(), getString(R.string.FragmentTab3_toast3), Toast.LENGTH_SHORT).show();
								}

							} else {
								txtLatitude.setText("");
								Toast.makeText(
										getActivity(), getString(R.string.FragmentTab3_toast2), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(
									getActivity(), getString(R.string.FragmentTab3_toast4), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
							Toast.makeText(
									getActivity(), getString(R.string.FragmentTab3_toast5), Toast.LENGTH_SHORT).show();
					}
			}
		});

		// Restored by the system after the process ended, the dialog has no settings to show.
		if (myApplicationData == null) {
			dismiss();
			return dialogView;
		}
		// Fields are filled from Settings after the bundle restore above, so these values replace
		// any restored check box states.
		txtLatitude.setText(String.valueOf(myApplicationData.getStartLatitude()));
		txtLongitude.setText(String.valueOf(myApplicationData.getStartLongitude()));
		txtAltitude.setText(String.valueOf(myApplicationData.getStartAltitude()));
		chkSaveLocationPrefs.setChecked(myApplicationData.isSaveStartingLocationPrefs());
		chkSaveFilterPrefs.setChecked(myApplicationData.isSaveFilterPrefs());
		chkSaveLayerPrefs.setChecked(myApplicationData.isSaveLayerPrefs());

		return dialogView;

	}

	// Keeps the retained dialog from being dismissed when its view is destroyed
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Same flags on the dialog's own window, plus LAYOUT_STABLE so the layout keeps its size
		// as the bars show and hide.
		Window window = getDialog().getWindow();
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
}
