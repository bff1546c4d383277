/*
 * List adapter for StateListItem rows that tracks one selected position and styles section rows
 * differently from ordinary rows. add wraps a title and an id in a StateListItem and records the
 * position the id was given; setSelectableId uses that map to reach setSelectable. setSelectable
 * moves the selected flag from the previous item to the new one and redraws the list. Row ids come
 * from each item's own id, and hasStableIds reports them as stable.
 */
package com.ixmetra.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;

public class SelectableListAdapter extends ArrayAdapter {  
	    /**
	     * -1 means no item is selected; otherwise it is the adapter position of the item whose
	     * flag is set.
	     */
	    public int mCurrSelected=-1; 
	    /**
	     * Maps each item id to the position it had when added; adding an id again overwrites the
	     * earlier position.
	     */
	    private HashMap mIdToPosition;
	    AssetManager assetManager;
	    
	    public SelectableListAdapter(Context context, int resource) {   
	        super(context, resource);           
	        
	        assetManager = context.getAssets();        	
	        
	        init();
	    } 
	   
	    public void update()
	    {	    	
	    	notifyDataSetChanged();
	    }
	    
	    private void init()
	    {
	    	mIdToPosition = new HashMap();
	    }
	    
	    public View getView(int position, View view, ViewGroup container) {   
	        // The base adapter fills the row with the item's toString text, the title; the casts
	        // below require the resource to be a TextView.
	        View row = super.getView(position, view, container);   
	        StateListItem item = (StateListItem) getItem(position);             
	        	        
	        // The background is reset on every call because recycled rows may still carry the grey
	        // section background.
	        row.setBackgroundColor(Color.WHITE);
	        
	        if (item.isItemSection)
	        {	        	
	        	TextView tv = (TextView)row;
	        	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
	        	// Section rows use the italic asset font, centred white text on grey; ordinary
	        	// rows below use the bold font with left-aligned black text.
	        	tv.setTypeface(Typeface.createFromAsset(assetManager, "OpenSans-Italic.ttf"));
	    		tv.setGravity(android.view.Gravity.CENTER);    		
	    		row.setBackgroundColor(Color.parseColor("#6d6d6d"));
	    		tv.setTextColor(Color.WHITE);
	        	return row;
	        }
	        
	        TextView tv = (TextView)row;
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        	tv.setTypeface(Typeface.createFromAsset(assetManager, "OpenSans-Bold.ttf"));
    		tv.setGravity(android.view.Gravity.LEFT);
    		tv.setTextColor(Color.BLACK);
	        
	        return row;   
	    }        
	      
	    public void add(String str, long id) {        
	        StateListItem item = new StateListItem(str,id);        
	        // The position is the count before insertion, so with two items already added,
	        // add("x", 42) maps 42 to position 2.
	        mIdToPosition.put(id, getCount());
	        super.add(item);        
	    }  
	    
	    public long setSelectable(int position) {   
	        // The previous item is unflagged first, so at most one item carries isItemSelected.
	        if(mCurrSelected != -1){   
	        	StateListItem item = (StateListItem) getItem(mCurrSelected);        
	        	item.isItemSelected = false;            
	        }  
	          
	        if(position!=-1){
	        	StateListItem item = (StateListItem) getItem(position);        
	        	item.isItemSelected = true;  
	        	mCurrSelected = position;        
	        }
	        // The list is redrawn so that rows can reflect the changed flags; the id of the
	        // current selection, or -1, is returned.
	        notifyDataSetChanged();   
	        
	        return this.getSelectedId();
	    }   
	    
	    public long setSelectableId(long itemId)
	    {
	        // itemId must have been added through add; an unknown id yields a null position, which
	        // fails when unboxed.
	        return setSelectable((Integer) mIdToPosition.get(itemId));
	    }
	    
	    @Override
	    public long getItemId(int position) {
	    	StateListItem item = (StateListItem) super.getItem(position);
	        return item.id;
	    }
	   
	   @Override
	   public boolean hasStableIds() {
	        return true;
	   }
	    
	    public long getSelectedId()
	    {
	    	// Returns -1 when nothing is selected; otherwise the id comes from the item at that
	    	// position through getItemId.
	    	if(mCurrSelected == -1) return -1;
	    	
	    	return this.getItemId(mCurrSelected);
	    }
	}
