/*
 * Searches for places by name and lets the user pick one from the results. The search button
 * starts FindPlacesTask, which clears the list on the UI thread, calls
 * NominatimGazetteer.findPlaces in the background and hands the points of interest to
 * LocationArrayAdapter.addAll. addAll rebuilds two parallel lists: the points shown by the adapter
 * and Location copies holding each name and coordinate, so entry i of one matches entry i of the
 * other. When a globe view is set, tapping a row either stores the place in the settings as the
 * reference position (dialog mode 2) or points the globe view at it, then closes the dialog.
 */
package com.ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmetra.android.core.R;
import com.ixmetra.data.Settings;
import com.ixmetra.maps.data.Coordinate;
import com.ixmetra.maps.data.Location;
import com.ixmetra.maps.poi.PointOfInterest;
import com.ixmetra.maps.utils.NominatimGazetteer;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

import java.util.ArrayList;
import java.util.List;

public class FindLocationFragmentTab1 extends Fragment {

    NominatimGazetteer ng = new NominatimGazetteer();
    protected WorldWindowGLSurfaceView wwd;
    FindLocationDialog parent;

    /**
     * Backing list of the adapter; the same object is passed to LocationArrayAdapter, so clearing
     * or filling it changes what the list shows. It lives on the fragment, which the dialog
     * caches, so results outlive a rebuilt view.
     */
    ArrayList<PointOfInterest> arrListFoundPositions = new ArrayList<PointOfInterest>();
    Button searchButton;
    EditText txtLocation;
    private ListView mListView;
    /**
     * Injected through setReferences; setLongLat reads the mode and writes the choice here with no
     * null check, so it must be set before a row is tapped.
     */
    Settings settings = null;

    public LocationArrayAdapter mListViewAdapter = null;

    public FindLocationFragmentTab1() {
        super();
    }

    /**
     * Called by the dialog's pager adapter each time it supplies this tab; parent is the dialog to
     * dismiss after a pick.
     */
    public void setReferences(WorldWindowGLSurfaceView wwd, FindLocationDialog parent, Settings settings) {
        this.settings = settings;
        this.wwd = wwd;
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.findlocation_fragmenttab1, container, false);
        txtLocation = (EditText) v.findViewById(R.id.fragmenttab1_item_edittext);
        searchButton = (Button) v.findViewById(R.id.fragmenttab1_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {

                                                String loc = txtLocation.getText().toString();
                                                // An empty entry shows a toast and starts nothing; a
                                                // non-empty one starts one background lookup per
                                                // press.
                                                if(loc == null || loc.length() <=0){
                                                    Toast.makeText(getActivity(), getString(R.string.FragmentTab1_toast2), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                if(loc != null && loc.length() > 0) {
                                                    FindPlacesTask task = new FindPlacesTask();
                                                    task.execute(loc);
                                                    return;
                                                }
                                                Toast.makeText(getActivity(), getString(R.string.FragmentTab1_toast1), Toast.LENGTH_SHORT).show();
                                            }
                                        }
        );

        mListView = (ListView) v.findViewById(R.id.button_list);
        // The adapter wraps the fragment's existing list, so results from an earlier view show
        // again.
        mListViewAdapter = new LocationArrayAdapter(getActivity(), arrListFoundPositions);
        mListView.setAdapter(mListViewAdapter);

        return v;
    }

    /**
     * Location Array List
     */
    class LocationArrayAdapter extends ArrayAdapter<PointOfInterest> {

        /**
         * Parallel to the adapter's list: entry i holds the name and coordinate for row i, and
         * rows read their text and target from here.
         */
        private final ArrayList<Location> locations = new ArrayList<Location>();
        private final List<PointOfInterest> list;
        /**
         * Overwritten with the index of the last row drawn.
         */
        int position = 0;

        public LocationArrayAdapter(Context context, List<PointOfInterest> values) {
            super(context, R.layout.list_item, values);
            list = values;
        }

