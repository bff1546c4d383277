/*
 * Lists the locations kept in the settings and takes the globe view to the one tapped.
 * setReferences, called by the dialog's pager adapter, reloads the list from
 * Settings.getVecLocations, and onCreateView wraps that list in LocationArrayAdapter. In dialog
 * mode 2 a tap stores the place as the settings' reference position. Otherwise it precomputes 100
 * camera positions and ranges from the current look-at point down to the place, plays them on a
 * separate thread through TaskAnimate and closes the dialog at once.
 */
package com.ixmetra.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixmetra.android.core.R;
import com.ixmetra.data.Settings;
import com.ixmetra.maps.data.Coordinate;
import com.ixmetra.maps.data.Location;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.animation.PositionEvaluator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the locations stored in the settings in a list.
 */
public class FindLocationFragmentTab2 extends Fragment {

    protected WorldWindowGLSurfaceView wwd;
    /**
     * Holds the instance made by the latest newInstance call and is shared by all instances.
     */
    public static FindLocationFragmentTab2 findLocationFragmentTab2;
    ArrayList<Location> arrListFoundPositions = new ArrayList<Location>();
    private ListView mListView;
    Settings myApplicationData;
    FindLocationDialog parent;

    public LocationArrayAdapter mListViewAdapter = null;

    public FindLocationFragmentTab2() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the references immediately; the dialog's adapter sets them again right after.
     */
    public static FindLocationFragmentTab2 newInstance(WorldWindowGLSurfaceView wwd, FindLocationDialog parent, Settings myData) {
        findLocationFragmentTab2 = new FindLocationFragmentTab2();
        Bundle args = new Bundle();
        findLocationFragmentTab2.setArguments(args);
        findLocationFragmentTab2.setReferences(wwd, parent, myData);
        return findLocationFragmentTab2;
    }

    public void setReferences(WorldWindowGLSurfaceView wwd, FindLocationDialog parent, Settings myApplicationData) {
        this.wwd = wwd;
        this.parent = parent;
        this.myApplicationData = myApplicationData;
        // Uses whatever list getVecLocations returns as it is, so the settings must be set before
        // this runs.
        this.arrListFoundPositions = getArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.findlocation_fragmenttab2, container, false);
        mListView = (ListView) v.findViewById(R.id.button_list);
        mListViewAdapter = new LocationArrayAdapter(getActivity(), arrListFoundPositions);
        mListView.setAdapter(mListViewAdapter);

