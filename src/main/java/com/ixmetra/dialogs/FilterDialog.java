/*
 * Shows a dialog that turns image filters on a FilterLayer on and off and tunes brightness,
 * contrast, sharpen and edge strength, redrawing the WorldWind view after each change. newInstance
 * builds the dialog and hands it the view and layer through setReferences. onCreateView then wires
 * the controls. Checkboxes call the layer's enable methods at once, while seekbars write the
 * layer's value fields only when a drag ends. The val fields and checkbox states go through the
 * saved-instance bundle, and initFilterDialogGUI lines the controls up with the layer. Fullscreen,
 * immersive system-UI flags are set again on create, start, close and reset.
 */
package com.ixmetra.dialogs;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixmetra.android.core.R;
import com.ixmetra.maps.layers.FilterLayer;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

public class FilterDialog extends DialogFragment{

	private static final String TAG = "filDialog";
	/**
	 * The view redrawn after every filter change; it stays null until setReferences runs, so a
	 * dialog built without newInstance fails on its first change.
	 */
	WorldWindowGLSurfaceView wwd = null;
	SeekBar brightnessSeekbar, contrastSeekbar, sharpenSeekbar, edgeSeekbar;
	double progress;
	/**
	 * Brightness and contrast are kept as seekbar positions, sharpen and edge as layer-scale
	 * values; in initFilterDialogGUI a zero in any of them means "read this from the layer".
	 */
	int valBrightness = 0;
	int valContrast = 0;
	float valEdge = 0;
	float valSharpen = 0;
	FilterLayer filterLayer;
	/**
	 * When true and there is no saved bundle, onCreateView copies the six booleans below into the
	 * checkboxes.
	 */
	boolean filterPrefs;
	boolean brightness = false;
	boolean sharpen = false;
	boolean blur = false;
	boolean edge = false;
	boolean grey = false;
	boolean contrast = false;
	
	Button resetButton;
	Button closeButton;

	private CheckBox chkBrightness;
	private CheckBox chkContrast;
	private CheckBox chkGrey;
	private CheckBox chkEdge;
	private CheckBox chkSharpen;
	private CheckBox chkBlur;
	private CheckBox chkEnableLayer;
	
	/**
	 * Holds the instance most recently made by newInstance.
	 */
	public static FilterDialog filterDialog;

	
	/**
	 * Saves the four val fields and the six filter checkboxes under the keys that
	 * restoreInstanceState reads back; the enable-layer checkbox is not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("valBrightness", valBrightness);
		outState.putInt("valContrast", valContrast);
		outState.putFloat("valSharpen", valSharpen);
		outState.putFloat("valEdge", valEdge);
		outState.putBoolean("brightness", chkBrightness.isChecked());
		outState.putBoolean("contrast", chkContrast.isChecked());
		outState.putBoolean("grey", chkGrey.isChecked());
		outState.putBoolean("sharpen", chkSharpen.isChecked());
		outState.putBoolean("blur", chkBlur.isChecked());
		outState.putBoolean("edge", chkEdge.isChecked());
		
	}

	/**
	 * Needs the seekbars and checkboxes already looked up, so it runs from onCreateView after they
	 * are found. setChecked does not fire the click listeners, so the layer is not changed here.
	 * Sharpen and edge bars are positioned later by initFilterDialogGUI from the restored val
	 * fields.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {

		valBrightness = savedInstanceState.getInt("valBrightness");
		brightnessSeekbar.setProgress(valBrightness);
		valContrast = savedInstanceState.getInt("valContrast");
		contrastSeekbar.setProgress(valContrast);
		valSharpen = savedInstanceState.getFloat("valSharpen");
		valEdge = savedInstanceState.getFloat("valEdge");
		
		chkBrightness.setChecked(savedInstanceState.getBoolean("brightness"));
		chkContrast.setChecked(savedInstanceState.getBoolean("contrast"));
		chkGrey.setChecked(savedInstanceState.getBoolean("grey"));
		chkSharpen.setChecked(savedInstanceState.getBoolean("sharpen"));
		chkBlur.setChecked(savedInstanceState.getBoolean("blur"));
		chkEdge.setChecked(savedInstanceState.getBoolean("edge"));
	}

	/**
	 * The empty arguments bundle carries none of the references; they live only in this object,
	 * which setRetainInstance keeps across activity re-creation.
	 */
	public static FilterDialog newInstance(WorldWindowGLSurfaceView wwd,
			FilterLayer layer, boolean filterPrefs) {
		filterDialog = new FilterDialog();

		Bundle args = new Bundle();
		filterDialog.setArguments(args);
		filterDialog.setReferences(wwd, layer, filterPrefs);
		return filterDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Keeps this fragment object, and with it wwd and filterLayer, when the activity is
		// re-created.
		setRetainInstance(true);
		Dialog d = super.onCreateDialog(savedInstanceState);
		// requestFeature has to come before the dialog's content is set, which happens after
		// onCreateDialog returns.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return d;
	}


