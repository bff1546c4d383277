/*
 * Shows a list of waypoints, each as a button labelled with its straight-line distance, bearing
 * and place, and opens a detail dialog for the waypoint whose button is tapped. The adapter wraps
 * arrListFoundPositions itself, so loadList refills that one list in place and then tells the
 * adapter it changed. Before onCreateView runs, the host activity must implement the callback
 * interface, which onAttach checks. setDialogFragment must also have been called, because
 * onCreateView reads the settings from the callback and the map view from that parent dialog. Each
 * detail dialog is given the same parent dialog.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHEEventDistanceTab2 extends Fragment {
	
	/**
	 * Holds the caller's list rather than a copy, so clearData empties the fragment's list too.
	 * getCount and getItem read that list directly.
	 */
	class LocationArrayAdapter extends ArrayAdapter<GpxWayPoint> {
		private LayoutInflater mInflater;  
		private List<GpxWayPoint> items = new ArrayList();
		
		public class ViewHolder {
			Button item_button;
		}
		
		public LocationArrayAdapter(Context context, List<GpxWayPoint> items) {
			super(context, R.layout.list_item, items);
			this.items = items;
			mInflater = LayoutInflater.from(context);
		}

		public void clearData() {
			items.clear();
		}
		public int getCount() {
			return items.size();
		}
	
		public GpxWayPoint getItem(int position) {
			return items.get(position); 
		}
	
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Builds a fresh row for each call and colours the button by the waypoint's symbol.
		 * Example: crowdistance 3218 is above 160, so the text shows 3218/1609 = 2.00 with the
		 * miles string. With 100, it shows 100*3.28 = 328.00 with the feet string. The bearing is
		 * printed with no decimals, followed by a degree sign (char 176).
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
		
			GpxWayPoint point = items.get(position);
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.item_button = (Button) convertView.findViewById(R.id.fragmenttab1_item_button);
			holder.item_button.setMaxLines(2);
			
			String desc = point.getDescription();
			String sym = point.getSymbol();
			String text=" ";
			if (desc == null) {
				desc = getResources().getString(R.string.WaypointDetailDialog_string10);
			}
			if (items.size() > 0) {
				// lastIndexOf must be 0 or above, so a symbol that starts with the phrase also
				// matches. The checks run in order, so if a symbol holds several phrases, the last
				// matching colour (Water) wins.
				if ((sym !=null) && (sym.lastIndexOf("Trail Head")>= 0)) {
					 holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_yellow));
					 holder.item_button.setTextColor(Color.BLACK);
				}
				if ((sym !=null) && (sym.lastIndexOf("Post Office")>= 0)) {
					 holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_green));
					 holder.item_button.setTextColor(Color.BLACK);
				}
				if ((sym !=null) && (sym.lastIndexOf("Water")>= 0)) {
					 holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_blue));
					 holder.item_button.setTextColor(Color.BLACK);
				}
			}
			// crowdistance is in meters: longer distances are shown in miles, shorter ones in feet
			if (point.crowdistance > 160.0) {
				text = getResources().getString(R.string.FindDistanceTab1_string14) + String.format("%.2f", point.crowdistance/1609.0) +
				getResources().getString(R.string.FindDistanceTab1_string8) + ", " +
				String.format("%4.0f", point.crowangle) + (char) 176+ "\n" + point.getPlace();
				holder.item_button.setText(text);
			} else {
				text = getResources().getString(R.string.FindDistanceTab1_string14) + String.format("%.2f", point.crowdistance*3.28) + 
				getResources().getString(R.string.FindDistanceTab1_string5)+ ", " +
				String.format("%4.0f", point.crowangle) + (char) 176 + "\n" + point.getPlace();
				holder.item_button.setText(text);
				
			}
			holder.item_button.setTag(position);
			
			holder.item_button.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					
					// The listener captures position, so the waypoint is read from items at tap
					// time. Each tap builds a new dialog and stores it in wpd.
					GpxWayPoint item1 = items.get(position);
					
						wpd = new HEEventDetailDialog();
						wpd.setDialogFragment(dialogparent);
						FragmentManager fragman = getActivity().getSupportFragmentManager();
						wpd.setWaypoint(item1);
						wpd.show(fragman,"findLocationDialog");
						
					}
				});
			convertView.setTag(holder);
			
			return convertView;
		}
	}

	Activity activity;
	/**
	 * Never replaced, only cleared and refilled, so the adapter built in onCreateView keeps seeing
	 * its current contents.
	 */
	ArrayList<GpxWayPoint> arrListFoundPositions = new ArrayList<GpxWayPoint>();
	
	public int shortestPosition = 0;
	private ListView mListView;
	public LocationArrayAdapter mListViewAdapter = null;
	public HEEventDetailDialog wpd;
	 protected WorldWindowGLSurfaceView wwd;
	 Settings settings;
	 FindHEEventDistanceDialog dialogparent;
	 FragmentFireDistanceTab1.DialogFragmentCallbackInterface mCallback;
	 
	 /**
	  * Throws ClassCastException at attach time if the activity lacks the callback interface,
	  * rather than failing later in onCreateView.
	  */
	 @Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
	        activity = (Activity) context;
	        try {
	        	mCallback = (FragmentFireDistanceTab1.DialogFragmentCallbackInterface) getActivity();
	        } catch (ClassCastException e) {
	            throw new ClassCastException(context.toString() + " must implement FragmentDistanceTab1CallbackInterface");
	        } 
	 }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

		/**
		 * settings is first assigned here, so loadList depends on this having run. dialogparent
		 * must already be set, or reading wwd fails.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			settings = mCallback.getSettings();
			wwd = dialogparent.wwd;
			
			View v = inflater.inflate(R.layout.fragmentheeventdistancetab2,container,false);	
				mListView =  (ListView)v.findViewById(R.id.button_list);
				mListViewAdapter = new LocationArrayAdapter(getActivity(), arrListFoundPositions);
				mListView.setAdapter(mListViewAdapter);
				return v;
		}
		
		/**
		 * Keeps only points that meet the magnitude criteria. When the range limit is on, it also
		 * keeps only points whose crowdistance is at most getRangeLimit() times 1000. Example:
		 * with a limit of 5, a point at 4800 is kept and one at 5200 is dropped. The kept objects
		 * are the same instances passed in.
		 */
		public void loadList(ArrayList<GpxWayPoint> foundpoints) {
			arrListFoundPositions.clear();
			for (int i = 0; i < foundpoints.size(); i++ ) {
				if (foundpoints.get(i).isMeetsMagnitudeCriteria()) {
					GpxWayPoint newPos = foundpoints.get(i);

				if (settings.isUseRangeLimit()) {
					 if (newPos.crowdistance <= settings.getRangeLimit() * 1000) {
						 arrListFoundPositions.add(newPos);
					 }
				}else {
				arrListFoundPositions.add(foundpoints.get(i));
				}}
			}
			
			// If the view has not been created yet, only the list is refilled. The adapter picks
			// up the contents once it is built over the same list. The scroll to the top is posted
			// so it runs after the list has updated, and isAdded skips it if the fragment has been
			// detached meanwhile.
			if (mListView != null) {
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				mListView.clearFocus();
				mListView.post(new Runnable() {
					public void run() {
						if (isAdded() == true) {
							mListView.setSelection(0);
						}
					}
				});
			}
			
		}
		public void setDialogFragment(FindHEEventDistanceDialog dstDialogParent) {this.dialogparent = dstDialogParent;};

}
