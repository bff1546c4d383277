/*
 * Lists saved locations as buttons and flies the globe view to the one tapped. setReferences
 * supplies the globe view, the hosting dialog and the application data whose location list is
 * shown, and onCreateView then wraps that list in LocationArrayAdapter. A tap makes setLongLat
 * build 100 interpolated positions and shrinking ranges. It hands them to TaskAnimate on a new
 * thread and dismisses the dialog at once while the flight goes on. TaskAnimate waits between
 * steps on its own thread and queues each view change onto the globe view's rendering thread.
 */
package ixmetra.dialogs;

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

import com.ixmetra.android.earth.R;
import com.ixmetra.data.MyApplicationData;
import com.ixmetra.maps.data.Coordinate;
import com.ixmetra.maps.data.Location;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.animation.PositionEvaluator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.List;

public class FindLocationPlanetFragmentTab2 extends Fragment {
    ArrayList<Location> arrListFoundPositions=new ArrayList<Location>();
    MyApplicationData myApplicationData;
    public LocationArrayAdapter mListViewAdapter = null;
    FindLocationPlanetDialog parent;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected WorldWindowGLSurfaceView wwd;
    /**
     * Must be called before onCreateView. It swaps the empty placeholder list for
     * myApplicationData.vecLocations, which the adapter then wraps; without myApplicationData the
     * placeholder stays.
     */
    public void setReferences(WorldWindowGLSurfaceView  wwd, FindLocationPlanetDialog parent, MyApplicationData myApplicationData) {
        this.wwd=wwd;
        this.parent=parent;
        this.myApplicationData=myApplicationData;
        if (myApplicationData != null) arrListFoundPositions=getArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        long l = System.nanoTime();
        View rootView = inflater.inflate(R.layout.findlocation_fragmenttab2, container, false);
        mListView = (ListView) rootView.findViewById(R.id.button_list);
        mListViewAdapter = new LocationArrayAdapter(this.getActivity(), arrListFoundPositions);
        mListView.setAdapter(mListViewAdapter);
        long x = System.nanoTime();
        return rootView;
    }

    /**
     * Returns the application's list object itself, not a copy, so the adapter and clearData act
     * on the shared vecLocations.
     */
    private ArrayList<Location> getArrayList() {
        return myApplicationData.vecLocations;
    }

    /**
     * Plays a precomputed flight. Call setPositions and setRanges before run, and make ranges at
     * least as long as positions, since both are read by the same index. At the 40 ms delay, 100
     * steps take at least four seconds.
     */
    class TaskAnimate implements Runnable {
        int delay=40;
        ArrayList<Position> positions;
        double[] ranges;
        void setRanges(double[] ranges) {
            this.ranges=ranges;
        }
        void setPositions(ArrayList<Position> positions) {
            this.positions=positions;
        }
        public void run() {
            // The view is fetched once and captured by every queued step.
            final BasicView bv=(gov.nasa.worldwind.BasicView)wwd.getView();
            for( int index = 0; index < positions.size(); index++) {
                // Sleeping blocks only this worker thread; the view itself changes only inside the
                // queued runnable, on the globe view's rendering thread.
                SystemClock.sleep(delay);
                final Position pos=positions.get(index);
                final double range=ranges[index];
                wwd.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bv.setLookAtPosition(pos);
                        System.out.println("Planet FindLocationFragmentTab2.gotomapposition() range:"+range);
                        bv.setRange(range);
                    }
                });
            }
        }
    };
    /*
    Adapter showing one button per location; clicking a button flies the view to that location.
    */
    class LocationArrayAdapter extends ArrayAdapter<Location> {
        private LayoutInflater mInflater;
        /**
         * The constructor replaces this with the list passed in, so getCount, getItem and getView
         * all read the caller's list directly.
         */
        private List<Location> items = new ArrayList<Location>();

        public LocationArrayAdapter(Context context, List<Location> objects) {
            super(context, R.layout.list_item, objects);
            this.items=objects;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Empties the wrapped list itself, which is the shared application list when setReferences
         * supplied one.
         */
        public void clearData() {
            this.items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Location getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long)i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Location item = items.get(position);
            convertView = mInflater.inflate(R.layout.list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.item_button=(Button)convertView.findViewById(R.id.fragmenttab1_item_button);
            if (items.size()>0) {
                viewHolder.item_button.setText(items.get(position).getDescription());
            }
            viewHolder.item_button.setTag(position);
            viewHolder.item_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception while setting up the flight is caught and dropped, so the
                        // tap then does nothing. For example, a null myApplicationData fails in
                        // setLongLat.
                        int position=(int)v.getTag();
                        try {
                            setLongLat(position);
                        } catch (Exception ex) {
                        }
                    }
                });
            convertView.setTag(viewHolder);
            return convertView;
        }

        public class ViewHolder {
            Button item_button;
        }

        /**
         * Does nothing without a globe view. Otherwise the target sits at the terrain elevation
         * plus zoomDownToAltitude, and a negative elevation is made positive, e.g. -30 becomes 30.
         */
        private void setLongLat(int locationIndex) {
            if (wwd==null) return;
            Location location=items.get(locationIndex);
            Coordinate coordinate=location.getCoordinate();
            BasicView bv=(gov.nasa.worldwind.BasicView)wwd.getView();
            double elevation=wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(coordinate.getLat()), Angle.fromDegrees(coordinate.getLng()));
            if (elevation< 0) {
                elevation = Math.abs(elevation);
            }
            PositionEvaluator evaluator = new PositionEvaluator();
            float fraction = 1;
            // Every flight starts from the current look-at position of the view.
            Position posSalt = bv.getLookAtPosition();
            Position posFinal = new Position(Angle.fromDegrees(coordinate.getLat()),Angle.fromDegrees(coordinate.getLng()),elevation+myApplicationData.zoomDownToAltitude);
            double rangeFinal=myApplicationData.zoomDownToAltitude;
            // The range starts at 5,500,000 and steps down linearly to zoomDownToAltitude. With
            // zoomDownToAltitude 1000, rangeStep is (5,500,000 - 1000)/100 = 54,990, so ranges[0]
            // is 5,445,010 and ranges[99] is 1000, because the subtraction happens before each
            // store.
            double rangeInit = 5500*1000;
            int parts=100;
            double rangeStep = (rangeInit-rangeFinal)/parts;
            double range=rangeInit;
            double[] ranges=new double[parts];
            ArrayList<Position> positions=new ArrayList<Position>();
            for( int index = 0; index < parts; index++) {
                // fraction is a float, so fraction++/100 is float division on the value before the
                // increment. That gives 0.01 on the first pass and 1.0 on the hundredth, where the
                // evaluator reaches posFinal.
                Position pos = evaluator.evaluate(fraction++/100, posSalt, posFinal);
                range-=rangeStep;
                ranges[index]=range;
                positions.add(pos);
            }
            TaskAnimate runnableAnimate=new TaskAnimate();
            runnableAnimate.setPositions(positions);
            runnableAnimate.setRanges(ranges);
            Thread thread=new Thread(runnableAnimate);
            thread.start();
            // The dialog is dismissed right after the thread starts, without waiting for the
            // animation to finish.
            if (parent != null)
                parent.dismiss();
        }
    }
}
