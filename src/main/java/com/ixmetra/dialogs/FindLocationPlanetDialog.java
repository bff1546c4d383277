/*
 * Shows a full-screen dialog with two swipeable tabs over a World Wind globe view: a list of
 * locations and a coordinate entry form. newInstance creates the dialog and passes it the world
 * window and the application data. The pager adapter then creates each tab fragment once, caches
 * it in ft2 or ft3, and on every getItem call passes it the world window and this dialog, so the
 * tab can move the view and then dismiss the dialog. The dialog reapplies the immersive
 * full-screen flags when its view is built, when it starts, and when OK is pressed.
 */
package com.ixmetra.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmetra.android.core.R;
import com.ixmetra.data.MyApplicationData;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

public class FindLocationPlanetDialog extends DialogFragment{
	
	SectionsPagerAdapter sectionsPagerAdapter;
	private ViewPager viewPager;
	SlidingTabLayout tabs;
	/**
	 * Used only as the pager's offscreen page limit. The adapter reports 2 pages, so a limit of 3
	 * keeps both tabs alive when they are off screen.
	 */
	int Numboftabs = 3;
	protected WorldWindowGLSurfaceView wwd;
	MyApplicationData myApplicationData;
	
	/**
	 * Static, so every instance shares it. It holds the most recent dialog and is reassigned in
	 * both newInstance and onCreateDialog.
	 */
	static FindLocationPlanetDialog parent;
	
	FindLocationPlanetFragmentTab2 ft2;
	FindLocationPlanetFragmentTab3 ft3;
	
	/**
	 * The arguments bundle stays empty. The world window and data are held only in fields, and
	 * setRetainInstance(true) keeps them by keeping this instance across configuration changes.
	 */
	public static FindLocationPlanetDialog newInstance(WorldWindowGLSurfaceView wwd, MyApplicationData myApplicationData) {
		
		FindLocationPlanetDialog frag = new FindLocationPlanetDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        parent=frag;
        frag.setReferences(wwd, myApplicationData);
        return frag;
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title on the new dialog, before its content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRetainInstance(true);
        parent=this;
        
        return dialog;
	}
	/**
     * Sets related information for the dialog.
     *
     * @param wwd     the {@link gov.nasa.worldwind.WorldWind} instance associated with this dialog.
     */
    private void setReferences(WorldWindowGLSurfaceView wwd, MyApplicationData myApplicationData)
    {
        this.wwd = wwd;
        this.myApplicationData=myApplicationData;
        // A null value is only logged; the list tab then stays empty.
        if (this.myApplicationData==null) {
        	System.out.println("FindLocationDialog.setReferences() myApplicationData is null");
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
    	//hide navigation bar
    	getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
	    		View.SYSTEM_UI_FLAG_FULLSCREEN | 
	    		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    	// Sets the activity window to full screen while the dialog is being built.
    	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		// The child fragment manager ties the tab fragments to this dialog. setDlgRef gives the
		// adapter the dialog that it passes on to each tab.
		sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		sectionsPagerAdapter.setDlgRef(this);
        View rootView = inflater.inflate(R.layout.findlocation_dialog, null);
		
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        //here we prevent destroy any of the tab
        viewPager.setOffscreenPageLimit(Numboftabs);
		viewPager.setAdapter(sectionsPagerAdapter);
		//get ok button
		Button display_info_dialog_ok_btn = (Button) rootView.findViewById(R.id.find_dialog_ok_btn);
		// Reapplies the immersive flags to the activity window before dismissing, so the activity
		// stays full screen once the dialog is gone.
		display_info_dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
			    		View.SYSTEM_UI_FLAG_FULLSCREEN | 
			    		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		    	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    	
				dismiss();
			}	
		});
		
		//get instance of SlidingTabLayout
		tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
		
		// The colorizer returns orange for every tab position, for both the indicator and the
		// divider.
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.orange);
			}
			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.orange);
			}
		});
		tabs.setDividerColors(getResources().getColor(R.color.white));
		tabs.setTabsBackgroundColor(getResources().getColor(R.color.color_background));
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.orange));
		//here we set the viewpager in this way we let SlidingTabLayout
		//know about viewPager
		tabs.setViewPager(viewPager);
		return rootView;

	}
    /**
     * The dialog has its own window and decor view. The flags set on the activity window in
     * onCreateView are repeated here for it, with LAYOUT_STABLE added.
     */
    @Override
	public void onStart()
    {
        super.onStart();

        Window window = getDialog().getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
        		View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
        		View.SYSTEM_UI_FLAG_FULLSCREEN | 
        		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    } 
    
    
    // Pager adapter supplying the list tab and the coordinates tab
 	public class SectionsPagerAdapter extends FragmentPagerAdapter {
 		
 		/**
 		 * Set by setDlgRef to the owning dialog. Inside the adapter this name hides the outer
 		 * static field.
 		 */
 		FindLocationPlanetDialog parent;
 		public SectionsPagerAdapter(FragmentManager fm) {
 			super(fm);
 		}
 		
 		public void setDlgRef(final FindLocationPlanetDialog parent) {
 			this.parent = parent;
 		}
 	
 		/**
 		 * Each fragment is created only once and cached in the outer ft2 or ft3, but its
 		 * references are set again on every call. Index 0 is the list tab and 1 is the coordinates
 		 * tab. Any other index returns null, and getCount never asks for one.
 		 */
 		@Override
 		public Fragment getItem(int i) {
 	
 			switch (i) {
 			case 0:
 				// The Fragment in first Tab - FindLocationPlanetFragmentTab2
 				if (FindLocationPlanetDialog.this.ft2==null) FindLocationPlanetDialog.this.ft2 = new FindLocationPlanetFragmentTab2();
 				
 	 			// Passes the adapter's own parent, set by setDlgRef, rather than the outer static
 	 			// field.
 	 			FindLocationPlanetDialog.this.ft2.setReferences(FindLocationPlanetDialog.this.wwd, parent, FindLocationPlanetDialog.this.myApplicationData);
 	 			return FindLocationPlanetDialog.this.ft2;
 	 				
 			case 1:
 				// The Fragment in second Tab - FindLocationPlanetFragmentTab3
 				if (FindLocationPlanetDialog.this.ft3==null) FindLocationPlanetDialog.this.ft3 = new FindLocationPlanetFragmentTab3();
 				
 				FindLocationPlanetDialog.this.ft3.setReferences(FindLocationPlanetDialog.this.wwd, parent);
 				return FindLocationPlanetDialog.this.ft3;
 			}
 			return null;
 		}
 	
 		@Override
 		public int getCount() {
 			// Must match the cases handled in getItem and getPageTitle.
 			return 2;
 		}
 	
 		@Override
 		public CharSequence getPageTitle(int position) {
 			switch (position) {
 			case 0:
 				return FindLocationPlanetDialog.this.getString(R.string.findLocationDialog_list);
 			case 1:
 				return FindLocationPlanetDialog.this.getString(R.string.findLocationDialog_coord);
 			default:
 				return null;
 			}
 		}
 	}
}
