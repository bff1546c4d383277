/*
 * Records a line drawn on the WorldWind globe, saves it as a named trek, lists saved treks in a
 * spinner, and flies the camera along the chosen trek's positions. Drawing, storing treks and
 * showing overlays are all done by the host activity through OnDrawingStatusUpdateListener. The
 * drawing, saving and overlay flags are also copied into CoreApplication so a rebuilt view picks
 * them up. Play reads the text fields and calls trek(), which runs TaskAnimate on a new thread
 * with its own Looper; that thread can zoom down to the first position, then builds per-segment
 * position, heading, range and tilt animators. Stop, or the end of the last tilt animation, quits
 * that looper and resets the play state on the UI thread. Use newInstance so the dialog, window
 * and state object are set before onCreateView.
 */
package com.ixmetra.dialogs;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.CoreApplication;
import com.ixmetra.android.core.R;
import com.ixmetra.data.TrackImpl;
import com.ixmetra.data.TrekImpl;
import com.ixmetra.data.TrekState;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.animation.PositionEvaluator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.measure.LengthMeasurer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;

public class TrackerDrawLinesFragment extends Fragment {
	
	/**
	 * Contract the host activity must meet; onAttach casts the activity to it.
	 * disableDrawGetPositions is called by Stop Draw, which ignores the result, and by Save and
	 * Play, which use the positions it returns.
	 */
	public interface OnDrawingStatusUpdateListener {
		void onDrawingTrekAdd(TrekImpl trekImpl);
		void onDrawingTrekDelete(TrekImpl trekImpl);
		ArrayList<Position> onDrawingTrekGetTrackpoints(long trekId);
		ArrayList<Position> disableDrawGetPositions();
		void onDrawingAddPositions(ArrayList<Position> positions);
		void showDrawingCrosshair(boolean showCrosshairs);
		void showDrawingLine(boolean showLine);
		void clearDrawing();
		void clearDrawingAndArm();
		void pauseDrawingToggle();
		Hashtable<String, TrekImpl> getTrekList();
	}
	
	protected WorldWindowGLSurfaceView wwd;
	TrekState myApplicationData;
	/**
	 * Static, so every instance shares the dialog last passed to newInstance; Start Draw and
	 * trek() dismiss it.
	 */
	static TrackerDialog parent;
	
    OnDrawingStatusUpdateListener mCallback;
    TrackerDrawLinesFragment tdlf;
    boolean zoomDown = false;
    boolean forwardHeading = true;
    boolean showCrosshairs = true;
    boolean showLine = true;
    /**
     * Set by loadPositions just before it calls setSelection, so the selection listener clears it
     * instead of loading the trek a second time.
     */
    boolean inhibitSpinner = false;
    /**
     * Shared by the UI thread and the animation thread, hence volatile: zoomingDownward is true
     * while the zoom-down loop runs, zoomPause asks that loop to halt, and zoomPausedPosition is
     * the step it resumes from, with 0 meaning the first step.
     */
    volatile boolean zoomingDownward = false;
    volatile boolean zoomPause=false;
    boolean fileHeading = false;
    boolean fileTilt = false;
    boolean fileForwardRate = false;
    boolean fileTiltRate = false;
    boolean fileHdgRate = false;
    boolean saveTrek = false;
    boolean startDraw = false;
    /**
     * Sorted trek names. The same list object backs dataAdapter, so edits appear once
     * notifyDataSetChanged is called.
     */
    public ArrayList<String> trekNames = new ArrayList<String>();
    /**
     * Keyed by trek name with TrekImpl values; replaced from the host in initTrackSpinner and
     * extended locally when a trek is saved.
     */
    public Hashtable trekList;
    volatile int zoomPausedPosition =0;
    /**
     * Looper of the latest TaskAnimate thread; quitting it makes that thread's Looper.loop()
     * return.
     */
    static volatile Looper animLooper;
    Button btnNewTrek;
    Button btnDeleteTrek;
    Button btnStartDraw;
    Button btnClearDraw;
    Button btnStopDraw;
    Spinner trackspinner;
    TextView txtDesc;
    Button btnPlay;
    Button btnStop;
    Button btnAdvancedMode;
    EditText txtAltitude;
    EditText txtRate;
    EditText txtHeading;
    EditText txtPitch;
    EditText txtHdgRate;
    EditText txtTiltRate;
    CheckBox chkZoomDown;
    CheckBox chkForwardHeading;
    CheckBox chkTrackHeadings;
    String m_Text;
    ArrayAdapter<String> dataAdapter;
    /**
     * Last positions fetched from the host, shared by Save, Play and loadPositions.
     */
    ArrayList<Position> positions;
    CheckBox chkShowCrosshairs;
    CheckBox chkShowLine;
    
    /**
     * Set in onAttach(Context); the handler and the animator listener use it to post work to the
     * UI thread.
     */
    Activity mactivity;
    public static TrackerDrawLinesFragment trackerFragment;
    
    /**
     * The bundle stays empty. wwd and myApplicationData reach the fragment only through
     * setReferences, and onCreateView and the Play handler read both.
     */
    public static TrackerDrawLinesFragment newInstance(TrackerDialog parent, WorldWindowGLSurfaceView wwd, TrekState myApplicationData) {
    	TrackerDrawLinesFragment.parent = parent;
    	trackerFragment = new TrackerDrawLinesFragment();
        Bundle args = new Bundle();
        trackerFragment.setArguments(args);
        
        trackerFragment.setReferences(wwd, myApplicationData);
        

        return trackerFragment;
    }
    
