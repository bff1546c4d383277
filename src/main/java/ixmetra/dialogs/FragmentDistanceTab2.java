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
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import ixmetra.views.WorldWindowFragment;

/**
 * This Fragment is used to display the list of locations found from the currently selected LocationType
 * within range of the reference location.
 */

public class FragmentDistanceTab2 extends Fragment
{
	Activity activity = null;
	protected WorldWindowGLSurfaceView wwd;
	/**
	 * The adapter keeps this same list object, so loadList must change it in place and never swap
	 * the reference, or the ListView keeps showing the old list.
	 */
	ArrayList<GpxWayPoint> arrListFoundPositions = new ArrayList<GpxWayPoint>();
	public int shortestPosition = 0;
	private ListView mListView;
	public LocationArrayAdapter mListViewAdapter = null;
	public WaypointDetailDialog wpd;

	FindDistanceDialog dialogparent;


	public interface FragmentDistanceTab1CallbackInterface
	{
		public void setReferenceWaypoint(GpxWayPoint waypoint);
	}

	FragmentDistanceTab1CallbackInterface mCallback;
	
	
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);	
		activity = (Activity)context;
	}

	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
    }
	
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// The WorldWindow view is read from a static field each time the view is created, not
    	// passed in.
    	wwd = WorldWindowFragment.wwd;
    	
    	View v = inflater.inflate(R.layout.fragmenttab2, container, false);
    	
    	//fill listview with buttons for each location found
    	mListView	= (ListView) v.findViewById(R.id.button_list);
        
    	// The adapter shares arrListFoundPositions, so later loadList calls show up here after
    	// notifyDataSetChanged.
    	mListViewAdapter = new LocationArrayAdapter(getActivity(), arrListFoundPositions);
    	
		mListView.setAdapter(mListViewAdapter);


        
		return v;
	}

    
	
	/**
	 *  This method adds the found locations to our list of locations 
	 *  @param retrievedPositions The List of locations to add to our current list of locations.
	 */
    public void loadList(ArrayList<GpxWayPoint> retrievedPositions)
	{
    	//reset our array lists in case they have items in them from a previous method call
		arrListFoundPositions.clear();
		
		// The list is copied element by element into the shared list. An empty input leaves the
		// list empty.
		for (int j = 0; j < retrievedPositions.size(); j++)
		{
			arrListFoundPositions.add(retrievedPositions.get(j));
		}
		// The list was changed directly, so the adapter must be told or the rows go stale.
		if (mListViewAdapter != null)
		{
			mListViewAdapter.notifyDataSetChanged();
		}
		
		// mListView is assigned only in onCreateView, so this method must not run before the view
		// exists.
		mListView.clearFocus();
		// Scrolling to the top is posted so it runs after the list lays out the new rows. The
		// isAdded check skips it if the fragment was detached meanwhile.
		mListView.post(new Runnable() {
            @Override
            public void run() {
            	if (isAdded() ) 
            	{
            		mListView.setSelection(0);
            	}
            }
        });

	}


	/**
	 * Custom button array adapter used to display our list of locations in the ListView using buttons instead of text.
	 * Our <code>buttons</code> are slightly modified <code>TextViews</code>. This class impliments a very modified "View Holder" pattern.
	 */
	class LocationArrayAdapter extends ArrayAdapter<GpxWayPoint>
	{

		private LayoutInflater mInflater;
		
		private List<GpxWayPoint> items = new ArrayList<GpxWayPoint>();
		
		/**
		 * Constructor.
		 * @param context - the context that this list is being displayed to.
		 * @param listLocations - the list of locations to display.
		 */
		public LocationArrayAdapter(Context context, List<GpxWayPoint> listLocations)
		{
			super(context, R.layout.list_item, listLocations);
			// items is the caller's list, the same one the superclass holds, so clearData also
			// empties the fragment's list.
			items = listLocations;
			
			mInflater = LayoutInflater.from(context);
		}
		
		public void clearData()
		{
			// clear the data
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
		
		public class ViewHolder 
		{
			Button item_button;
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) 
		{    
			// A new row is inflated on every call and convertView is ignored, so the tagged holder
			// is never read back.
			final GpxWayPoint locationItem = items.get(pos);
	    
			View view = null;
			ViewHolder holder = null;

			// set our view to the row view
			view = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();

			holder.item_button =(Button)view.findViewById(R.id.fragmenttab1_item_button);
	
			holder.item_button.setMaxLines(2);
			String temptitle = locationItem.getDescription();
			String tempSymbol = locationItem.getSymbol();
			if(temptitle == null)
				temptitle = getResources().getString(R.string.WaypointDetailDialog_string10);

			// lastIndexOf >= 0 accepts the keyword anywhere, including at index 0. The checks run in
			// order and a later match overrides an earlier one.
			if(items.size() > 0)
			{
				if(tempSymbol != null)
				{
					if(tempSymbol.lastIndexOf("Trail Head") >= 0)
					{
						holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_yellow));
						holder.item_button.setTextColor(Color.BLACK);
					}
				}
				
				if(tempSymbol != null)
				{
					if(tempSymbol.lastIndexOf("Post Office") >= 0)
					{
						holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_green));
						holder.item_button.setTextColor(Color.BLACK);
					}
				}
				
				if(tempSymbol != null)
				{
					if(tempSymbol.lastIndexOf("Water") >= 0)
					{
						holder.item_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solid_blue));
						holder.item_button.setTextColor(Color.BLACK);
					}
				}
			}

			//prefix the button text with the state
			String ZipString = locationItem.getState().toUpperCase() + " " + getResources().getString(R.string.FindDistanceTab1_string14);
			
			//set our button text
			String bldtext = "";
			// crowdistance is treated as metres. Above 160 it is shown in miles, so 3218 becomes
			// "2.00". Otherwise it is shown in feet, so 100 becomes "328.00". The angle is rounded
			// and padded to width 4, so 45.6 becomes "  46".
			if(locationItem.crowdistance > 160.0)
			{
				bldtext = ZipString + String.format("%.2f", locationItem.crowdistance / 1609.0) 
						+ getResources().getString(R.string.FindDistanceTab1_string8)
						+ ", " + String.format("%4.0f", locationItem.crowangle)
						+ "°"
						+ "   " + locationItem.getName() + "\n" + temptitle;
				holder.item_button.setText(bldtext);
			}
			else
			{
				bldtext = ZipString + String.format("%.2f", locationItem.crowdistance * 3.28) 
						+ getResources().getString(R.string.FindDistanceTab1_string5)
						+ ", " + String.format("%4.0f", locationItem.crowangle)
						+ "°"
						+ "   " + locationItem.getName() + "\n" + temptitle;
				holder.item_button.setText(bldtext);
			}	
			
			//set the tag of each button so we can access them later if needed
			holder.item_button.setTag(pos);
			// pos is captured, so the click reads whatever entry is at that index when clicked,
			// not the waypoint that built the row.
			holder.item_button.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{
					GpxWayPoint gwp = items.get(pos);

					wpd = new WaypointDetailDialog();
					// dialogparent is null unless setDialogFragment was called before the click.
					wpd.setDialogFragment(dialogparent);
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					
					wpd.setWaypoint(gwp);
					wpd.show(fm, "findLocationDialog");
				}
			});
			
			//set our tag for the row view
			view.setTag(holder);

			return view;
		}
	}
	
	/**
	 *  Sets this <code>FragmentDistanceTab2</code>'s parent.
	 * @param dialog <code>FindDistanceDialog</code> - The parent of this <code>FragmentDistanceTab2</code>.
	 */
	public void setDialogFragment(FindDistanceDialog dialog)
	{
		// This must be called before rows are clicked, since the detail dialog receives this
		// parent.
		dialogparent = dialog;	
	}
}