        /**
         * Only the displayed list is emptied; locations keeps its old entries until addAll, and no
         * row reads them because the row count follows the displayed list.
         */
        public void clearAll(){
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Both lists are emptied first so a new search replaces the old results rather than adding
         * to them; a null or empty result leaves them empty and shows a toast.
         */
        public void addAll(List<PointOfInterest> values) {
            arrListFoundPositions.clear();
            locations.clear();
            if(values == null || values.size() < 1){
                Toast.makeText(getActivity(), getString(R.string.FragmentTab1_toast3), Toast.LENGTH_SHORT).show();
                return;
            }
            else if(values.size()<=0){
                return;
            }

            Location loc = null;
            Coordinate coord = null;

            // Each point becomes a Location with id "0", its display name and its latitude and
            // longitude in degrees; a point at 48.2, 16.37 gives a coordinate of lat 48.2, lng
            // 16.37.
            for(int i=0; i<values.size(); i++) {
                PointOfInterest poi = values.get(i);
                LatLon pos = poi.getLatlon();
                loc = new Location();
                loc.setId("0");
                // The name is the point's value stored under World Wind's display-name key.
                loc.setName((String) poi.getValue("gov.nasa.worldwind.avkey.DisplayName"));
                coord = new Coordinate();
                coord.setLat(pos.latitude.degrees);
                coord.setLng(pos.longitude.degrees);
                loc.setCoordinate(coord);
                locations.add(loc);
                arrListFoundPositions.add(poi);
            }
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position1, View convertView,final ViewGroup parent1) {
            this.position = position1;
            // Inflate the view
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView1 = inflater.inflate(R.layout.list_item, null);
            // Setup
            AtomPaymentHolder h = new AtomPaymentHolder();
            h.locationButton = (Button) convertView1.findViewById(R.id.fragmenttab1_item_button);

            if (locations.size() > 0) {
                h.locationButton.setText((locations.get(position1)).getName());
                h.locationButton.setTag(Integer.valueOf(position1));
            }

            // Set up the button click handler
            h.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Get the position from the tag
                    int mPosition = (Integer) v.getTag();
                    // Passes the tapped row's own name, so the stored name matches the chosen
                    // place.
                    setLongLat(locations.get(mPosition).getName(), mPosition);
                }
            });
            // Save the holder in the tag
            convertView1.setTag(h);
            return convertView1;
        }
        public class AtomPaymentHolder {
            Button locationButton;
            String name;
            int position;
        }

        private void setupItem(AtomPaymentHolder holder) {
        }

        private void setLongLat(int whichLocation){

            if(wwd == null) return;

            Coordinate coord = locations.get(whichLocation).getCoordinate();

            if(settings.getFindLocationDialogMode() == 2){
                Position pos = new Position();
                pos.set(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));
                settings.setLocationName( locations.get(position).getName());
                settings.setReferencePosition(pos);

                if(parent != null) {
                    parent.dismiss();
                    return;
                }
            }

            BasicView view = (BasicView) wwd.getView();
            Globe globe = wwd.getModel().getGlobe();
            double alt = globe.getElevation(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));

            view.setLookAtPosition(Position.fromDegrees(
                            coord.getLat(),
                            coord.getLng(),
                            alt
                    )
            );
            view.setRange(3000);
            parent.dismiss();
        }

        /**
         * With no globe view nothing happens and the dialog stays open. In mode 2 the coordinate
         * becomes the settings' reference position under the given name and, when a dialog is set,
         * the dialog closes without moving the view; otherwise the view is pointed at the place.
         */
        private void setLongLat(String location, int whichLocation){

            if(wwd == null) return;

            Coordinate coord = locations.get(whichLocation).getCoordinate();

            if(settings.getFindLocationDialogMode() == 2){
                Position pos = new Position();
                pos.set(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));
                settings.setLocationName(location);
                settings.setReferencePosition(pos);

                if(parent != null) {
                    parent.dismiss();
                    return;
                }
            }

            BasicView view = (BasicView) wwd.getView();
            Globe globe = wwd.getModel().getGlobe();
            // The look-at point gets the globe's elevation at the place as its altitude, so the
            // camera aims at the terrain surface there.
            double alt = globe.getElevation(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));

            view.setLookAtPosition(Position.fromDegrees(
                            coord.getLat(),
                            coord.getLng(),
                            alt
                    )
            );
            // The camera sits at a fixed range of 3000 from that point, the same for every result.
            view.setRange(3000);
            parent.dismiss();
        }
    }

    // Looks up places for the entered text in the background and fills the list
    class FindPlacesTask extends AsyncTask<String, Void, List<PointOfInterest>> {

        private Exception exception;

        protected void onPostExecute(String feed) {
        }

        /**
         * Runs off the UI thread; params[0] is the text from the search box.
         */
        protected List<PointOfInterest> doInBackground(String... params) {

            // The list is cleared on the UI thread before the lookup, so old results go away while
            // the search runs. A dialog closed while the task waited to start has nothing to fill.
            Activity activity = getActivity();
            if (activity == null) return null;
            activity.runOnUiThread( new Runnable() {
                public void run() {
                    //Update list
                    mListViewAdapter.clearAll();
                }
            });

            String location = params[0];
           // Whatever findPlaces returns, including null, goes to onPostExecute; addAll treats
           // null like an empty result.
           return ng.findPlaces(location);
        }
        /**
         * Runs on the UI thread, so the adapter can be changed directly.
         */
        protected void onPostExecute(List<PointOfInterest> result) {
            // The dialog may have been closed while the search ran.
            if (isAdded()) mListViewAdapter.addAll(result);
        }
    }
}
