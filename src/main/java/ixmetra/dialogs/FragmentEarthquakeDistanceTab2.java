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

/**
 * This Fragment is used to display the list of earthquakes that meet the magnitude criteria
 * and, if enabled, lie within the range limit of the reference location.
 */

public class FragmentEarthquakeDistanceTab2 extends Fragment
{
	Activity activity = null;
	protected WorldWindowGLSurfaceView wwd;
	ArrayList<GpxWayPoint> arrListFoundPositions = new ArrayList<GpxWayPoint>();
	public int shortestPosition = 0;
	private ListView mListView;
	public LocationArrayAdapter mListViewAdapter = null;
	public EarthquakeDetailDialog wpd;

	FindEarthquakeDistanceDialog dialogparent;

	FragmentFireDistanceTab1.DialogFragmentCallbackInterface mCallback;
	
	Settings settings = null;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);	
		activity = (Activity)context;

	    try
		{
	        // The host activity must implement
	        // FragmentFireDistanceTab1.DialogFragmentCallbackInterface. Otherwise attaching fails
	        // with a ClassCastException.
	        mCallback = (FragmentFireDistanceTab1.DialogFragmentCallbackInterface)getActivity();
	    } catch (ClassCastException e)
		{
	        throw new ClassCastException(context.toString() + " must implement FragmentDistanceTab1CallbackInterface");
	    }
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
    	// settings is first set here, so loadList throws if it runs earlier and any entry meets
    	// the magnitude criteria.
    	settings = mCallback.getSettings();
    	// dialogparent must already be set through setDialogFragment, or creating the view throws.
    	wwd = dialogparent.wwd;

    	View v = inflater.inflate(R.layout.fragmentearthquakedistancetab2, container, false);
    	
    	//fill listview with buttons for each location found
    	mListView	= (ListView) v.findViewById(R.id.button_list);
        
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

		//skim out the earthquakes that don't meet our criteria for magnitude or range distance
		for (int j = 0; j < retrievedPositions.size(); j++)
		{
			// Magnitude is checked first, and the range limit is applied only to entries that pass
			// it.
			if(retrievedPositions.get(j).isMeetsMagnitudeCriteria())
			{
				GpxWayPoint tempway = retrievedPositions.get(j);
				
				if(settings.isUseRangeLimit())
				{
					// The range limit is multiplied by 1000 to compare with crowdistance. A limit
					// of 50 admits distances up to 50000, inclusive.
					if(tempway.crowdistance <= settings.getRangeLimit()*1000)
					{
						arrListFoundPositions.add(tempway);
					}
				}
				else
				{
					arrListFoundPositions.add(retrievedPositions.get(j));
				}	
			}
		}
		
		// loadList may run before the view exists. The filtered list is still kept, and
		// onCreateView later wraps it in the adapter.
		if(mListView != null)
		{
			if (mListViewAdapter != null)
			{
				mListViewAdapter.notifyDataSetChanged();
			}

			mListView.clearFocus();
			// This is deferred until after layout, and isAdded skips it once the fragment is
			// detached.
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
			// items is the fragment's shared list, not a copy, so changes made by loadList appear
			// here.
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
			// A new row is inflated every time, and convertView and the holder tag are never
			// reused.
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

			// Each later keyword match overrides the colour set by an earlier one. A keyword at
			// any index, including 0, counts as a match.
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

			//set our button text
			String bldtext = "";
			// Distances above 160 are shown divided by 1609, so 8045 becomes "5.00". Smaller ones
			// are multiplied by 3.28, so 50 becomes "164.00". The second line is the place rather
			// than the name.
			if(locationItem.crowdistance > 160.0)
			{
				bldtext = getResources().getString(R.string.FindDistanceTab1_string14)
						+ String.format("%.2f", locationItem.crowdistance / 1609.0) 
						+ getResources().getString(R.string.FindDistanceTab1_string8)
						+ ", " + String.format("%4.0f", locationItem.crowangle)
						+ "°"
						+ "\n" + locationItem.getPlace();
				holder.item_button.setText(bldtext);
			}
			else
			{
				bldtext = getResources().getString(R.string.FindDistanceTab1_string14)
						+ String.format("%.2f", locationItem.crowdistance * 3.28) 
						+ getResources().getString(R.string.FindDistanceTab1_string5)
						+ ", " + String.format("%4.0f", locationItem.crowangle)
						+ "°"
						+ "\n" + locationItem.getPlace();
				holder.item_button.setText(bldtext);
			}	
			
			//set the tag of each button so we can access them later if needed
			holder.item_button.setTag(pos);
			// The entry is looked up by pos when clicked, so a reload since the row was built
			// changes what opens.
			holder.item_button.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{
					GpxWayPoint gwp = items.get(pos);

					wpd = new EarthquakeDetailDialog();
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
	 *  Sets this <code>FragmentEarthquakeDistanceTab2</code>'s parent.
	 * @param dialog <code>FindEarthquakeDistanceDialog</code> - The parent of this <code>FragmentEarthquakeDistanceTab2</code>.
	 */
	public void setDialogFragment(FindEarthquakeDistanceDialog dialog)
	{
		// This must be called before onCreateView, which reads wwd from this parent.
		dialogparent = dialog;	
	}
}
