/*
 * Shows a checkable list of treks and, on Apply, deletes the checked ones through the host
 * activity and then refreshes the owning TrackerDrawLinesFragment. onAttach casts the activity to
 * OnDrawingStatusUpdateListener, and onCreateView reads the trek table from it. setReferences must
 * set the parent fragment before Apply is used, because Apply edits its trekNames, trekList and
 * dataAdapter. The checked state lives on each TrekImpl. Both a row click and a checkbox click
 * change it, and the adapter copies it back onto the recycled row views.
 */
package com.ixmetra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.android.core.R;
import com.ixmetra.data.TrekImpl;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TrekDeleteList extends  DialogFragment
{
	 /**
	  * Host activity cast in onAttach; it supplies the trek table and carries out deletions and
	  * drawing clears.
	  */
	 TrackerDrawLinesFragment.OnDrawingStatusUpdateListener mCallback;
	 private ArrayAdapter<TrekImpl> listAdapter;
	 /**
	  * Trek table read from the callback each time the view is created.
	  */
	 Hashtable<String,TrekImpl> trekList;
	 TrackerDrawLinesFragment parent;
	 /**
	  * Backing list for the adapter, in the hashtable's key iteration order rather than sorted by
	  * name.
	  */
	 ArrayList<TrekImpl> treks;
	 @Override
	public Dialog onCreateDialog(Bundle savedState) {
		Dialog dlg = super.onCreateDialog(savedState);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dlg;
	}
	 public void setReferences(TrackerDrawLinesFragment parent)
		{
			this.parent = parent;
			
		}
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
	        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 

	     View view = inflater.inflate(R.layout.deletelist_main, null);

	     ListView listView1 = (ListView) view.findViewById(R.id.mainListView);

	     // A click anywhere on a row toggles that trek's flag and copies the result to the row's
	     // checkbox through the holder tag set in getView.
	     listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) 
			{
				TrekImpl list = listAdapter.getItem(position);
				 list.toggleChecked();
				 PlanetViewHolder viewHolder = (PlanetViewHolder) item.getTag();
				 viewHolder.getCheckBox().setChecked(list.isChecked());
			}
	     });
	     
         // Needs mCallback to have been set in onAttach, which runs before onCreateView.
         trekList = mCallback.getTrekList();
         
         treks = new ArrayList<TrekImpl>();
         // Copies every value in the table, one list entry per key, so the list has as many rows
         // as the table has entries.
         Iterator<String> it = trekList.keySet().iterator();
         while(it.hasNext())
         {
        	 treks.add(trekList.get(it.next()));
         }
         listAdapter = new PlanetArrayAdapter(getActivity(),treks);
	     listView1.setAdapter(listAdapter);
	     Button btn2 = (Button) view.findViewById(R.id.treks_dialog_cancel_btn);
	     // Cancel closes the dialog without deleting; any checked flags already set stay on the
	     // TrekImpl objects.
	     btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
		        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				TrekDeleteList.this.dismiss();
			}
		});

		Button btn = (Button) view.findViewById(R.id.treks_dialog_apply_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
		        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		        if(treks != null){
		        // Walks the list by index; each checked, non-null trek is passed to
		        // onDrawingTrekDelete and its name is removed from the parent's trekNames.
		        for(int i =0 ; i < treks.size(); i++)
		        {
		        	if(treks.get(i).isChecked())
		        	{
		        		TrekImpl t = treks.get(i);
		        		if((mCallback != null) && (t != null))
		        		{
		        			mCallback.onDrawingTrekDelete(t);
		        			parent.trekNames.remove(t.getName());
		        		}
		        	}
		        }
		        // After the deletions the drawing is cleared, and the parent takes a fresh trek
		        // table from the callback.
		        mCallback.clearDrawing();
		        parent.trekList = mCallback.getTrekList();
                if(parent.trekNames != null && parent.trekNames.size() > 0){
           	     // Collator orders the names by the current locale's rules instead of raw
           	     // character codes.
           	     Collections.sort(parent.trekNames, Collator.getInstance());
                }
                parent.dataAdapter.notifyDataSetChanged();
        	    if(parent.trekNames != null && parent.trekNames.size() > 0)
        	    {
        	    	// Selects the first name after sorting; for example, remaining names "Beta"
        	    	// and "Alpha" sort to "Alpha", "Beta", so loadPositions(0, "Alpha") runs.
        	    	parent.loadPositions(0, parent.trekNames.get(0));
        	    }
		        }
		        TrekDeleteList.this.dismiss();
			}
		});
		return view;
	  }
	 
	 /**
	  * Caches a row's text and checkbox views; stored as the row view's tag so reused rows skip
	  * findViewById.
	  */
	 private static class PlanetViewHolder {
	     private CheckBox checkBox;
	     private TextView textView;
	     public PlanetViewHolder() {}
	     public PlanetViewHolder(TextView textView, CheckBox checkBox) {
	         this.checkBox = checkBox;
	         this.textView = textView;
	     }
	     public CheckBox getCheckBox() {
	         return checkBox;
	     }
	     public void setCheckBox(CheckBox checkBox) {
	         this.checkBox = checkBox;
	     }
	     public TextView getTextView() {
	         return textView;
	     }
	     public void setTextView(TextView textView) {
	         this.textView = textView;
	     }
	 }
	 /**
	  * Binds each TrekImpl to a simplerow layout that shows its name and its checked flag.
	  */
	 private static class PlanetArrayAdapter extends ArrayAdapter<TrekImpl> {
		 
	     private LayoutInflater inflater;
	     public PlanetArrayAdapter(Context context, List<TrekImpl> planetList) {
	         super(context, R.layout.simplerow, R.id.rowTextView, planetList);
	         // Cache the LayoutInflate to avoid asking for a new one each time.
	         inflater = LayoutInflater.from(context) ;
	      }
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         // Trek to display
	         TrekImpl trek =   this.getItem(position);  
	         // The child views in each row.
	         CheckBox checkBox; 
	         TextView textView; 
	         // Create a new row view
	         if (convertView == null) {
	             convertView = inflater.inflate(R.layout.simplerow, null);
	             // Find the child views.
	             textView = (TextView) convertView.findViewById(R.id.rowTextView);
	             checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01) ;
	             // Optimization: Tag the row with it's child views, so we don't have to 
	             // call findViewById() later when we reuse the row.
	             convertView.setTag(new PlanetViewHolder(textView,checkBox));
	             // If CheckBox is toggled, update the trek it is tagged with.
	             checkBox.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 CheckBox cb = (CheckBox) v ;
	                     TrekImpl pp = (TrekImpl) cb.getTag();
	                     pp.setChecked(cb.isChecked());
					}
	             });
	         }
	         // Reuse existing row view
	         else {
	             // Because we use a ViewHolder, we avoid having to call findViewById().
	             PlanetViewHolder viewHolder = (PlanetViewHolder) convertView.getTag();
	             checkBox = viewHolder.getCheckBox() ;
	             textView = viewHolder.getTextView();
	          }
	         // Tag the CheckBox with the trek it is displaying, so that we can
	         // access the trek in onClick() when the CheckBox is toggled.
	         checkBox.setTag(trek); 
	         // Display trek data
	         checkBox.setChecked(trek.isChecked());
	         textView.setText(trek.getName());

	         return convertView;
	     }
	 }
	@Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // If the activity does not implement the listener, the cast fails, and a
	        // ClassCastException is thrown again with the activity's name added to its message.
	        try {
	            mCallback = (TrackerDrawLinesFragment.OnDrawingStatusUpdateListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnHeadlineSelectedListener");
	        }
	 }
}