        return v;
    }

    private ArrayList<Location> getArrayList() {
        return myApplicationData.getVecLocations();
    }

    /**
     * Location Array List
     */
    class LocationArrayAdapter extends ArrayAdapter<Location> {

        /**
         * Starts as an empty list, so a null list from the settings still yields zero rows;
         * otherwise it is the list passed in.
         */
        private List<Location> items = new ArrayList<Location>();
        private LayoutInflater mInflater;

        public LocationArrayAdapter(Context context, List<Location> objects) {
            super(context, R.layout.list_item, objects);
            if (objects != null) {
                this.items = objects;
            }
            mInflater = LayoutInflater.from(context);
        }

        public void clearData() {
            // clear the data
            this.items.clear();
        }

        /**
         * Overridden to read items, so the row count and rows follow items, including the empty
         * list used when the settings gave null.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Location getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Location item = getItem(position);
            View convertView1 = mInflater.inflate(R.layout.list_item, null);
            ViewHolder holder = new ViewHolder();

            holder.item_button = (Button) convertView1.findViewById(R.id.fragmenttab1_item_button);

            if (items.size() > 0) {
                holder.item_button.setText(items.get(position).getName());
            }
            holder.item_button.setTag(Integer.valueOf(position));
            holder.item_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // Get the position from the tag
                    int itemPosition = (Integer) mView.getTag();
                    // Any exception thrown while handling the tap is caught and dropped here, so
                    // it does not propagate out of the click handler.
                    try {
                        setLongLat(itemPosition);
                    } catch (Exception e) {
                    }
                }

            });
            convertView1.setTag(holder);
            return convertView1;
        }

        public class ViewHolder {
            Button item_button;
        }

        private void setLongLat(int position){

            if(wwd == null) return;

            Location loc = this.items.get(position);
            Coordinate coord = loc.getCoordinate();

            // Mode 2 only records the place and, when a dialog is set, closes it without moving
            // the view.
            if(myApplicationData.getFindLocationDialogMode() == 2){
                Position pos = new Position();
                pos.set(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));
                myApplicationData.setLocationName(loc.getName());
                myApplicationData.setReferencePosition(pos);

                if(parent != null) {
                    parent.dismiss();
                    return;
                }
            }

            BasicView view = (BasicView) wwd.getView();
            Globe globe = wwd.getModel().getGlobe();
            double alt = globe.getElevation(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()));

            // A negative elevation is mirrored, so -30 becomes 30.
            if(alt < 0 ) alt =  Math.abs(alt);

            PositionEvaluator evaluator = new PositionEvaluator();

            Position startPos = view.getLookAtPosition();
            // The end altitude is the terrain height plus the settings' zoom-down altitude.
            Position endPos = new Position(Angle.fromDegrees(coord.getLat()), Angle.fromDegrees(coord.getLng()), alt + myApplicationData.getZoomDownToAltitude());

            double INIT_ZOOM = 5500000d;
            double finalZoom = myApplicationData.getZoomDownToAltitude();

            int TICKS = 100;
            // The divisor and the array size are written as 100, equal to TICKS, so each frame has
            // one range. A zoom-down altitude of 1000 gives a step of (5,500,000 - 1000) / 100 =
            // 54,990.
            double deltaZoom = (INIT_ZOOM - finalZoom) / 100.0;

            double[] ranges = new double[100];
            ArrayList<Position> positions = new ArrayList<Position>();
            double range = INIT_ZOOM;

            float value = 1.0f;

            // Precompute the animation steps from the start position down to the target
            for (int i=0; i<TICKS; i++) {
                 // value runs from 1 to 100, so the fractions go from 0.01 to 1.0. The first frame
                 // is already one step from the start, and the last lands exactly on endPos.
                 Position pos = evaluator.evaluate(value / (float) TICKS, startPos, endPos);

                range -= deltaZoom;
                // Ranges fall from INIT_ZOOM minus one step down to the zoom-down altitude: with
                // 1000 that is 5,445,010 on the first frame and 1000 on the last. The first frame
                // uses this range whatever the current range is.
                ranges[i] = range;

                positions.add(pos);

                value += 1.0f;
            }

            TaskAnimate ta = new TaskAnimate();
            ta.setPositions(positions);
            ta.setRanges(ranges);
            Thread t1 = new Thread(ta);
            // The animation runs on its own thread while the dialog closes straight away; it only
            // needs wwd, not the dialog.
            t1.start();

            if(parent != null) parent.dismiss();
        }
    }

    /**
     * Plays the precomputed frames; both positions and ranges must be set before run, with at
     * least as many ranges as positions.
     */
    class TaskAnimate implements Runnable{
        ArrayList<Position> positions;
        int delay = 40;
        double[] ranges;

        void setRanges(double[] ranges){
            this.ranges = ranges;
        }

        void setPositions(ArrayList<Position> positions){
            this.positions = positions;
        }
        @Override
        public void run() {

            final BasicView view = (BasicView) wwd.getView();
            for (int i=0; i<positions.size(); i++) {
                // A 40 ms wait before each of the 100 frames makes the flight take about four
                // seconds.
                SystemClock.sleep(delay);
                final Position position = positions.get(i);
                final double range = ranges[i];
                // Apply each frame on the render thread so the view is never read mid-update.
                wwd.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        view.setLookAtPosition(position);
                        view.setRange(range);
                    }
                });
            }
        }
    }
}