	private void setReferences(WorldWindowGLSurfaceView wwd,
			FilterLayer layer, boolean filterPrefs) {
		this.wwd = wwd;
		this.filterLayer = layer;
		this.filterPrefs = filterPrefs;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Initialize the dialog
        View view = inflater.inflate(R.layout.filter_dialog, null);
        chkBlur = (CheckBox) view.findViewById(R.id.chkBlur);
        // Blur and grey have no seekbar, so their listeners only switch the filter and redraw.
        chkBlur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableBlur(chkBlur.isChecked());
        		wwd.redraw();
			}
		});
        
        chkSharpen = (CheckBox) view.findViewById(R.id.chkSharpen);
        // Besides switching the filter, this enables the matching seekbar, so its value can be
        // changed only while the filter is on; the brightness, contrast and edge listeners do the
        // same.
        chkSharpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableSharpen(chkSharpen.isChecked());
        		sharpenSeekbar.setEnabled(chkSharpen.isChecked());
        		wwd.redraw();
			}
		});
        
        chkBrightness = (CheckBox) view.findViewById(R.id.chkBrightness);
        chkBrightness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableBrightness(chkBrightness.isChecked());
        		brightnessSeekbar.setEnabled(chkBrightness.isChecked());
        		wwd.redraw();
			}
		});
        
        chkContrast = (CheckBox) view.findViewById(R.id.chkContrast);
        chkContrast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableContrast(chkContrast.isChecked());
        		contrastSeekbar.setEnabled(chkContrast.isChecked());
        		wwd.redraw();
			}
		});
        
        chkEdge = (CheckBox)view.findViewById(R.id.chkEdge);
        chkEdge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableEdge(chkEdge.isChecked());
        		edgeSeekbar.setEnabled(chkEdge.isChecked());
        		wwd.redraw();
			}
		});
        
        chkGrey = (CheckBox) view.findViewById(R.id.chkGrey);
        chkGrey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		filterLayer.enableGrey(chkGrey.isChecked());
        		wwd.redraw();
			}
		});
                
		
		// All four bars start disabled; initFilterDialogGUI enables each one whose checkbox ends
		// up checked.
		brightnessSeekbar = (SeekBar) view.findViewById(R.id.filter_brightness_seekbar);
		brightnessSeekbar.setEnabled( false);
        BrightnessSeekbarListener brightnessSeekbarListener = new BrightnessSeekbarListener();
		brightnessSeekbar.setOnSeekBarChangeListener(brightnessSeekbarListener);
		
		contrastSeekbar = (SeekBar) view.findViewById(R.id.filter_contrast_seekbar);
		contrastSeekbar.setEnabled(false);
        ContrastSeekbarListener contrastSeekbarListener = new ContrastSeekbarListener();
		contrastSeekbar.setOnSeekBarChangeListener(contrastSeekbarListener);

		sharpenSeekbar = (SeekBar) view.findViewById(R.id.filter_sharpen_seekbar);
		sharpenSeekbar.setEnabled(false);
        SharpenSeekbarListener sharpenSeekbarListener = new SharpenSeekbarListener();
		sharpenSeekbar.setOnSeekBarChangeListener(sharpenSeekbarListener);

		edgeSeekbar = (SeekBar) view.findViewById(R.id.filter_edge_seekbar);
		edgeSeekbar.setEnabled(false);
        EdgeSeekbarListener edgeSeekbarListener = new EdgeSeekbarListener();
		edgeSeekbar.setOnSeekBarChangeListener(edgeSeekbarListener);
		
	// A saved bundle takes precedence over the preference booleans; in both cases
	// initFilterDialogGUI runs afterwards.
	if (savedInstanceState != null) {
		restoreInstanceState(savedInstanceState);
	} else {
		if (filterPrefs){
			chkBrightness.setChecked(brightness);
			chkContrast.setChecked(contrast);
			chkGrey.setChecked(grey);
			chkSharpen.setChecked(sharpen);
			chkBlur.setChecked(blur);
			chkEdge.setChecked(edge);
		}
	}
			

		// With a non-null layer this resets every checkbox from the layer, replacing what was set
		// above; with a null layer it returns early and leaves those states.
		this.initFilterDialogGUI();
		chkEnableLayer = (CheckBox) view.findViewById(R.id.chkEnableFilterLayer);
		chkEnableLayer.setChecked(this.filterLayer != null && this.filterLayer.isEnabled());
        chkEnableLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterLayer.setEnabled(chkEnableLayer.isChecked());
			}
		});

		this.closeButton = (Button) view.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				FilterDialog.this.dismiss();
			}
		});

		this.resetButton = (Button) view.findViewById(R.id.btnReset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				FilterDialog.this.resetDialog();
			}
		});
		return view;
		
	}
	
	

	/**
	 * Updates the dialog check/spinner controls to represent the layer's current
	 * state.
	 */
	private void initFilterDialogGUI() {
		// Without a layer there are no values to copy, so the controls keep what onCreateView gave
		// them.
		if (this.filterLayer == null) {
			Log.e(TAG, "Trying to initialize layer adapter with not valid WorldWind context!!");
			return;
		}
		this.chkGrey.setChecked(this.filterLayer.isGrey());
		this.chkSharpen.setChecked(this.filterLayer.isSharpen());
		this.chkBlur.setChecked(this.filterLayer.isBlur());
		this.chkEdge.setChecked(this.filterLayer.isEdge());
		this.chkBrightness.setChecked(this.filterLayer.isBrightness());
		this.chkContrast.setChecked(this.filterLayer.isContrast());
		brightnessSeekbar.setEnabled(this.chkBrightness.isChecked());
		contrastSeekbar.setEnabled(this.chkContrast.isChecked());
		sharpenSeekbar.setEnabled(this.chkSharpen.isChecked());
		edgeSeekbar.setEnabled(this.chkEdge.isChecked());
		// The brightness bar is offset by 150: a layer brightness of 20 gives progress 170, and
		// BrightnessSeekbarListener turns 170 back into 20.
		if (this.valBrightness == 0){
			this.valBrightness = (int) this.filterLayer.getBrightness()+150;
		}
		brightnessSeekbar.setProgress(this.valBrightness);
		if (this.valContrast == 0 ){
			this.valContrast = this.filterLayer.getContrast();
		}
		contrastSeekbar.setProgress(this.valContrast);
		if (this.valSharpen == 0){
			this.valSharpen = this.filterLayer.getSharpen();			
		}
		// Inverse of the sharpen listener's progress*0.12+3: a value of 5.52 gives (2.52)*50/6 =
		// 21. The int cast truncates, so 5.5 gives 20, which maps back to 5.4.
		int sharpenProgress = (int) ((this.valSharpen - 3.0F)*50.0F/6.0F);
		sharpenSeekbar.setProgress(sharpenProgress);
		if (this.valEdge == 0){
			this.valEdge = this.filterLayer.getEdge();
		}		
		// Inverse of the edge listener's progress*0.18+5: a value of 9.5 gives 4.5*50/9 = 25.
		int edgeProgress = (int) ((this.valEdge - 5.0F)*50.0F/9.0F);
		edgeSeekbar.setProgress(edgeProgress);
	}

	/**
	 * The positions match brightness 0, sharpen 5.52 and edge 9.5. setProgress does not fire
	 * onStopTrackingTouch, so the layer's values come from resetValues and the val fields are
	 * cleared so they are re-read from the layer.
	 */
	public void resetDialog(){
		brightnessSeekbar.setProgress(150);
		brightnessSeekbar.setEnabled(false);
		// Contrast passes to the layer unscaled, so position 1 is contrast 1.
		contrastSeekbar.setProgress(1);
		contrastSeekbar.setEnabled(false);
		sharpenSeekbar.setProgress(21);
		sharpenSeekbar.setEnabled(false);
		edgeSeekbar.setProgress(25);
		edgeSeekbar.setEnabled(false);
		
		chkSharpen.setChecked(false);
		chkEdge.setChecked(false);
		chkBlur.setChecked(false);
		chkBrightness.setChecked(false);
		chkContrast.setChecked(false);
		chkGrey.setChecked(false);
		// Unchecking through setChecked above does not run the click listeners, so the enable
		// calls never reach the layer from these lines; the layer changes only through
		// resetValues.
		this.filterLayer.resetValues();
		valBrightness = 0;
		valContrast = 0;
		valSharpen = 0;
		valEdge = 0;
		wwd.redraw();

	}
	
	@Override
	public void onDestroyView() {
		// For a retained dialog, the dismiss message would otherwise dismiss the fragment when its
		// view is torn down during a configuration change; clearing it lets the dialog show again
		// afterwards.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Works on the dialog's own window, which is separate from the activity window set in
		// onCreateView, so the system bars stay hidden while the dialog is up.
		Window w = getDialog().getWindow();
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		Window w = getDialog().getWindow();
        // Stretches the dialog to the whole screen over a transparent background.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        w.setGravity(Gravity.CENTER);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
	
	/**
	 * Each step of a drag only records the position; the layer is written and the view redrawn
	 * once, when the touch ends. Progress 150 gives brightness 0 and progress 100 gives -50.
	 */
	class BrightnessSeekbarListener implements  SeekBar.OnSeekBarChangeListener{
		 View view;
		 int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
            this.progress = arg1;			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			valBrightness = this.progress;
			float val = (float) (this.progress - 150);
			filterLayer.brightnessVal = val;
			wwd.redraw();

		}
	}

	class ContrastSeekbarListener implements  SeekBar.OnSeekBarChangeListener{
		 View view;
		 int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
            this.progress = arg1;			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Stores the raw position both as the dialog value and as the layer contrast.
			valContrast = this.progress;
			filterLayer.contrastVal = this.progress;
			wwd.redraw();
		}
	}

	class SharpenSeekbarListener implements  SeekBar.OnSeekBarChangeListener{
		 View view;
		 int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
            this.progress = arg1;			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Maps position to sharpen strength: 0 gives 3.0 and 21 gives 5.52.
			valSharpen = this.progress*0.12F+3.0F;
			filterLayer.sharpenVal = valSharpen;
			wwd.redraw();
		}
	}

	class EdgeSeekbarListener implements  SeekBar.OnSeekBarChangeListener{
		 View view;
		 int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
            this.progress = arg1;			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Maps position to edge strength: 0 gives 5.0 and 25 gives 9.5.
			valEdge = this.progress * 0.18F+5.0F;
			filterLayer.edgeVal = valEdge;
			wwd.redraw();
		}
	}

}
