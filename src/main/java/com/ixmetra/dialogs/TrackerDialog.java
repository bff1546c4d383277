/*
 * Shows a full-screen, title-less dialog with two swipeable tabs: one hosts a
 * TrackerDrawLinesFragment and one a TrackerGPXFragment. setReferences must supply the globe view,
 * line layer, trail files and app state before the pager creates its pages, because the adapter
 * passes wwd and myApplicationData into each tab fragment. The static trackerDialog field holds
 * the latest instance made by newInstance, and onDestroy clears it. Immersive full-screen flags
 * are applied to the activity window when the view is built and when OK is pressed, and to the
 * dialog's own window in onStart.
 */
package com.ixmetra.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmetra.android.core.R;
import com.ixmetra.data.TrekState;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.util.Vector;

public class TrackerDialog extends DialogFragment{
    Vector<String> trailFiles;
    TrekState myApplicationData;
    TrackerDrawLinesFragment drawLinesFragment;
    TrackerGPXFragment gpxFragment;
	/**
	 * Latest instance from newInstance; onDestroy resets it to null only while it still points to
	 * that dialog.
	 */
	static TrackerDialog trackerDialog;
    protected WorldWindowGLSurfaceView wwd;
    FileChooserFragment fileChooserFragment;
    SectionsPagerAdapter sectionsPagerAdapter;
	private ViewPager viewPager;
    RenderableLayer lineLayer;
    SlidingTabLayout tabs;
    /**
     * Page count returned by getCount; getItem and getPageTitle handle only positions 0 and 1.
     */
    int Numboftabs = 2;

	/**
	 * Each call replaces the static instance with a new dialog that has an empty arguments bundle.
	 */
	public static TrackerDialog newInstance() {
		trackerDialog = new TrackerDialog();
		Bundle args = new Bundle();
		trackerDialog.setArguments(args);
        return trackerDialog;
	}
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dlg = super.onCreateDialog(bundle);
        // Removes the title bar so the custom layout fills the whole dialog.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
	    // Hides the navigation and status bars on the host activity; with sticky immersive mode a
	    // swipe shows them only briefly.
	    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setDlgRef(this);
		View v = inflator.inflate(R.layout.tracker_dialog, null);
        this.viewPager = (ViewPager)v.findViewById(R.id.pager);
        // A limit of 3 is more than the 2 pages, so both tab fragments stay alive while the user
        // switches tabs.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(sectionsPagerAdapter);
		Button btn = (Button) v.findViewById(R.id.find_dialog_ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // Applies the same full-screen flags to the activity window again before closing
			    // the dialog.
			    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				TrackerDialog.this.dismiss();
			}
		});
	    tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
        
        // Every tab position gets the same orange indicator and divider color.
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
        // Runs after the pager already has its adapter.
        tabs.setViewPager(viewPager);
        return v;
	}

	/**
	 * Call this before the dialog is shown; otherwise getItem hands null references to the tab
	 * fragments it creates.
	 */
	public void setReferences(WorldWindowGLSurfaceView dmainWwd,
			          RenderableLayer lineLayer,
			          Vector<String> trailfiles,
			          TrekState myApplicationData) {
		this.wwd = dmainWwd;
		this.trailFiles = trailfiles;
		this.lineLayer = lineLayer;
		this.myApplicationData = myApplicationData;
	}
    @Override
    public void onStart() {
        super.onStart();
        // Applied to the dialog's own window, which has its own system UI state, with
        // LAYOUT_STABLE added to the activity's flag set.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        Dialog dialog = getDialog();
        Window win = dialog.getWindow();
        win.getDecorView().setSystemUiVisibility(uiOptions);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    }
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window win = dialog.getWindow();
        // Stretches the dialog window to fill its parent, giving a full-screen panel instead of
        // the default wrapped size.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
        win.setGravity(Gravity.CENTER); 
    }
	/**
	 * This {@link FragmentPagerAdapter} shall load each tab
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Owner dialog passed to each tab fragment's newInstance; set through setDlgRef right
		 * after construction.
		 */
		TrackerDialog parent;
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void setDlgRef(TrackerDialog dlg){
			this.parent = dlg;
		}
		
		/**
		 * Creates each tab fragment lazily and caches it in the outer dialog's fields, so repeated
		 * calls for a position return the same instance; any position other than 0 or 1 gets null.
		 */
		@Override
		public Fragment getItem(int position) {
			
			if (position == 1) 
			{
				if(gpxFragment == null){
					gpxFragment  = TrackerGPXFragment.newInstance(parent, wwd, myApplicationData);
				}
				return gpxFragment;
			} 
			else if (position == 0) 
			{
				if(drawLinesFragment == null){
					drawLinesFragment = TrackerDrawLinesFragment.newInstance(parent, wwd, myApplicationData);
				}
				return drawLinesFragment;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from string resources: 0 is the draw-lines tab and 1 the GPX tab.
			switch (position) {
			case 0:
				return getString(R.string.trackerDialog_draw_lines_flyover);
			case 1:
				return getString(R.string.trackerDialog_gpx_flyover);
			}
			return null;
		}

		@Override
		public int getCount() {
			return Numboftabs;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance from newInstance registered when an older dialog is
		// destroyed after it.
		if (trackerDialog == this) {
			trackerDialog = null;
		}
	}
}
