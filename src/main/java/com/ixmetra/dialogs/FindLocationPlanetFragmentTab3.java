/*
 * Coordinate-entry tab for the planet dialog. It reads latitude and longitude, checks them in the
 * same order and with the same toasts as the other coordinates tab, and on success points the
 * globe view at the surface there. The view range is always set to 3000. No settings are read, and
 * no position is stored. setReferences, called by the pager adapter, provides the world window and
 * the dialog that is dismissed afterwards.
 */
package com.ixmetra.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetra.android.core.R;
import com.ixmetra.maps.poi.PointOfInterest;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;

public class FindLocationPlanetFragmentTab3 extends Fragment {
	
	EditText txtLatitude;
	EditText txtLongitude;
	Button goButton;
	FindLocationPlanetDialog parent;
	
	ArrayList<PointOfInterest> arrListFoundPositions = new ArrayList<PointOfInterest>();
	protected WorldWindowGLSurfaceView wwd;	

	
	/**
	 * Until this is called, wwd is null and a valid entry does nothing.
	 */
	public void setReferences(WorldWindowGLSurfaceView wwd, FindLocationPlanetDialog parent) {
		this.wwd = wwd;
		this.parent = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.findlocation_fragmenttab3,
				container, false);
		
		txtLatitude = (EditText)rootView.findViewById(R.id.fragmenttab3_item_edittext_lat);
		txtLongitude = (EditText)rootView.findViewById(R.id.fragmenttab3_item_edittext_long);
		goButton = (Button) rootView.findViewById(R.id.fragmenttab3_item_button);
		
		
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String sLat = txtLatitude.getText().toString();
				String sLong = txtLongitude.getText().toString();
				// These placeholders are overwritten by parsing or never used.
				double dLat=-990, dLong=-990;
				
				if ((sLat==null) || (sLat.length()<=0)) {
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast5), Toast.LENGTH_SHORT)
							.show();	
					return; 
				}
				
				
				if ((sLong==null) || (sLong.length()<=0)) {
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast4), Toast.LENGTH_SHORT)
							.show();
					return; 
				}
				// Non-numeric text throws, and both fields are then cleared. The text "NaN" parses
				// and is rejected by the range test.
				try {
					dLat = new Double(sLat);
					dLong = new Double(sLong);
				} catch (Exception ex) {
					txtLatitude.setText("");
					txtLongitude.setText("");
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast1), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				// Latitude is accepted in [-90, 90]. NaN fails the negated test and is rejected.
				if (!(dLat >= -90 && dLat <= 90)) {
					txtLatitude.setText("");
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast2), Toast.LENGTH_SHORT)
							.show();	
					return; 
				}
				// Longitude is accepted in [-180, 180); 180 itself and NaN are rejected.
				if (!(dLong < 180 && dLong >= -180)) {
					txtLongitude.setText("");
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast3), Toast.LENGTH_SHORT)
							.show();	
					return; 
				}
				//we hope that the values are correct
				setLongLat(dLat, dLong);
				
				
			}
		});
		
		
		return rootView;

	}
	/**
	 * Returns silently without a world window; otherwise it moves the view and closes the dialog.
	 */
	private void setLongLat(double dLat,double dLong) {
		if (wwd==null) return;
		
		BasicView view = (BasicView)wwd.getView();
		// The look-at altitude is the ground elevation at the entered point.
		view.setLookAtPosition(Position.fromDegrees(dLat, dLong, wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(dLat), Angle.fromDegrees(dLong))));
		// The range is a fixed 3000 and is not offset by the elevation, unlike the list tab's
		// animation.
		view.setRange(3000);
		
		// The dialog closes only after the view has been updated.
		if (parent!=null) parent.dismiss();
	}

}
