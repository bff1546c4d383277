/*
 * Builds a full-screen dialog that groups map layers by category for an expandable list and lets
 * each layer be switched on or off and faded. newInstance stores the globe view, and setGroups or
 * loadData turn CategoryLayerItem entries into GroupInfo groups of ChildInfo rows. These groups
 * are kept both in an ordered list for CustomAdapter and in a map for lookup by category.
 * onCreateView wires the expandable list and, when a layer ListView and a globe view are present,
 * a LayerArrayAdapter over the globe's LayerList. That adapter's check box and seek bar listeners
 * write enabled state and opacity straight to the Layer objects, and the system bars are hidden on
 * creation, on start and on close.
 */
package com.ixmetra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixmetra.android.core.R;
import com.ixmetra.data.CategoryLayerItem;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NewLayerManagerDialog extends android.support.v4.app.DialogFragment {
	private static final String TAG = "LayerManagerDialog";

	/**
	 * Globe view whose model supplies the layer list and whose redraw follows opacity changes; set
	 * only through newInstance and not put in the arguments bundle.
	 */
	WorldWindowGLSurfaceView wwd;
	/**
	 * Holds the instance most recently made by newInstance.
	 */
	public static NewLayerManagerDialog parent;

	Button closeButton;
	double progress;

	private ListView mListView;
	private LayerArrayAdapter mListViewAdapter = null;

	private ExpandableListView simpleExpandableListView;
	private CustomAdapter listAdapter;

	/**
	 * Maps a category name to its group so addProduct can find an existing one; it holds the same
	 * GroupInfo objects as deptList.
	 */
	private LinkedHashMap<String, GroupInfo> subjects = new LinkedHashMap<String, GroupInfo>();

	/**
	 * Groups in the order their categories first appear; this list is handed to CustomAdapter and
	 * indexed by position in the click listeners.
	 */
	private ArrayList<GroupInfo> deptList = new ArrayList<GroupInfo>();

	/**
	 * Gives the dialog an empty arguments bundle and keeps the view reference in a field, so the
	 * reference lasts only as long as this instance (see setRetainInstance in onCreateDialog).
	 */
	public static NewLayerManagerDialog newInstance(WorldWindowGLSurfaceView wwd) {
		parent = new NewLayerManagerDialog();

		Bundle args = new Bundle();

		parent.setArguments(args);
		parent.setReferences(wwd);

		return parent;
	}

	/**
	 * Appends to any groups already loaded; calling it twice with the same items adds every layer
	 * twice, since addProduct does not look for repeated layers.
	 */
	public void setGroups(ArrayList<CategoryLayerItem> layerList) {
		loadData(layerList);
	}

	private void setReferences(WorldWindowGLSurfaceView wwd) {
		this.wwd = wwd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining the instance keeps wwd and the loaded groups across configuration changes,
		// since neither is written to the arguments or the saved state.
		setRetainInstance(true);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog's content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Hides the status and navigation bars on the host activity; with sticky immersive mode a
		// swipe shows them only briefly before they hide again.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		View dialogView = inflater.inflate(
				R.layout.newlayermanager_dialog, null);

		simpleExpandableListView = (ExpandableListView) dialogView
				.findViewById(R.id.simpleExpandableListView);
		// The adapter is given deptList itself, the same list that addProduct appends to.
		listAdapter = new CustomAdapter(wwd, getActivity(), deptList);
		simpleExpandableListView.setAdapter(listAdapter);
		// handles the click of the child
		simpleExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						ChildInfo headerInfo = deptList
								.get(groupPosition).getProductList()
								.get(childPosition);
						return false;
					}
				});

		// handles the click of the group
		simpleExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						GroupInfo headerInfo = deptList
								.get(groupPosition);
						// Returning false leaves the default handling in place, so tapping a group
						// still expands or collapses it.
						return false;
					}
				});

		// initialise the layer list view adapter
		initWorldWindLayerAdapter();

		closeButton = (Button) dialogView.findViewById(R.id.toc_view_item_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The layer adapter exists only when initWorldWindLayerAdapter got past both of
				// its checks.
				if (mListViewAdapter != null) {
					mListViewAdapter.clearData();
				}

				// Applies the same bar-hiding flags to the activity window again before the dialog
				// goes away.
				getActivity().getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

				dismiss();
			}
		});

		return dialogView;
	}

	// adding layer items to the list
	public void loadData(final ArrayList<CategoryLayerItem> layerlist) {
		// Each item goes to the group named by its category, and a new category creates a group at
		// the end of deptList.
		for (int i=0;i<layerlist.size();i++){
			addProduct(layerlist.get(i).getCategory(),
					layerlist.get(i).getLayer());
		}
	}

	/**
	 * Example: items with categories A, A, B give group A children with sequences "1" and "2" and
	 * group B one child "1"; the third call returns 1, which is B's index in deptList.
	 */
	private int addProduct(String department, Layer layer) {
		int groupPosition = 0;

		// check the hash map if the group already exists
		GroupInfo headerInfo = subjects.get(department);
		// add the group if doesn't exists
		if (headerInfo == null) {
			headerInfo = new GroupInfo();
			headerInfo.setName(department);
			subjects.put(department, headerInfo);
			deptList.add(headerInfo);
		}

		// get the children for the group
		ArrayList<ChildInfo> productList = headerInfo.getProductList();
		// size of the children list
		int listSize = productList.size();
		// add to the counter
		listSize++;

		// create a new child and add that to the group
		ChildInfo detailInfo = new ChildInfo();
		// The sequence is the child's 1-based position within its group, stored as text.
		detailInfo.setSequence(String.valueOf(listSize));
		detailInfo.setLayer(layer);
		productList.add(detailInfo);
		headerInfo.setProductList(productList);

		// find the group position inside the list
		groupPosition = deptList.indexOf(headerInfo);

		return groupPosition;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows so that check boxes and seek bars show each layer's current enabled
		// state and opacity.
		if (mListViewAdapter != null)
			mListViewAdapter.notifyDataSetChanged();
		Window window = getDialog().getWindow();
		// The dialog fills the screen over a transparent background, so only the inflated layout
		// is visible.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initWorldWindLayerAdapter() {

		// Both guards return with mListViewAdapter still null, which is why onResume and the close
		// button check it first.
		if (wwd == null) {

			final String msg = "Trying to initialize layer adapter with not valid WorldWind context!!";
			Log.e(TAG, msg);
			return;
		}

		if (mListView == null) {

			final String msg = "Trying to initialize layer list view, but list view is null!!";
			Log.e(TAG, msg);
			return;
		}
		// The adapter holds the model's LayerList itself, so the row listeners change the same
		// Layer objects that the globe draws.
		LayerList layerList = wwd.getModel().getLayers();

		// Set up an adapter to map the layers of the LayerList to
		// item views that are displayed by the ListView.
		mListViewAdapter = new NewLayerManagerDialog.LayerArrayAdapter(getActivity(), layerList);

		mListView.setAdapter(mListViewAdapter);

	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getDialog().getWindow();
		// Hides the bars on the dialog's own window as well, because it has a decor view separate
		// from the activity's.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	// private array adapter for list
	private class LayerArrayAdapter extends ArrayAdapter<Layer> {
		/**
		 * The layers that this adapter's rows read from; clearData swaps it for an empty list,
		 * while the superclass keeps the list it was built with.
		 */
		private List<Layer> list;

		public LayerArrayAdapter(final Activity context, final List<Layer> list) {
			super(context, R.layout.layermanager_list_view_item, list);
			this.list = list;
		}

		/**
		 * Only this.list is replaced, so getCount, which ArrayAdapter answers from the list passed
		 * to super, can stay above zero; getView handles that case.
		 */
		public void clearData() {
			// clear the data
			this.list = new LayerList();
			// notify
			notifyDataSetChanged();
		}

		/**
		 * Each call makes new listeners bound to this position and list, so a recycled row never
		 * acts on the layer it showed before.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			// If view is null, inflate it from layer list view item layout
			if (view == null)
				view = getActivity().getLayoutInflater().inflate(
						R.layout.layermanager_list_view_item, null);

			// Rows past the end of the current list, for example every row after clearData, come
			// back unfilled instead of reading out of range.
			if(position +1 > list.size())
				return view;

			// Get the layer at this position
			final Layer layer = list.get(position);

			// set the SeekBar listener
			SeekBar mySeekBar = (SeekBar) view.findViewById(R.id.toc_item_seekbar);
			MySeekbarListener listener = new MySeekbarListener();
			listener.setLayerList(list);
			listener.setPosition(position);
			mySeekBar.setOnSeekBarChangeListener(listener);

			// add listener to checkbox
			CheckBox checkBoxView = (CheckBox) view
					.findViewById(R.id.toc_item_checkbox);
			MyCheckBoxListener checkBoxListener = new MyCheckBoxListener();
			checkBoxListener.setPosition(position);
			checkBoxListener.setLayerList(list);
			checkBoxListener.setSeekbar(mySeekBar);
			// The listener is attached before setChecked below, so setChecked may call it; in that
			// case it writes the layer's own enabled state back to the layer.
			checkBoxView.setOnCheckedChangeListener(checkBoxListener);

			// set the name of the layer
			checkBoxView.setText(layer.getName());
			// set the states of the layer check box and seekbar
			checkBoxView.setChecked(layer.isEnabled());
			// set the progress of the opacity
			mySeekBar.setProgress((int) (layer.getOpacity() * 10));
			// Opacity maps to seek bar steps of a tenth: 0.7 shows as 7, and 0.75 truncates to 7.
			// The seek bar takes input only while the layer is enabled.
			if (layer.isEnabled()) {
				mySeekBar.setEnabled(true);
			} else {
				mySeekBar.setEnabled(false);
			}

			return view;
		}

		/**
		 * Records the progress while the user drags and applies it once the finger lifts.
		 */
		class MySeekbarListener implements
				SeekBar.OnSeekBarChangeListener {

			View view;
			List layers;
			int position;
			double progress;

			public void setPosition(int position){this.position=position;}

			public void setLayerList(List list){this.layers = list;}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the latest value is kept; the layer is not touched until
				// onStopTrackingTouch.
				this.progress=progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 7 becomes opacity 0.7; a disabled layer keeps its opacity, and the
				// globe is redrawn only when a new opacity was set.
				if (((Layer) layers.get(position)).isEnabled()) {
					((Layer) layers.get(position)).setOpacity((double) this.progress / 10.0);
					wwd.redraw();
				}
				String name = ((Layer) layers.get(position)).getName();
				Boolean status = ((Layer) layers.get(position)).isEnabled();
				double opacity = ((Layer) layers.get(position)).getOpacity();
			}
		}

		/**
		 * Writes the check box state to the layer and greys out the row's seek bar while the layer
		 * is off.
		 */
		class MyCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

			List list;
			int position;
			SeekBar seekbar = null;

			public void setPosition(int position){this.position=position;}

			public void setLayerList(List list){this.list=list;}

			public void setSeekbar(SeekBar s){this.seekbar=s;}

			/**
			 * After the layer is enabled or disabled, a property change is fired under the layer
			 * key with the layer itself as the new value, so listeners registered on it can
			 * respond.
			 */
			public void onCheckedChanged(CompoundButton cButton,
					boolean isChecked) {
				((Layer) list.get(position)).setEnabled(cButton.isChecked());
				((Layer) list.get(position)).firePropertyChange("gov.nasa.worldwind.avkey.Layer",
						null, list.get(position));

				// toggle the seekbar
				if (seekbar != null)
				{
					seekbar.setEnabled(cButton.isChecked()); //enable the seekbar
				}
			}

		}

	}

}
