/*
 * Lets the user type a latitude and longitude and moves the globe view straight there.
 * setReferences must supply the globe view and the hosting dialog before a click can move
 * anything. The Go button's listener validates both fields and only then calls setLongLat, which
 * sets look-at position and range in one step, without animation, and dismisses the dialog.
 */
package ixmetra.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.maps.poi.PointOfInterest;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;

public class FindLocationPlanetFragmentTab3 extends Fragment {
    ArrayList<PointOfInterest> arrListFoundPositions=new ArrayList<PointOfInterest>();
    public FindLocationPlanetFragmentTab3() {
        // Required empty public constructor
    }
    EditText txtLatitude;
    EditText txtLongitude;
    Button goButton;
    protected WorldWindowGLSurfaceView wwd;
    FindLocationPlanetDialog parent;

    public void setReferences(WorldWindowGLSurfaceView  wwd, FindLocationPlanetDialog parent) {
        this.wwd=wwd;
        this.parent=parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.findlocation_fragmenttab3, container, false);
        txtLatitude =(EditText)rootView.findViewById(R.id.fragmenttab3_item_edittext_lat);
        txtLongitude =(EditText)rootView.findViewById(R.id.fragmenttab3_item_edittext_long);
        goButton =(Button)rootView.findViewById(R.id.fragmenttab3_item_button);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty latitude (toast5, even if longitude is also
                // empty), empty longitude (toast4), parsing, latitude range, longitude range. Each
                // failure shows one toast and returns without moving the view.
                String lat= txtLatitude.getText().toString();
                String lng= txtLongitude.getText().toString();
                double dlat=0,dlng=0;
                if (lat!=null && lat.length()>0) {
                    if (lng != null && lng.length() > 0) {
                        try {
                            // Text that is not a number, such as "12a", throws here, and both
                            // fields are cleared whichever one failed to parse.
                            dlat = new Double(lat);
                            dlng = new Double(lng);
                        } catch (Exception ex) {
                            txtLatitude.setText("");
                            txtLongitude.setText("");
                            Toast toast= Toast.makeText(getActivity(), getString(R.string.FragmentTab3_toast1), Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        // Accepted latitude is [-90, 90]: -90 and 90 are accepted.
                        if (dlat<-90 || dlat> 90) {
                            txtLatitude.setText("");
                            Toast toast= Toast.makeText(getActivity(), getString(R.string.FragmentTab3_toast2), Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        // Longitude accepts [-180, 180): -180 passes but 180.0 is rejected and
                        // clears only the longitude field.
                        if (dlng>= 180 || dlng<-180) {
                            txtLongitude.setText("");
                            Toast toast= Toast.makeText(getActivity(), getString(R.string.FragmentTab3_toast3), Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        setLongLat(dlat, dlng);
                    } else {
                        Toast toast=Toast.makeText(getActivity(),getString(R.string.FragmentTab3_toast4),Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast=Toast.makeText(getActivity(),getString(R.string.FragmentTab3_toast5),Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        return rootView;
    }

    private void setLongLat(double lat, double lng) {
        // Without a globe view the click returns early and the dialog stays open.
        if (wwd==null) return;
        BasicView bv=(gov.nasa.worldwind.BasicView)wwd.getView();
        // The look-at point is placed on the terrain surface at that spot, and the range is then
        // set in one jump rather than through the stepped flight the location list uses.
        double elevation=wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lng));
        Position pos=Position.fromDegrees(lat, lng, elevation);
        bv.setLookAtPosition(pos);
        bv.setRange(3000); // should be 3000 meters high
        if (parent !=null)
            parent.dismiss();
    }

}