    void setReferences(WorldWindowGLSurfaceView wwd, TrekState myAppData) {
    	this.wwd = wwd;
    	this.myApplicationData = myAppData;
	}

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnDrawingStatusUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }       
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Ten flags are written; restoreInstanceState reads back the same keys.
    	outState.putBoolean("fileHeading", fileHeading);
    	outState.putBoolean("fileTilt",fileTilt);
    	outState.putBoolean("forwardHeading",forwardHeading);
    	outState.putBoolean("fileForwardRate",fileForwardRate);
    	outState.putBoolean("fileTiltRate",fileTiltRate);
    	outState.putBoolean("fileHdgRate",fileHdgRate);
    	outState.putBoolean("saveTrek",saveTrek);
        outState.putBoolean("showCrosshairs",showCrosshairs);
        outState.putBoolean("showLine",showLine);
        outState.putBoolean("startDraw",startDraw);
    }
    /**
     * getBoolean returns false for any key that is absent.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
    	fileHeading = savedInstanceState.getBoolean("fileHeading");
    	fileTilt = savedInstanceState.getBoolean("fileTilt");
    	forwardHeading = savedInstanceState.getBoolean("forwardHeading");
    	fileForwardRate = savedInstanceState.getBoolean("fileForwardRate");
    	fileTiltRate = savedInstanceState.getBoolean("fileTiltRate");
    	fileHdgRate = savedInstanceState.getBoolean("fileHdgRate");
    	saveTrek = savedInstanceState.getBoolean("saveTrek");
    	showCrosshairs = savedInstanceState.getBoolean("showCrosshairs");
    	showLine = savedInstanceState.getBoolean("showLine");
    	startDraw = savedInstanceState.getBoolean("startDraw");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	tdlf = this;
    	
    	if (savedInstanceState != null)
    		restoreInstanceState(savedInstanceState);
    	
    	// These four flags are read after restoreInstanceState, so the CoreApplication values
    	// replace the bundle's for startDraw, saveTrek, showLine and showCrosshairs. The bundle
    	// only supplies the heading, tilt and rate flags.
    	startDraw = ((CoreApplication) getActivity().getApplicationContext()).startDraw;
    	saveTrek = ((CoreApplication) getActivity().getApplicationContext()).saveTrek;
    	showLine = ((CoreApplication) getActivity().getApplicationContext()).showLine;
    	showCrosshairs = ((CoreApplication) getActivity().getApplicationContext()).showCrosshairs;
    	
    	
    	final View rootView = inflater.inflate(
                R.layout.tracker_draw_lines_fragment, container, false);
    	
    	btnNewTrek = (Button) rootView.findViewById(R.id.track_dialog_new_trek_button);
    	// If a save was pending when the view was rebuilt, layout4 is shown again and the button
    	// reads Save.
    	if (saveTrek) {
    		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout4);
    		if( rl !=null ){  
        		rl.setVisibility(View.VISIBLE);
    		}
	    	this.btnNewTrek.setText(this.getString(R.string.trackerFragment_trek_save));
    	} else {
	    	this.btnNewTrek.setText(this.getString(R.string.trackerFragment_Draw_Lines_new_trek));
    	}
    	this.btnNewTrek.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The first tap toggles layout4, relabels the button to Save, enables the three
    			// drawing buttons and sets saveTrek both here and in CoreApplication. The next tap
    			// takes the save branch.
    			if(!saveTrek) {
    				RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout4);
    	    		if( rl !=null ) {
    	        		if( rl.isShown() ){
    	            		rl.setVisibility(View.GONE);
    	        		}
    	        		else{  
    	            		rl.setVisibility(View.VISIBLE);
    	        		}
    	    		}
    	    		TrackerDrawLinesFragment.this.btnNewTrek.setText(TrackerDrawLinesFragment.this.getString(R.string.trackerFragment_trek_save));
    		    	TrackerDrawLinesFragment.this.btnStartDraw.setEnabled(true);
    		    	TrackerDrawLinesFragment.this.btnClearDraw.setEnabled(true);
    		    	TrackerDrawLinesFragment.this.btnStopDraw.setEnabled(true);
    				saveTrek = true;
    				((CoreApplication) getActivity().getApplicationContext()).saveTrek = true;
    			} 
    			else { // else save the track

    				// Drawing is marked finished before the naming dialog opens.
    				if (startDraw) {
    					startDraw = false;
    					((CoreApplication) getActivity().getApplicationContext()).startDraw = false;
    				}
    				
	    			// The dialog's content is built in code: a vertical layout holding a title
	    			// field and a description field.
	    			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

			         LinearLayout layout = new LinearLayout(getContext());
			         layout.setOrientation(LinearLayout.VERTICAL);
			         final EditText titleBox = new EditText(getContext());
			         titleBox.setHint(R.string.trackerFragment_Draw_Lines_AlertDialog_Titlebox);
			         layout.addView(titleBox);
			         final EditText descriptionBox = new EditText(getContext());
			         descriptionBox.setHint(R.string.trackerFragment_Draw_Lines_AlertDialog_Descriptionbox);
			         layout.addView(descriptionBox);
	    			
	    			alert.setView(layout);
	    			alert.setPositiveButton(R.string.trackerFragment_Draw_Lines_AlertDialog_Positivebutton, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    	                 // A name that already appears exactly in trekNames, or an empty name,
	    	                 // shows a toast and returns. The positive button still closes the
	    	                 // dialog, so nothing is saved, saveTrek stays true and the button
	    	                 // still reads Save, and the next tap opens the dialog again.
	    	                 final String name = titleBox.getText().toString();
	    	                 final String desc = descriptionBox.getText().toString();
	    					 
	    	            	// check if trek with name exists
	    	            	if (trekNames.indexOf(name) >= 0) {
	    	            		Toast.makeText(getActivity(), R.string.trackerFragment_draw_line_name_not_unique, Toast.LENGTH_LONG).show();
	    	            		return;
	    	            	} else if (name == null || name.equals("")) {
	    	            		
	    	            		Toast.makeText(getActivity(), R.string.trackerFragment_draw_line_name_blank, Toast.LENGTH_LONG).show();
	    	            		return;
	    	            	}
	    	            	
	    	            	TrekImpl trek = new TrekImpl();
	    	            	trek.setName(name);
	    	            	trek.setDesc(desc);
	    	            	
	    	            	// The trek gets one track with the trek's name.
	    	            	TrackImpl track = new TrackImpl();
	    	            	track.setName(name);
	    	            	
	    	            	// get points
	    	            	positions = mCallback.disableDrawGetPositions();
	    	           
	    	            	if (positions != null)
	    	            		System.out.println("TrackerDrawLinesFragment.onclick() positions.size():" + positions.size());
	    	            
	    	            	track.setPositions(positions);
	    	            	
 	    	            	ArrayList<TrackImpl> trackList = new ArrayList<TrackImpl>();
 	    	            	trackList.add(track);
 	    	            	trek.setTracks(trackList);
	    	            	
	    	            	// The full trek, positions included, is handed to the host to keep.
	    	            	mCallback.onDrawingTrekAdd(trek);	    	            	
	    	            	
	    	            	// A second trek with the same name and description, whose list holds
	    	            	// the saved track, is kept in trekList. Spinner lookups and
	    	            	// loadPositions then find the track id locally; that id is read after
	    	            	// onDrawingTrekAdd has run.
	    	            	TrekImpl simpleTrek = new TrekImpl();
	    	                simpleTrek.setName(name);
	    	                simpleTrek.setDesc(desc);
	    	                TrackImpl simpleTrack = new TrackImpl();
	    	                simpleTrack.setName(name);
	    	                	simpleTrack.setId(track.getId());
	    	                	ArrayList<TrackImpl> simpleTrackList = new ArrayList<TrackImpl>();
	    	                	simpleTrackList.add(track);
	    	                	simpleTrek.setTracks(simpleTrackList);
	    	            	trekList.put(simpleTrek.getName(), simpleTrek);
	    					trekNames.add(name);
	    					// The list is re-sorted with a locale Collator before the lookup. For
	    					// example, with [Beta, Delta], adding Charlie gives index 1, and
	    					// loadPositions then selects that entry in the spinner.
	    					Collections.sort(trekNames, Collator.getInstance());
	
	    					int n = trekNames.indexOf(name);
	    					loadPositions(n, name);
	    					// Returns the UI to its no-save state: New trek label, saveTrek
	    					// cleared in both places, the drawing buttons disabled, and Start Draw
	    					// back to its white idle label.
	    					TrackerDrawLinesFragment.this.btnNewTrek.setText(TrackerDrawLinesFragment.this.getString(R.string.trackerFragment_Draw_Lines_new_trek).trim());
	    					saveTrek = false;
	    					((CoreApplication) getActivity().getApplicationContext()).saveTrek = false;
	    					TrackerDrawLinesFragment.this.btnStartDraw.setEnabled(false);
	    			    	TrackerDrawLinesFragment.this.btnClearDraw.setEnabled(false);
	    			    	TrackerDrawLinesFragment.this.btnStopDraw.setEnabled(false);
	    			    	
	    			    	TrackerDrawLinesFragment.this.btnStartDraw.setText(R.string.trackerFragment_start_draw);
	    			    	TrackerDrawLinesFragment.this.btnStartDraw.setTextColor(Color.WHITE);
	    			    	TrackerDrawLinesFragment.this.startDraw = false;	// reset this in case user stopped drawing. 
	    					((CoreApplication) getActivity().getApplicationContext()).startDraw = false;
	    	            } 
	    	        });

	    			// Cancel resets the save state the same way but leaves the drawn positions
	    			// with the host and keeps the Start Draw label as it is.
	    			alert.setNegativeButton(R.string.trackerFragment_Draw_Lines_AlertDialog_Negativebutton,
	    	            	new DialogInterface.OnClickListener() {
	    	                @Override
	    	                public void onClick(DialogInterface arg0, int arg1) {
	    	                	TrackerDrawLinesFragment.this.btnNewTrek.setText(TrackerDrawLinesFragment.this.getString(R.string.trackerFragment_Draw_Lines_new_trek).trim());
	    	                	saveTrek = false;
	    	                	((CoreApplication) getActivity().getApplicationContext()).saveTrek = false;
	    						TrackerDrawLinesFragment.this.btnStartDraw.setEnabled(false);
	    				    	TrackerDrawLinesFragment.this.btnClearDraw.setEnabled(false);
	    				    	TrackerDrawLinesFragment.this.btnStopDraw.setEnabled(false);
	    	                	arg0.cancel();
	    	                }
	    	        });
   	                 // Custom title view: white centered text on a dark background.
   	                 TextView title = new TextView(getActivity());
   	                 title.setText(R.string.trackerFragment_Draw_Lines_AlertDialog_Title);
   	                 title.setBackgroundColor(0xFF323232);
   	                 title.setTypeface(null, Typeface.NORMAL);
   	                 title.setTextColor(Color.WHITE);
   	                 title.setPadding(10,10,10,10);
   	                 title.setGravity(Gravity.CENTER);
   	                 title.setTextSize(20);
   	                 alert.setCustomTitle(title);
   	                 alert.show();
   	                 // show() does not block, so layout4 is hidden as soon as the dialog opens,
   	                 // whatever the user then picks.
   	                 RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.layout4);
   					if( rl !=null ) {
   				        rl.setVisibility(View.GONE);
   					}
    			}
    			
    		}
    	});
    	// Does nothing when there are no treks. Otherwise it reuses a delete dialog already
    	// registered under its tag and passes it this fragment through tdlf, because inside the
    	// listener `this` is the listener.
    	this.btnDeleteTrek = (Button) rootView.findViewById(R.id.track_dialog_delete_trek_button);
        btnDeleteTrek.setEnabled(true);
        
        btnDeleteTrek.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// view all treks
    			// and delete a selected one
    			if (trekNames.size() == 0)
    				return;
	    			TrekDeleteList dialog = (TrekDeleteList)getFragmentManager()
	    					.findFragmentByTag("trekDeleteList");
	    			if (dialog == null) {
	    				dialog = new TrekDeleteList();
	    			}
	    			dialog.setReferences(tdlf);
	    			dialog.show(getFragmentManager(), "trekDeleteList");
    		}
    	});
        
        // Start Draw and Clear Draw start disabled; the first New Trek tap enables them.
        btnStartDraw = (Button) rootView.findViewById(R.id.track_dialog_start_trek__draw_button);
        btnStartDraw.setEnabled(false);
        btnStartDraw.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    				 startDraw = true;
    				 ((CoreApplication) getActivity().getApplicationContext()).startDraw = true;
    				 // The host clears any old drawing and gets ready for new input. The button
    				 // then shows the red recording label and the enclosing dialog closes.
    				 mCallback.clearDrawingAndArm();
  					TrackerDrawLinesFragment.this.btnStartDraw.setText(R.string.trackerFragment_start_draw_recording);
  					 TrackerDrawLinesFragment.this.btnStartDraw.setTextColor(Color.RED);
  					 parent.dismiss();
    		}
    	});
        // Restores the red recording look when the view is rebuilt during drawing.
        if (startDraw) {
        	btnStartDraw.setText(R.string.trackerFragment_start_draw_recording);
        	btnStartDraw.setTextColor(Color.RED);
        }
        
    	btnClearDraw = (Button) rootView.findViewById(R.id.track_dialog_clear_trek__draw_button);
    	btnClearDraw.setEnabled(false);
    	btnClearDraw.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			 mCallback.clearDrawing();
    		}
    	});
    	
    	btnStopDraw = (Button) rootView.findViewById(R.id.track_dialog_stop_trek_draw_button);
    	btnStopDraw.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			 // Acts only while drawing; the returned positions are discarded and the Start
    			 // Draw label goes back to idle.
    			 if(startDraw) { 
    			 	mCallback.disableDrawGetPositions();
    			 	startDraw = false;
					((CoreApplication) getActivity().getApplicationContext()).startDraw = false;
					TrackerDrawLinesFragment.this.btnStartDraw.setText(R.string.trackerFragment_start_draw);
					TrackerDrawLinesFragment.this.btnStartDraw.setTextColor(Color.WHITE);
    			 } 
    		}
    	});
    	
    	this.trackspinner = (Spinner) rootView.findViewById(R.id.track_spinner);    	
    	this.txtDesc = (TextView) rootView.findViewById(R.id.tracker_fragment_line_desc);
    	 
    	btnPlay = (Button) (rootView.findViewById(R.id.track_dialog_play_trek_button)) ;
    	btnPlay.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Play handles four cases in order: request a pause while zooming, start playback
    			// when idle, pause or resume running animations, or mark the state paused when
    			// nothing could start.
    			positions = mCallback.disableDrawGetPositions();
	    		// The stopped flag is cleared first; both the zoom loop and the end of the
	    		// animation thread read it.
	    		myApplicationData.setStopped(false);
	    		// a click while zooming down pauses the zoom
	    		if (zoomingDownward) {
	    			// The zoom loop reads this flag, saves its step and exits. The next Play click
	    			// then starts a new thread that resumes at that step.
	    			zoomPause=true;
	    			btnPlay.setText(R.string.trackerFragment_play);
	    			return;
	    		}
	    		
				// Idle means no zoom, no playing animations and no pause; any earlier animation
				// set is cleared before a new one starts.
				if(!zoomingDownward && !wwd.isPlayingAnimations() && !myApplicationData.isPaused()) {
					zoomPause = false;
	    			wwd.clearAnimationSet();
		    		
	    			if (positions != null && positions.size() > 0) {
		    			double[] ranges = new double[positions.size()];
						// Double.valueOf throws NumberFormatException on blank or non-numeric
						// field text, and the click then does nothing.
						double alt, pitch, heading, rate, hdgrate, tiltrate;
						try {
							alt = Double.valueOf(txtAltitude.getText().toString());
							String pitchText = txtPitch.getText().toString();
							pitch = Double.valueOf(pitchText);
							heading = Double.valueOf(txtHeading.getText().toString());
							rate = Double.valueOf(txtRate.getText().toString());
							hdgrate = Double.valueOf(txtHdgRate.getText().toString());
							tiltrate = Double.valueOf(txtTiltRate.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						
						for (int i = 0; i < positions.size(); i++) {
							double elevation = wwd.getModel().getGlobe().getElevation(positions.get(i));
							if (elevation < 0) {
								elevation = Math.abs(elevation);
							}
							// Every range equals the altitude field; the animation thread reads
							// only ranges[0], as the end range of the zoom-down.
							ranges[i] = alt;
						}

						// alt is also the fixed range for every track segment, and elevations stay
						// off.
						trek(positions, ranges, pitch,
								heading,
								rate,
								hdgrate,
								tiltrate,
								alt,
								false);
						btnPlay.setText(R.string.trackerFragment_pause);
						return;
	    			}
				}
				
				// A running animation is paused; a second click resumes it through the paused
				// flag.
				if (wwd.isPlayingAnimations() && !myApplicationData.isPaused()) {
					wwd.pauseAnimations();
					myApplicationData.setPaused(true);
					btnPlay.setText(R.string.trackerFragment_play);
				} else {
					if (myApplicationData.isPaused()) {
						wwd.resumeAnimations();
						myApplicationData.setPaused(false);
						btnPlay.setText(R.string.trackerFragment_pause);
						return;
					}
					if (zoomingDownward && positions != null && positions.size() > 0) {
					    btnPlay.setText(R.string.trackerFragment_pause);
						double[] ranges = new double[positions.size()];
						double alt = Double.valueOf(txtAltitude.getText().toString());
						String pitchText = txtPitch.getText().toString();
						double pitch = Double.valueOf(pitchText);
						double heading = Double.valueOf(txtHeading.getText().toString());
						double rate = Double.valueOf(txtRate.getText().toString());
						double hdgrate = Double.valueOf(txtHdgRate.getText().toString());
						double tiltrate = Double.valueOf(txtTiltRate.getText().toString());
						
						for (int i = 0; i < positions.size(); i++) {
							double elevation = wwd.getModel().getGlobe().getElevation(positions.get(i));
							if (elevation < 0) {
								elevation = Math.abs(elevation);
							}
							ranges[i] = alt;
						}

						trek(positions, ranges, pitch,
								heading,
								rate,
								hdgrate,
								tiltrate,
								400,
								false);
						return;
					}
					// Reached when Play found nothing to start, for example no positions. The
					// state is marked paused, so the next click takes the resume branch.
					myApplicationData.setPaused(true);
					btnPlay.setText(R.string.trackerFragment_play);
				}
    		}
    	});
    	
    	this.btnStop = (Button) rootView.findViewById(R.id.track_dialog_stop_trek_button);
    	
    	this.btnStop.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Stop clears the pause and zoom state and resets the saved zoom step, so the next
    			// Play zooms from the first step. It then halts animations and quits the animation
    			// thread's looper.
    			myApplicationData.setStopped(true);
    			myApplicationData.setPaused(false);
    			zoomingDownward = false;
    			zoomPause = false;
	    		// and it will not overlap when
	    		// it is restarted
	    		zoomPausedPosition = 0; 
	    		btnPlay.setText(R.string.trackerFragment_play);
	    		if (wwd.isPlayingAnimations())
	    			wwd.pauseAnimations();
	    		wwd.clearAnimationSet();
	    		if (animLooper != null)
	    			animLooper.quit();
    		}
    	});
    	
    	this.btnAdvancedMode = (Button) rootView.findViewById(R.id.track_dialog_advanced);
		// Toggles layout2 and switches the label between the advanced and simple strings.
		btnAdvancedMode.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
        	    RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.layout2);
        		if( rl !=null ) {
        		    if( rl.isShown() ) {
            		rl.setVisibility(View.GONE);
            		btnAdvancedMode.setText(TrackerDrawLinesFragment.this.getString(R.string.trackerDialog_advanced));
        		}
        		else{
            		rl.setVisibility(View.VISIBLE);
            		btnAdvancedMode.setText(TrackerDrawLinesFragment.this.getString(R.string.trackerDialog_simple));
        		}
        		}
    		}});
         	           
         	    // Sets the Play label from the shared state when the view is rebuilt.
         	    if (myApplicationData.isStopped())
         	    	btnPlay.setText(R.string.trackerFragment_play);
         	    else if (myApplicationData.isPaused())
         	    	btnPlay.setText(R.string.trackerFragment_play);
         	    else
         	    	btnPlay.setText(R.string.trackerFragment_pause);
    	
    	
    	
    	// The fields are refilled with resource defaults each time the view is built, so values
    	// the user typed do not survive a rebuild.
    	this.txtAltitude = (EditText) rootView.findViewById(R.id.track_dialog_altitude);
    	this.txtAltitude.setText(getResources().getString(R.string.trackerFragment_draw_line_alt_value));
    	this.txtRate = (EditText) rootView.findViewById(R.id.track_dialog_rate);
    	this.txtRate.setText(getResources().getString(R.string.trackerFragment_draw_line_rate_value));

    	this.txtHdgRate = (EditText) rootView.findViewById(R.id.track_dialog_heading_rate);
    	this.txtHdgRate.setText(getResources().getString(R.string.trackerFragment_heading_rate_value));

    	this.txtTiltRate = (EditText) rootView.findViewById(R.id.track_dialog_tilt_rate);
    	this.txtTiltRate.setText(getResources().getString(R.string.trackerFragment_tilt_rate_value));

    	this.txtPitch = (EditText) rootView.findViewById(R.id.track_dialog_pitch);
    	this.txtPitch.setText(getResources().getString(R.string.trackerFragment_draw_line_pitch_value));
    	
    	this.txtHeading = (EditText) rootView.findViewById(R.id.track_dialog_heading);
    	this.txtHeading.setText(getResources().getString(R.string.trackerFragment_heading_value));
    	
    	// Zoom-down is checked and enabled on every build; the box's earlier state is not kept.
    	this.chkZoomDown = (CheckBox) rootView.findViewById(R.id.chkZoomDown);
    	this.chkZoomDown.setChecked(true);
    	this.zoomDown = true;
    	this.chkZoomDown.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			zoomDown = TrackerDrawLinesFragment.this.chkZoomDown.isChecked();			
    		}
    	});
    	
    	this.chkForwardHeading = (CheckBox) rootView.findViewById(R.id.chkForwardHeading);
    	this.chkForwardHeading.setChecked(forwardHeading);
    	this.chkForwardHeading.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			forwardHeading = TrackerDrawLinesFragment.this.chkForwardHeading.isChecked();			
    			// Turning forward heading on turns off per-point headings. Turning it off leaves
    			// fileHeading unchanged.
    			if (forwardHeading) {
    				if (chkTrackHeadings != null)
    					chkTrackHeadings.setChecked(false);
    				fileHeading = false;
    			}
    		}
    	});

    	// The spinner is filled before its listener is attached.
    	initTrackSpinner();
    	
    	this.trackspinner.setOnItemSelectedListener(new CustomTrackOnItemSelectedListener());
    	
        this.chkShowCrosshairs = (CheckBox) rootView.findViewById(R.id.chkShowCrosshairs);
        // Each overlay checkbox updates the field and CoreApplication and tells the host to show
        // or hide the overlay. The box is checked from the restored flag after its listener is
        // set.
        chkShowCrosshairs.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			showCrosshairs = TrackerDrawLinesFragment.this.chkShowCrosshairs.isChecked();	
    			((CoreApplication) getActivity().getApplicationContext()).showCrosshairs = showCrosshairs;
    			mCallback.showDrawingCrosshair(showCrosshairs);
    		}
    	});
        chkShowCrosshairs.setChecked(showCrosshairs);
        
        this.chkShowLine = (CheckBox) rootView.findViewById(R.id.chkShowLine);
        chkShowLine.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			showLine = TrackerDrawLinesFragment.this.chkShowLine.isChecked();
    			((CoreApplication) getActivity().getApplicationContext()).showLine = showLine;
    			mCallback.showDrawingLine(showLine);
    		}
    	});
        chkShowLine.setChecked(showLine);
        // When not drawing and no trek names are loaded, a toast says no treks were found.
        if (!startDraw) {
        	if (trekNames == null || trekNames.size() == 0) {
        		Toast.makeText(getActivity(), R.string.trackerFragment_draw_line_no_treks_found, Toast.LENGTH_LONG).show();
        	}
   		
        }
        return rootView;
    }
    	
    /**
     * Rebuilds trekNames from the host's trek keys, keeping the current trekList if the host
     * returns null. It sorts the names with a locale Collator and attaches a new adapter over the
     * same list.
     */
    void initTrackSpinner() {
        trekNames.clear();
    	if (mCallback.getTrekList() != null)
			trekList = mCallback.getTrekList();
        for (String key : (Set<String>) trekList.keySet()) {
          trekNames.add(key);
        }

    	Collections.sort(trekNames, Collator.getInstance());
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, trekNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        trackspinner.setAdapter(dataAdapter);
    }

    /**
     * Copies the settings into a TaskAnimate, starts it on a new thread and closes the parent
     * dialog right away, without waiting for the animation.
     */
    public void trek(ArrayList<Position> positions, double[] ranges, double pitch,
    		double heading, double rate, double hdgrate, double tiltrate,
    		double alt, boolean useElevations) {
    	
    	
    	TaskAnimate ta = new TaskAnimate();
    	ta.callback(this);
    	ta.setPositions(positions);
    	ta.setPitch(pitch);
    	ta.setHeading(heading);
    	ta.setAltitude(alt);
    	ta.setRate(rate);
    	ta.setHdgRate(hdgrate);
    	ta.setTiltRate(tiltrate);
    	ta.enableElevations(useElevations);
    	if (ranges != null) 
    		ta.setRanges(ranges);
    	Thread t = new Thread(ta);
    	t.start();
    	if (parent != null)
    		parent.dismiss();
    }
    /**
     * Runs on its own thread; trek() overwrites the default field values through the setters
     * below.
     */
    class TaskAnimate implements Runnable {
    	double ranges[];
    	double pitch;
    	double heading;
    	double rate = 6000.0;
    	double altitude = 500.0;
    	double hdgrate = 5.0;
    	double tiltrate = 5.0;
    	int	   delay = 200;
    	ArrayList<Position> positions;
	    boolean useElevations = false;
    	TrackerDrawLinesFragment parent;
		void callback(TrackerDrawLinesFragment parent) {
			this.parent = parent;
		}
    	
    	void setRanges(double ranges[]) {
    		this.ranges = ranges;
    	}
    	void setPitch(double pitch) {
    		this.pitch = pitch;
    	}
    	void setHeading(double heading) {
    		this.heading = heading;
    	}
    	void setAltitude(double altitude) {
    		this.altitude = altitude;
    	}
    	void setRate(double rate) {
    		this.rate = rate;
    	}
    	void setHdgRate(double hdgrate) {
    		this.hdgrate = hdgrate;
    	}
    	void setTiltRate(double tiltrate) {
    		this.tiltrate = tiltrate;
    	}
    	void setPositions(ArrayList<Position> positions) {
    		this.positions = positions;
    	}
    	void enableElevations(boolean useElevations) {
    		this.useElevations = useElevations;
    	}

		@Override
		public void run() {
			// Gives the thread a message loop and publishes it, so Stop can quit it and the final
			// Looper.loop() has a loop to run.
			Looper.prepare();
			animLooper = Looper.myLooper();
		
		BasicView view = (BasicView) wwd.getView();
    	
		// The window's animation set is prepared before any animators are built.
		wwd.configAnimationSet();
		
		boolean zoomInterrupted=false;
		// zoom down from far out toward the first position before animating the track
		if (zoomDown) {
				zoomingDownward = true;
	    		wwd.getModel().getGlobe();
			    
			    PositionEvaluator pe = new PositionEvaluator();
			    // The zoom path runs from this fixed start position to the first track position.
			    Position objPos = new Position(Angle.fromDegrees(43.0), Angle.fromDegrees(-116.0), 0);
			    
			    Position center = positions.get(0);
			    
			    double range = 5500000d;
			    double delta = (range - ranges[0]);
			    // The zoom runs in 100 equal range steps. With ranges[0] = 500, delta = 5,499,500
			    // and incr = 54,995, so after step 100 the range is exactly 500.
			    double incr = delta/100D;
			    double angle = 1D;
	
			    double[] rangeArray = new double[100];
			    ArrayList<Position> positionArray = new ArrayList<Position>();
			    for (int i =0; i < 100; i++) {
				    	// angle/100 goes from 0.01 to 1.00, so the look-at point moves from objPos
				    	// to the first position in 100 steps; at 40 ms a step the zoom lasts about
				    	// 4 s.
				    	Position position = pe.evaluate((float)angle/100f,objPos,center);
				    	positionArray.add(position);
			    	range -= incr;
				    rangeArray[i] = range;

			    	angle += 1.0f;
			    }
		
			    // A nonzero saved step means an earlier zoom was paused, and the loop resumes from
			    // there.
			    int x = 0;
			    if (zoomPausedPosition > 0)
			    	x = zoomPausedPosition;
			    for (int i=x; i < positionArray.size(); i++) {
			    // Stop makes run return here, so no track animation starts.
			    if (myApplicationData.isStopped())
					return;
			    // A pause request records the current step and clears the zoom flags.
			    // zoomInterrupted then skips the track animation, and run ends without looping.
			    if (zoomPause) {
			    	zoomPausedPosition = i;
			    	zoomPause = false;
			    	zoomingDownward = false;
			    	zoomInterrupted = true;
			    	break;
			    }
			    	
				Position newPos = positionArray.get(i);
				double r = rangeArray[i];
				
				SystemClock.sleep(40);
				view.setLookAtPosition(newPos);
				view.setRange(r);
			    }
		} 
	    // Skipped only when the zoom was paused; otherwise the saved step is reset and the track
	    // animation is built.
	    if (!zoomInterrupted) {
			zoomingDownward=false;
			zoomPausedPosition = 0;
			Position fromPos = null;
			rate=rate*1000;
	
			// The entered rate is treated as thousands per hour. For example, 60 becomes 60,000,
			// and 3,600,000 / 60,000 gives 60 ms per unit of distance, so a 500 m segment lasts
			// 30,000 ms.
			rate = 3600000 / rate; // millisec in hour divided by rate = rate in ms
			
			long duration = 0;
					
			ArrayList<Animator> animList = new ArrayList<Animator>();
			ArrayList<Animator> hdgAnimList = new ArrayList<Animator>();
			ArrayList<Animator> rangeAnimList = new ArrayList<Animator>();
			ArrayList<Animator> tiltAnimList = new ArrayList<Animator>();
			
			// The four lists stay parallel, one entry per segment, so n positions give n−1
			// entries; the first position only sets fromPos.
			for (int i=0; i < positions.size(); i++) {
				Position toPos = positions.get(i);
				view.autopilot(toPos);
				if (fromPos != null) {
					// get heading between two points
					Animator headingAnimator = null;
					// The heading field is overwritten with each computed bearing, so a later
					// segment that falls back to heading uses the last computed value.
					if (forwardHeading) {
						heading = computeHeading(fromPos, toPos).degrees;
						headingAnimator = view.moveToAnimatorHeading(
								Angle.fromDegrees(heading), 
								Angle.fromDegrees(heading));
					} 
					else
						headingAnimator = view.moveToAnimatorHeading(
								Angle.fromDegrees(heading), 
								Angle.fromDegrees(heading));
					
					// Moves the view from the segment's start to its end.
					Animator animator = view.moveToAnimatorPosition(fromPos, toPos); 

					// A point heading of -1 means none was recorded, so the computed or entered
					// heading is kept.
					if (fileHeading) {
						if (toPos.heading != -1) {
							headingAnimator = view.moveToAnimatorHeading(
									Angle.fromDegrees(fromPos.heading), 
									Angle.fromDegrees(toPos.heading));
						} else
						headingAnimator = view.moveToAnimatorHeading(
								Angle.fromDegrees(heading), 
								Angle.fromDegrees(heading));
					} 

					// The range stays at the altitude field for the whole track.
					Animator rangeAnimator = view.moveToAnimatorRange(
							altitude, 
							altitude);
					
					Animator tiltAnimator;
					// Per-point tilts are used only when the option is on and the target tilt is
					// above 0; otherwise the pitch field holds steady.
					if (fileTilt && toPos.tilt > 0)
						tiltAnimator = view.moveToAnimatorTilt(
								Angle.fromDegrees(fromPos.tilt),
								Angle.fromDegrees(toPos.tilt));
					else
						tiltAnimator = view.moveToAnimatorTilt(
								Angle.fromDegrees(pitch),
								Angle.fromDegrees(pitch));
					
					long headingDuration = 0;
					// A per-point rate replaces the rate field, and later segments without one
					// keep using it. For example, a point rate of 36 gives 3,600,000 / 36,000 =
					// 100 ms per metre.
					if (fileForwardRate && fromPos.rate != -1) {
						double distance = computeDistance(fromPos, toPos);
						rate = 3600000 / (fromPos.rate*1000);
						duration = (long)(distance * rate);
					} else
						duration = (long)(computeDistance(fromPos, toPos) * rate);
					
					
					// Heading time is the degrees turned divided by the turn rate. A 90° change at
					// 5 gives 90 × 200 = 18,000 ms. The point headings are used here even when
					// per-point headings are off.
					if (fileHdgRate && fromPos.hdgrate != -1)
						headingDuration = (long)(Math.abs(fromPos.heading-toPos.heading) * (1000.0/fromPos.hdgrate));
					else
						headingDuration = (long)(Math.abs(fromPos.heading-toPos.heading) * (1000.0/hdgrate));
					// No heading change gives 0, so the heading animator lasts as long as the
					// segment; the tilt check below works the same way.
					if (headingDuration < 1)
						headingDuration = duration;

					long tiltDuration = 0;
					if (fileTiltRate && fromPos.tiltrate != -1)
						tiltDuration = (long)(Math.abs(fromPos.tilt-toPos.tilt) * (1000.0/fromPos.tiltrate));
					else
						tiltDuration = (long)(Math.abs(fromPos.tilt-toPos.tilt) * (1000.0/tiltrate));
					if (tiltDuration < 1)
						tiltDuration = duration;
						
						// Position and range share the segment duration; heading and tilt may end
						// sooner or later.
						animator.setDuration(duration);
						headingAnimator.setDuration(headingDuration);
						rangeAnimator.setDuration(duration);
						tiltAnimator.setDuration(tiltDuration);
						animList.add(animator);
						hdgAnimList.add(headingAnimator);
						rangeAnimList.add(rangeAnimator);
						tiltAnimList.add(tiltAnimator);

				}
				fromPos = toPos;
			}
	
			// the last tilt animation signals the end of playback
			if (tiltAnimList.size() > 0) {
				// The last tilt animator signals the end of playback. With fewer than two
				// positions the list is empty, and the thread stays in its loop until Stop quits
				// it.
				int index = tiltAnimList.size()-1;
				Animator.AnimatorListener l = new MyAnimatorListener();
				tiltAnimList.get(index).addListener(l);
			}
			// The four lists go to the window together, and the whole set starts at once.
			wwd.addAnimations(animList, hdgAnimList, rangeAnimList, tiltAnimList);
			wwd.startAnimationSet();
	        // Keeps the thread alive while the animations run; the end listener or Stop quits this
	        // looper.
	        Looper.loop(); 
	    }
		}
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. In this
     * file handleMessage is called directly, not through sendMessage, and it resets the same state
     * Stop does, except for the animation calls.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          String data = msg.getData().getString("message");
          mactivity.runOnUiThread(new Runnable() {
       	     @Override
       	     public void run() {
	    	    myApplicationData.setStopped(true);
	      	    myApplicationData.setPaused(false);
	      	    zoomingDownward = false;
	      	    zoomPause = false;
	    		// and it will not overlap when
	    		// it is restarted
	    		zoomPausedPosition = 0; 
	    		btnPlay.setText(R.string.trackerFragment_play);
       	      }
       	   });
        	}
      };

	public class MyAnimatorListener implements Animator.AnimatorListener {
		/**
		 * Captured when the listener is built inside run(), so it is the animation thread's
		 * looper.
		 */
		final Looper looper = Looper.myLooper();

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
				// Quitting ends Looper.loop() in run so the thread can finish; the play state is
				// then reset on the UI thread.
				looper.quit();
				final Message msgObj = handler.obtainMessage();
			      final Bundle bundle = new Bundle();
			      bundle.putString("message", "test");
			      msgObj.setData(bundle);
			      
			      mactivity.runOnUiThread(new Runnable() {
			    	     @Override
			    	     public void run() {
			    	      handler.handleMessage( msgObj );
			    	     }
			    	   });
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
		
	}
	
    /**
     * Length of the two-point path following terrain on the current globe, in metres; the
     * animation multiplies it by ms per metre.
     */
    double computeDistance(Position begin, Position end)
    {
        ArrayList<Position> positions = new ArrayList<Position>();
        positions.add(begin);
        positions.add(end);

        LengthMeasurer measurer = new LengthMeasurer(positions);
        measurer.setFollowTerrain(true);

        return measurer.getLength(wwd.getModel().getGlobe());        
    }
    /**
     * Initial great-circle bearing from begin to end, used as the forward heading for a segment.
     */
    Angle computeHeading(Position begin, Position end) {
    	double lat = begin.getLatitude().getDegrees();
    	double lng = begin.getLongitude().getDegrees();
 
    	double lat2 = end.getLatitude().getDegrees();
    	double lng2 = end.getLongitude().getDegrees();
   	
        return LatLon.greatCircleAzimuth(LatLon.fromDegrees(lat, lng),
        		LatLon.fromDegrees(lat2, lng2));

    }

