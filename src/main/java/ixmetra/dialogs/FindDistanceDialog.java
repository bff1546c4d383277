/*
 * A full-screen dialog with no title holds a two-page tab strip, and each page fragment gets a
 * reference back to this dialog. While its view exists, it listens for local broadcasts that carry
 * GPS status text, shows that text and colours the label by the number in parentheses. Pages call
 * gotoMapPosition, which closes the second tab's detail dialog, moves the shared map and dismisses
 * this dialog. The map view comes from a static field of WorldWindowFragment.
 */
package ixmetra.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.dialogs.SlidingTabLayout;
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

import ixmetra.views.WorldWindowFragment;

public class FindDistanceDialog extends DialogFragment {

	SlidingTabLayout tabs;
	SectionsPagerAdapter sectionsPagerAdapter;
	ResponseReceiver receiver;
	private ViewPager viewPager;
	public FragmentDistanceTab1 ft1;
	public FragmentDistanceTab2 ft2;
	public TextView txtGpsStatus;
	protected WorldWindowGLSurfaceView wwd;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Copied once from the static field when the dialog is created and never refreshed
		// afterwards.
		wwd= WorldWindowFragment.wwd;


		Dialog dialog=super.onCreateDialog(savedInstanceState);

		// Requested here because a window feature must be set before the dialog receives its
		// content view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Retaining the instance keeps ft1, ft2 and the other fields across configuration changes.
		setRetainInstance(true);


		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//Hide status bar
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// The close button below reapplies this same pair of flags to the activity window before
		// dismissing.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// receiver for current gps position
		IntentFilter filter = new IntentFilter(ResponseReceiver.LOCAL_ACTION);
		receiver = new ResponseReceiver();
		// Registered each time the view is built and unregistered in onDestroyView, so every
		// registration has a matching unregister.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				filter);


		sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		// Gives the adapter this dialog so each tab it creates or restores can call back into it.
		sectionsPagerAdapter.setDlgRef(this);
		View dialogcontent =inflater.inflate(R.layout.dialog_find_distance,null);

		txtGpsStatus = (TextView) dialogcontent.findViewById(R.id.gpsstatus_textview);
		viewPager = (ViewPager) dialogcontent.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(2);//keep both pages active

		viewPager.setAdapter(sectionsPagerAdapter);

		Button btnclose = (Button) dialogcontent.findViewById(R.id.find_dialog_close_btn);
		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				dismiss();
			}
		});


		// Define tab strip
		tabs = (SlidingTabLayout) dialogcontent.findViewById(R.id.tabs);

		// Returns orange for every position, so all tabs share one indicator and divider colour.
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
		tabs.setViewPager(viewPager);



		return dialogcontent;
	}




	public void gotoMapPosition(GpxWayPoint gpw,double elevation){

		// ft2 is assigned once the pager instantiates page 1, which the offscreen limit makes
		// happen together with page 0; the second tab's open detail dialog is closed before the
		// map moves.
		if (ft2.wpd != null) ft2.wpd.dismiss();
		WorldWindowFragment.GoToMapPosition(gpw,elevation);
		dismiss();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		FindDistanceDialog parent;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setDlgRef(FindDistanceDialog dlg) {
			parent = dlg;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			if (position == 0) {
				if(ft1==null){ft1 = new FragmentDistanceTab1();
					ft1.setDialogFragment(parent);}
				return ft1;
			}
			if (position == 1) {
				if(ft2==null){ft2 = new FragmentDistanceTab2();
					ft2.setDialogFragment(parent);}
				return ft2;}



			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may hand back a fragment restored after recreation without
			// calling getItem, so the cached tab and its back-reference are reset from whatever it
			// returns.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				ft1 = (FragmentDistanceTab1) item;
				ft1.setDialogFragment(parent);
			} else if (position == 1) {
				ft2 = (FragmentDistanceTab2) item;
				ft2.setDialogFragment(parent);
			}
			return item;
		}

		@Override
		public int getCount() {
			return (2);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from string resources; any other position gets null.
			switch (position) {
				case 0:
					return getResources().getString(R.string.FindDistanceDialog_string0);

				case 1:
					return getResources().getString(R.string.FindDistanceDialog_string1);

			}
			return null;
		}
	}






	@Override
	public void onStart() {
		super.onStart();
		// The dialog has its own window, separate from the activity's, so the immersive flags are
		// applied to it as well.
		Window window = getDialog().getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	@Override
	public void onResume() {




		super.onResume();

		Window window = getDialog().getWindow();
		// Each time the dialog resumes, its window is stretched to fill the screen and centred.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onDestroyView() {
		// Unregistered while getActivity still returns the activity, matching the registration in
		// onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}


	//receiver for location manager
	public class ResponseReceiver extends BroadcastReceiver {


		/**
		 * Senders must broadcast with this exact action through LocalBroadcastManager to reach the
		 * receiver.
		 */
		public static final String LOCAL_ACTION = "ixmetra.dialogs.ALL_DONE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Get extra data included in the Intent
			String message = intent.getStringExtra("outText");

			// Takes the text between the first "(" and the first ")" of the outText extra, for
			// example "Fix (5)" gives 5; a missing extra, missing parentheses or a non-numeric
			// value throws here.
			String varima=message.substring(message.indexOf("(") + 1, message.indexOf(")"));
			int acc=Integer.parseInt(varima);

			// Values up to 3 turn the label red, 4 to 6 yellow and 7 or more green, so every
			// integer matches exactly one branch.
			if(acc<4){
				txtGpsStatus.setBackgroundColor(Color.RED);

			}
			if(acc>3&&acc<7){
				txtGpsStatus.setBackgroundColor(Color.YELLOW);

			}
			if(acc>6){
				txtGpsStatus.setBackgroundColor(Color.GREEN);

			}
			txtGpsStatus.setText(message);


		}

	}
}
