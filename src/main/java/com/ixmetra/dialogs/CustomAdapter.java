/*
 * Each group in deptList is a GroupInfo whose product list holds ChildInfo rows, and the list
 * positions double as the ids. getChildView binds a recycled or new row to its layer's current
 * state, then attaches listeners that write straight to that Layer and ask wwd to redraw. Nothing
 * is copied, so the adapter shows and edits the live layers.
 */
package com.ixmetra.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmetra.android.core.R;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.Layer;

import java.util.ArrayList;

/**
 * The layer manager's expandable list: a group per category and, under it, a row per layer with an
 * on/off check box and an opacity bar (0 to 10) that change the layer and redraw the globe.
 */
public class CustomAdapter extends BaseExpandableListAdapter {
	private WorldWindowGLSurfaceView wwd;
	private Activity context;
	private ArrayList<GroupInfo> deptList;

	public CustomAdapter(WorldWindowGLSurfaceView wwd, Activity context, ArrayList<GroupInfo> deptList) {
		this.wwd = wwd;
		this.context = context;
		this.deptList = deptList;
	}

	public int getGroupCount() {
		return deptList.size();
	}

	public int getChildrenCount(int groupPosition) {
		return deptList.get(groupPosition).getProductList().size();
	}

	public Object getGroup(int groupPosition) {
		return deptList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return deptList.get(groupPosition).getProductList().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which move whenever a list changes, so they cannot be stable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null)
			view = context.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(deptList.get(groupPosition).getName());
		return view;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		if (view == null)
			view = context.getLayoutInflater().inflate(R.layout.layermanager_list_view_item, parent, false);
		// Every child must be a ChildInfo, or this cast fails.
		final Layer layer = ((ChildInfo) getChild(groupPosition, childPosition)).getLayer();
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.toc_item_seekbar);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.toc_item_checkbox);

		// A recycled row still holds the listeners of the layer it showed before; they are taken
		// off while the row is set to this layer's state.
		checkBox.setOnCheckedChangeListener(null);
		seekBar.setOnSeekBarChangeListener(null);
		checkBox.setText(layer.getName());
		checkBox.setChecked(layer.isEnabled());
		// Opacity runs 0 to 1 and the bar runs 0 to 10; the cast truncates, so 0.75 shows as 7. No
		// listener is attached yet, so this call leaves the layer unchanged.
		seekBar.setProgress((int) (layer.getOpacity() * 10));
		// The bar only works while the layer is on; the check box listener keeps the two in step.
		seekBar.setEnabled(layer.isEnabled());

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				layer.setEnabled(isChecked);
				seekBar.setEnabled(isChecked);
				wwd.redraw();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Progress maps back to tenths: 4 gives 0.4. A layer at 0.75 that is touched
				// becomes a multiple of 0.1, such as 0.7.
				layer.setOpacity(progress / 10.0);
				wwd.redraw();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		return view;
	}
}