/**
 * The Context overload runs as well as the Activity one, and stores the activity for posting to
 * the UI thread.
 */
@Override
public void onAttach(Context context) {
	super.onAttach(context);
	mactivity = this.getActivity();
	
	
}

public class CustomTrackOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
    	// No trek is loaded while drawing or right after a programmatic selection, so the drawn
    	// line is not replaced. The flag is cleared in either case.
    	if (inhibitSpinner || startDraw) {
    		inhibitSpinner = false;
    	} else {
	    	String item = (String) parent.getItemAtPosition(pos);
	    	
	    	loadPositions (pos, item);
    	}
    	inhibitSpinner = false;
    	// The description shows the selected trek's text from trekList, or is cleared when nothing
    	// is selected.
    	if (trackspinner.getSelectedItem() == null || trackspinner.getSelectedItem().equals("")) {
    		txtDesc.setText("");
    		return;
    	}
    	TrekImpl simpleTrek = (TrekImpl) trekList.get(trackspinner.getSelectedItem());
		if (simpleTrek != null && simpleTrek.getDesc() != null)
			txtDesc.setText(simpleTrek.getDesc());
    }	

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
    }

    /**
     * Loads the trek's first track by id from the host, draws its positions, then selects pos in
     * the spinner with inhibitSpinner set.
     */
    void loadPositions(int pos, String item) {

    	TrekImpl simpleTrek = (TrekImpl) trekList.get(item);
		ArrayList<TrackImpl> list = simpleTrek.getTracks();
		// With no tracks, positions keeps its previous value, and those positions are added to the
		// drawing again.
		if (list != null && list.size() > 0) {
			positions = mCallback.onDrawingTrekGetTrackpoints(list.get(0).getId());
		}

		if (positions != null && positions.size() > 0) {
	    	mCallback.onDrawingAddPositions(positions);
    	}
		
    	dataAdapter.notifyDataSetChanged();
    	// keep the listener from reloading on this selection
    	inhibitSpinner = true;
    	trackspinner.setSelection(pos);
	
    }

	public int compareList(String string) {
    	int size = trekList.size();
    	int result=0;
    	for (int i=0; i < size; i++) {
    		if (trekList.get(i).equals(string)) {
    			result=i;
    			break;
    		}
    	}
		return result;
	}

}
