/*
 * Reads a latitude and a longitude typed by the user and checks them in a fixed order: empty
 * latitude, empty longitude, parse errors, then the ranges. It stops at the first failure and
 * shows a toast. Valid input goes to setLongLat. If the settings mode is 2, the point is saved as
 * the manual reference position and the dialog closes. Otherwise the globe view is turned to look
 * at the point from a range above the ground. setReferences must run before the button is pressed,
 * because setLongLat reads the world window, the settings and the parent dialog.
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
import com.ixmetra.data.Settings;
import com.ixmetra.maps.poi.PointOfInterest;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

import java.util.ArrayList;

public class FindLocationFragmentTab3 extends Fragment {
	
	EditText txtLatitude;
	EditText txtLongitude;
	Button goButton;
	FindLocationDialog parent;
	
	ArrayList<PointOfInterest> arrListFoundPositions = new ArrayList<PointOfInterest>();
	protected WorldWindowGLSurfaceView wwd;	

	Settings settings;
	
	/**
	 * Stores the references that setLongLat uses; until it is called, wwd is null and a valid
	 * entry does nothing.
	 */
	public void setReferences(WorldWindowGLSurfaceView wwd, FindLocationDialog parent, Settings settings) {
		this.settings = settings;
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
				// The -990 placeholders never reach setLongLat: either parsing overwrites them or
				// the handler returns first.
				double dLat=-990, dLong=-990;
				
				// Latitude is checked before longitude, so when both fields are empty only the
				// latitude toast appears.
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
				// new Double(String) throws NumberFormatException for text such as "abc". Both
				// fields are cleared because the code cannot tell which one failed. The text "NaN"
				// parses without error and is rejected by the range test below.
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
				
				// Accepted latitude is [-90, 90]: both -90 and 90 are accepted. Because the
				// test is negated, NaN is also rejected, since every comparison with NaN is false.
				if (!(dLat >= -90 && dLat <= 90)) {
					txtLatitude.setText("");
					Toast.makeText(getActivity(),
							getString(R.string.FragmentTab3_toast2), Toast.LENGTH_SHORT)
							.show();	
					return; 
				}
				// Longitude is accepted in [-180, 180): -180 passes but 180.0 fails dLong < 180.
				// NaN also fails.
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
	 * Returns silently when no world window was given; otherwise it either saves the point or
	 * moves the view.
	 */
	private void setLongLat(double dLat,double dLong) {
		if (wwd==null) return;
		
		// mode 2: the position is stored as the manual reference position
		if(settings.getFindLocationDialogMode()==2) {
			//here we set values to class
			Position posMan = new Position();
			posMan.set(Angle.fromDegrees(dLat), Angle.fromDegrees(dLong));
			settings.setLocationName("Manual");
			settings.setReferencePosition(posMan);
			// With no parent dialog in mode 2, the code does not return here: it falls through,
			// and the view is also moved to the point.
			if (parent!=null) {
				parent.dismiss();
				return;
			}
		}
		
		BasicView view = (BasicView)wwd.getView();
		
		Globe globe = wwd.getModel().getGlobe();
		// The look-at altitude is the globe's ground elevation at the point, so the view centres
		// on the surface there.
		final Position pos = Position.fromDegrees(dLat, dLong, globe.getElevation(Angle.fromDegrees(dLat), Angle.fromDegrees(dLong)));
		
		view.setLookAtPosition(pos);
		// Range is the ground elevation plus the zoom altitude, e.g. 500 + 2000 = 2500.
		final double new_zoomTo_range=globe.getElevation(Angle.fromDegrees(dLat), Angle.fromDegrees(dLong))+settings.getZoomDownToAltitude();
		view.setRange(new_zoomTo_range);
		// The dialog closes only after the view has been updated.
		if (parent!=null) parent.dismiss();
		
	}

}
