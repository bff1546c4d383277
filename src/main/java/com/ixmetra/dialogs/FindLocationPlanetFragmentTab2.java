/*
 * Shows one button per location held in the shared application data. Pressing a button closes the
 * dialog and flies the globe view toward that location. The adapter's setLongLat builds 100
 * interpolated positions and 100 falling ranges, gives them to a TaskAnimate, records it in the
 * static currentAnim and starts it on a new thread. TaskAnimate sleeps between steps and queues
 * each view update through wwd.queueEvent. It stops as soon as a newer animation replaces it in
 * currentAnim. setReferences must run before onCreateView, which hands the location list to the
 * adapter.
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
	
	ArrayList<Location> arrListFoundPositions = new ArrayList<Location>();
	protected WorldWindowGLSurfaceView wwd;
	MyApplicationData myApplicationData;
	FindLocationPlanetDialog parent;
	private ListView mListView;
	/**
	 * Holds the most recent animation, so only one runs at a time. It is volatile so that older
	 * threads see the replacement.
	 */
	private static volatile TaskAnimate currentAnim;
	
	public LocationArrayAdapter mListViewAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called by the pager adapter with the world window, the owning dialog and the shared data.
	 */
	public void setReferences(final WorldWindowGLSurfaceView wwd, final FindLocationPlanetDialog parent, final MyApplicationData myApplicationData) {
		this.wwd = wwd;
		this.parent = parent;
		this.myApplicationData = myApplicationData;
		// This is the same list object as myApplicationData.vecLocations, not a copy, so clearData
		// on the adapter empties the shared list. Without myApplicationData the empty list stays.
		if (myApplicationData != null) arrListFoundPositions = getArrayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		long start=System.nanoTime();
		View rootView = inflater.inflate(R.layout.findlocation_fragmenttab2,
				container, false);
		
		mListView = (ListView) rootView.findViewById(R.id.button_list);
		// The adapter wraps the list chosen in setReferences: the shared location list, or an
		// empty one.
		mListViewAdapter = new LocationArrayAdapter(getActivity(), arrListFoundPositions);
		mListView.setAdapter(mListViewAdapter);
		
		long end=System.nanoTime();
		
		return rootView;

	}
	
	private ArrayList<Location> getArrayList() {
		return myApplicationData.vecLocations;
	}
	
	class LocationArrayAdapter extends ArrayAdapter<Location> {
		private LayoutInflater mInflater;
		private List<Location> items = new ArrayList<Location>();
		
		public LocationArrayAdapter(Context context, List<Location> items) {
			super(context, R.layout.list_item, items);
			this.items = items;
			this.mInflater = LayoutInflater.from(context);
		}
		public void clearData() {
			items.clear();
		}
		@Override
		public int getCount() {
			// Counts and items come from the items list, so changes to the shared list are
			// reflected here.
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
		public class ViewHolder {
			Button item_button;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Location item = items.get(position);
			// The passed convertView is ignored: a new row is inflated and a new holder made on
			// every call.
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.item_button = (Button) convertView
					.findViewById(R.id.fragmenttab1_item_button);
			if (items.size() > 0) {
				holder.item_button.setText(items.get(position).getDescription());
			}
			// The row position is stored as the button's tag, so the click handler can find the
			// location.
			holder.item_button.setTag(position);
			holder.item_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer mPos = (Integer) v.getTag();
					// Exceptions from setLongLat are caught and ignored, so a failed jump shows
					// nothing to the user.
					try {
						setLongLat(mPos);
					} catch (Exception e) {
					}

				}
			});
			convertView.setTag(holder);
			return convertView;
		}
		
		private void setLongLat(int mPos) {
			if (wwd==null) return;
			
			//here we get real height of earth in that point
			final Coordinate coordinate = items.get(mPos).getCoordinate();
			
			BasicView view = (BasicView)wwd.getView();
			double height= wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(coordinate.getLat()), Angle.fromDegrees(coordinate.getLng()));
			// A negative elevation is made positive. For example, -4000 becomes 4000, and the
			// final range becomes 4000 + zoomDownToAltitude.
			if(height<0) {
				height=Math.abs(height);
			}
			final double new_zoomTo_range=height+myApplicationData.zoomDownToAltitude;
			
			//test animation 
			final PositionEvaluator eval=new PositionEvaluator();
			// The animation starts from the current look-at position of the view.
			final Position startPos=view.getLookAtPosition();
			final Position endPos=new Position(Angle.fromDegrees(coordinate.getLat()),Angle.fromDegrees(coordinate.getLng()), new_zoomTo_range);
			// Example with zoomDownToAltitude 5000: the step is (5,500,000 − 5000) / 100 = 54,950.
			// The ranges run from 5,445,050 down to 5,500,000 − 100 × 54,950 = 5000, so the last
			// range equals zoomDownToAltitude alone, without the elevation.
			double positionStep=(5.5E06-myApplicationData.zoomDownToAltitude)/100.0d;
			double maxAltitude = 5.5E06;
			
			final double[] ranges=new double[100];
			int i=0;
			float current=1;
			final ArrayList<Position> positions = new ArrayList<Position>();
			// The fractions run 0.01, 0.02 … 1.00. The first step is already 1% of the way along,
			// and the last equals endPos.
			while(i<100) {
				Position interpolatedPos = eval.evaluate(current/100.0f, startPos, endPos);
				maxAltitude-=positionStep;
				ranges[i]=maxAltitude;
				positions.add(interpolatedPos);
				current=current+1;
				i++;		
			}
			  
			TaskAnimate anim=new TaskAnimate();
			anim.setPositions(positions);
			anim.setRanges(ranges);
			Thread animThr = new Thread(anim);
			// currentAnim is set before the thread starts, so an older animation sees that it has
			// been replaced at its next check and returns.
			currentAnim=anim;
			animThr.start();
			
			// The dialog closes right away; the animation keeps running on its thread after that.
			if (parent!=null) parent.dismiss();
			
		}
	}
	class TaskAnimate implements Runnable{
		
		ArrayList<Position> positions;
		double[] ranges;
		/**
		 * 40 ms per step, so the 100 steps take at least about 4 seconds.
		 */
		int delay=40;
		void setRanges(double[] ranges) {
			this.ranges=ranges;
		}
		void setPositions(ArrayList<Position> positions) {
			this.positions=positions;
		}
		@Override
        public void run(){
			// Runs on the background thread. Only the view fetch is done here; each change to the
			// view is queued with queueEvent.
			final BasicView view = (BasicView)wwd.getView();
			
			for (int j=0;j<positions.size();j++) {
				SystemClock.sleep(delay);
				// Checked after every sleep: if another click has started a newer animation, this
				// one stops before queueing further steps.
				if (currentAnim!=this) return;
				final Position pos=positions.get(j);
				// Copied into final locals so the queued Runnable captures this step's values.
				final double range = ranges[j];
				wwd.queueEvent(new Runnable() {
					@Override
					public void run() {
						view.setLookAtPosition(pos);
						view.setRange(range);
					}
				});
			}
       };
	}
}
