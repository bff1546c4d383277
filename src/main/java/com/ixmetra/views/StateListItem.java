/*
 * Row model for SelectableListAdapter, holding a title, an id and section and selection flags;
 * toString returns the title, which is what the list row displays.
 */
package com.ixmetra.views;

public class StateListItem {
	public String itemTitle;
    public boolean isItemSection=false;
    public Boolean isItemSelected;    
    public long id;
    
    public StateListItem(String title, long itemid) {
        itemTitle = title;
        isItemSelected = false;    
        
        id = itemid;
    }        
       
    @Override    
    public String toString() {
        return itemTitle;
    }
    
}
