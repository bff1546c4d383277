/*
 * Lists found waypoints as buttons in a dialog tab and opens a detail dialog when one is tapped.
 * The host activity supplies Settings through the Tab1 callback interface. loadList refills a list
 * that the adapter shares by reference, applies the optional range limit, and refreshes the view.
 * Each row shows state, distance and bearing, and is coloured by keywords in the waypoint symbol.
 * setDialogFragment sets the parent dialog that each detail dialog receives, and loadList needs
 * onCreateView to have run first.
 */
package ixmetra.dialogs;

import android.graphics.Color;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;
import com.ixmetra.maps.format.GpxWayPoint;

import java.util.ArrayList;
import java.util.List;

public class FragmentFireDistanceTab2 extends Fragment  {
    Settings settings = null;
    /**
     * Shared with mListViewAdapter, whose items field refers to this same list, so changes made by
     * loadList reach the ListView after notifyDataSetChanged.
     */
    ArrayList<GpxWayPoint>arrListFoundPositions = new ArrayList<GpxWayPoint>();
    Activity activity;

    private ListView mListView;
    public LocationArrayAdapter mListViewAdapter = null;
    public int shortestPosition = 0;
    public FireDetailDialog wpd;
    FindFireDistanceDialog dialogparent;
    FindFireDistanceDialog parent;

    FragmentFireDistanceTab1.DialogFragmentCallbackInterface mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;

        // The host activity must implement the callback interface.
        try {
            // The cast fails when the host activity does not implement the interface, and the
            // exception is rethrown with a message naming that requirement.
            mCallback = (FragmentFireDistanceTab1.DialogFragmentCallbackInterface)  getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentDistanceTab1CallbackInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get settings
        settings = mCallback.getSettings();

        View v = inflater.inflate(R.layout.fragmenttab2, container,false);
        mListView = (ListView)v.findViewById(R.id.button_list);
        mListViewAdapter =  new LocationArrayAdapter(getActivity(), arrListFoundPositions);
        mListView.setAdapter(mListViewAdapter);

        return v;
    }

    public void loadList(ArrayList<GpxWayPoint> foundPositions) {
        arrListFoundPositions.clear();
        for (int i = 0; i < foundPositions.size(); ++i) {
            final GpxWayPoint wp = foundPositions.get(i);

            // The range limit is multiplied by 1000 before it is compared with crowdistance, so a
            // limit of 5 keeps points up to 5000 and drops one at 5001. Without the limit, every
            // point is kept.
            if (settings.isUseRangeLimit()) {
                if (wp.crowdistance<=settings.getRangeLimit()*1000) {
                    arrListFoundPositions.add(wp);
                }
            }else
                arrListFoundPositions.add(wp);
        }
        if (mListViewAdapter!=null)
            mListViewAdapter.notifyDataSetChanged();

        mListView.clearFocus();
        // Scrolling is posted so it runs after the list has processed the new data, and it is
        // skipped if the fragment was detached in the meantime.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (FragmentFireDistanceTab2.this.isAdded()) {
                    // Scroll back to the first row
                    mListView.setSelection(0);
                }
            }
        });
    }

    public void setDialogFragment(FindFireDistanceDialog parent) {
        dialogparent = parent;
    }

    /**
     * Adapter over the fragment's shared list, so clearData empties that same list.
     */
    class LocationArrayAdapter extends ArrayAdapter<GpxWayPoint> {
        private LayoutInflater mInflater;
        private List<GpxWayPoint> items = new ArrayList<GpxWayPoint>();
        public class ViewHolder {
            Button item_button;
        }

        public LocationArrayAdapter(Context context, List<GpxWayPoint> objects) {
            super(context, R.layout.list_item, objects);
            items = objects;
            mInflater=LayoutInflater.from(context);
        }

        public void clearData() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GpxWayPoint getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GpxWayPoint wp = items.get(position);

            // A new row is inflated on each call, and the holder is only stored as the view's tag.
            View view = mInflater.inflate(R.layout.list_item,null);
            ViewHolder holder = new ViewHolder();
            holder.item_button=(Button)view.findViewById(R.id.fragmenttab1_item_button);
            holder.item_button.setMaxLines(2);

            String waypointname = wp.getDescription();
            if (waypointname == null){
                waypointname = getResources().getString(R.string.WaypointDetailDialog_string10);
            }

            if (items.size()>0) {
                String cmp =wp.getSymbol();

                // A match anywhere in the symbol, including at index 0, colours the row.
                // When several words match, the later check wins.
                if (cmp!=null && (cmp.lastIndexOf("Trail Head")>=0)){
                    holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_yellow));
                    holder.item_button.setTextColor(Color.BLACK);
                }
                if (cmp!=null && (cmp.lastIndexOf("Post Office")>=0)){
                    holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_green));
                    holder.item_button.setTextColor(Color.BLACK);
                }
                if (cmp!=null && (cmp.lastIndexOf("Water")>=0)){
                    holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_blue));
                    holder.item_button.setTextColor(Color.BLACK);
                }
            }

            String strUnit;
            // Above 160 metres the distance is shown in miles (metres / 1609), otherwise in feet
            // (metres × 3.28): 3218 gives 2.00 and 100 gives 328.00. The bearing is padded to four
            // characters, and the name follows on a second line.
            if (wp.crowdistance>160.0){
                strUnit = getResources().getString(R.string.FindDistanceTab1_string8);
                String strDot = wp.getState().toUpperCase() + " " +
                        getResources().getString(R.string.FindDistanceTab1_string14) +
                        String.format("%.2f", wp.crowdistance/1609.0) + strUnit + ", " + String.format("%4.0f", wp.crowangle) +"\u00B0\n"+ wp.getName();
                holder.item_button.setText(strDot);
            }else{
                strUnit = getResources().getString(R.string.FindDistanceTab1_string5);
                String strDot = wp.getState().toUpperCase() + " " +
                        getResources().getString(R.string.FindDistanceTab1_string14) +
                        String.format("%.2f",  wp.crowdistance *3.28) + strUnit + ", " + String.format("%4.0f", wp.crowangle) +"\u00B0\n"+ wp.getName();
                holder.item_button.setText(strDot);
            }

            holder.item_button.setTag(position);
            holder.item_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The waypoint is read again at click time, so it is whatever sits at this
                    // position when tapped; each tap creates a new detail dialog and keeps it in
                    // wpd.
                    GpxWayPoint wp = items.get(position);

                    wpd = new FireDetailDialog();
                    // Uses dialogparent, which setDialogFragment sets.
                    wpd.setDialogFragment(dialogparent);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    wpd.setWaypoint(wp);
                    wpd.show(fm, "findLocationDialog");
                }
            });
            view.setTag(holder);
            return view;
        }
    }
}
