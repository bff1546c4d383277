/*
 * Lets the user pick a stored track and fly a WorldWind camera along its positions, using typed
 * altitude, pitch, heading and rate values or per-point values from the track. The Play button
 * checks the text fields, builds a range array and calls trek, which passes everything to a
 * TaskAnimate runnable on a new thread. That thread may first zoom down toward the first point,
 * then builds position, heading, range and tilt animators for each pair of neighbouring points and
 * starts them as one set while it runs a Looper. Pause, resume and stop share state through the
 * TrekState flags, the volatile zoom fields and the static animLooper. setReferences (called by
 * newInstance) must run before onCreateView, which reads myApplicationData and wwd.
 */
package com.ixmetra.dialogs;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixmetra.android.core.R;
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
import java.util.Iterator;

public class TrackerGPXFragment extends Fragment {

	EditText txtAltitude;
	EditText txtPitch;
	EditText txtHeading;
	EditText txtRate;
	EditText txtHdgRate;
	EditText txtTiltRate;
	CheckBox chkZoomDown;
	CheckBox chkTrackElevations;
	CheckBox chkForwardHeading;
	CheckBox chkTrackTilt;
	CheckBox chkTrackRate;
	CheckBox chkTrackHeadings;
	CheckBox chkTrackTiltRate;
	CheckBox chkTrackHdgRate;
	Spinner trackspinner;

	boolean zoomDown = false;
	boolean forwardHeading = false;
	/**
	 * Set by loadPositions just before it calls setSelection, so the selection event that follows
	 * is ignored once instead of loading the track again.
	 */
	boolean inhibitSpinner = false;
	/**
	 * Written by the animation thread and read by the Play click handler on the UI thread, hence
	 * volatile.
	 */
	volatile boolean zoomingDownward = false;
	/**
	 * Set by Play during the zoom-down; the zoom loop sees it between steps, clears it and stops.
	 */
	volatile boolean zoomPause = false;
	/**
	 * When one of these file flags is true, the value stored on each track point is used instead
	 * of the matching text field, if that point has one.
	 */
	boolean fileHeading = true;
	boolean fileTilt = true;
	boolean fileForwardRate = true;
	boolean fileTiltRate = true;
	boolean fileHdgRate = true;
	boolean animationUseFileElevations = false;
	ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Index into the 100-step zoom path where a pause happened; the next zoom starts there. Stop
	 * and a finished zoom reset it to 0.
	 */
	volatile int zoomPausedPosition = 0;
	/**
	 * Looper of the latest animation thread; Stop quits it so that thread's Looper.loop returns.
	 */
	static volatile Looper animLooper;
	Activity mactivity;

	/**
	 * Only the six track-value flags are saved; zoomDown and animationUseFileElevations get their
	 * defaults again when the view is rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("fileHeading", fileHeading);
		outState.putBoolean("fileTilt", fileTilt);
		outState.putBoolean("forwardHeading", forwardHeading);
		outState.putBoolean("fileForwardRate", fileForwardRate);
		outState.putBoolean("fileTiltRate", fileTiltRate);
		outState.putBoolean("fileHdgRate", fileHdgRate);
				
	}

	/**
	 * Bundle.getBoolean returns false for any key that is missing, so a bundle from elsewhere
	 * turns every flag off.
	 */
	public void restoreInstanceState(Bundle in){
		fileHeading = in.getBoolean("fileHeading");
		fileTilt =  in.getBoolean("fileTilt");
		forwardHeading =  in.getBoolean("forwardHeading");
		fileForwardRate = in.getBoolean("fileForwardRate");
		fileTiltRate = in.getBoolean("fileTiltRate");
		fileHdgRate = in.getBoolean("fileHdgRate");
		
	}


	public TrackerGPXFragment() {
		super();
	}

	/**
	 * Dialog that trek dismisses once the animation thread has started.
	 */
	static TrackerDialog parent;
	public static TrackerGPXFragment trackerFragment;
	
	/**
	 * The view and state are passed to setReferences and kept in fields; the arguments bundle
	 * stays empty.
	 */
	public static TrackerGPXFragment newInstance(TrackerDialog mparent, WorldWindowGLSurfaceView wwd2, TrekState myApplicationData2) {
		parent = mparent;
		trackerFragment = new TrackerGPXFragment();
        Bundle args = new Bundle();
        trackerFragment.setArguments(args);

        trackerFragment.setReferences(wwd2, myApplicationData2);
        return trackerFragment;
    }


	void setReferences(WorldWindowGLSurfaceView wwd2, TrekState myApplicationData2) {
		wwd = wwd2;
		myApplicationData = myApplicationData2;
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		// Restored before the checkboxes are built below, because they take their checked state
		// from these fields.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
	       }
		
		View v = inflater.inflate(R.layout.tracker_gpx_fragment, container, false);

		this.trackspinner = (Spinner) v.findViewById(R.id.track_spinner);
		this.btnPlay = (Button) v.findViewById(R.id.track_dialog_play_trek_button);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				myApplicationData.setStopped(false);

				// While the zoom-down runs, a tap only asks it to pause; the zoom thread records
				// its step and exits.
				if (zoomingDownward) {

					zoomPause=true;
					btnPlay.setText(R.string.trackerFragment_play);
					return;
				}

				// Fresh start, only when no zoom, no animation and no pause is active.
				if (zoomingDownward == false && wwd.isPlayingAnimations() == false && !myApplicationData.isPaused()) {
					zoomPause = false;
					// Drops animators left from an earlier run so they are not played with the new
					// ones.
					wwd.clearAnimationSet();
					if (positions != null && positions.size() > 0) {
						// Checked first so none of the Double.valueOf calls below can throw.
						if (!fieldsValid()) {
							return;
						}
						double[] ranges = new double[positions.size()];
						double ralt = Double.valueOf(txtAltitude.getText().toString());
						double altitude = ralt;
						String tmp = txtPitch.getText().toString();
						double pitch = Double.valueOf(tmp);

						tmp = txtHeading.getText().toString();
						double heading = Double.valueOf(tmp);
						tmp = txtRate.getText().toString();
						double rate = Double.valueOf(tmp);
						tmp = txtHdgRate.getText().toString();
						double hdgrate = Double.valueOf(tmp);
						tmp = txtTiltRate.getText().toString();
						double tiltrate = Double.valueOf(tmp);

						for (int i = 0; i < positions.size(); i++) {
							ralt = wwd.getModel().getGlobe().getElevation(positions.get(i));
							if (ralt < 0) {
								Math.abs(ralt);
							}
							// every range uses the altitude entered by the user
							ranges[i] = altitude;
						}

						// Each range equals the altitude field, so with 2000 typed every leg keeps
						// range 2000 unless track elevations are enabled.
						trek(positions, ranges, pitch, heading, rate, hdgrate, tiltrate, 400, animationUseFileElevations);
						btnPlay.setText(R.string.trackerFragment_pause);
						return;
					}
				}

				// A running animation set is paused through the view, and the shared paused flag
				// makes the next tap resume it.
				if (wwd.isPlayingAnimations() && !myApplicationData.isPaused()) {
					wwd.pauseAnimations();

					myApplicationData.setPaused(true);
					btnPlay.setText(R.string.trackerFragment_play);

				} else if (myApplicationData.isPaused()){
					// Resumes the set paused above and clears the paused flag so the following tap
					// can pause again.
					wwd.resumeAnimations();
					myApplicationData.setPaused(false);
					btnPlay.setText(R.string.trackerFragment_pause);
				} else if (zoomingDownward && positions != null && positions.size() > 0) {
					if (!fieldsValid()) {
						return;
					}
					btnPlay.setText(R.string.trackerFragment_pause);

					double[] ranges = new double[positions.size()];
					double ralt = Double.valueOf(txtAltitude.getText().toString());
					double altitude = ralt;
					String tmp = txtPitch.getText().toString();
					double pitch = Double.valueOf(tmp);

					tmp = txtHeading.getText().toString();
					double heading = Double.valueOf(tmp);
					tmp = txtRate.getText().toString();
					double rate = Double.valueOf(tmp);
					tmp = txtHdgRate.getText().toString();
					double hdgrate = Double.valueOf(tmp);
					tmp = txtTiltRate.getText().toString();
					double tiltrate = Double.valueOf(tmp);

					for (int i = 0; i < positions.size(); i++) {
						ralt = wwd.getModel().getGlobe().getElevation(positions.get(i));
						if (ralt < 0) {
							Math.abs(ralt);
						}
						ranges[i] = altitude;
					}

					trek(positions, ranges, pitch, heading, rate, hdgrate, tiltrate, 400, animationUseFileElevations);

				} else {
				
					// Reached, for example, when no track is loaded. It sets paused, so the next
					// tap takes the resume branch and clears it, and the tap after that can start
					// a fresh run.
					myApplicationData.setPaused(true);
					btnPlay.setText(R.string.trackerFragment_play);

				}
			}
		});


		// Resets every shared flag, clears the animation set and quits the looper; a zoom loop
		// sees isStopped and returns on its next step.
		this.btnStop = (Button) v.findViewById(R.id.track_dialog_stop_trek_button);
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				myApplicationData.setStopped(true);
				myApplicationData.setPaused(false);
				zoomingDownward = false;
				zoomPause = false;
				zoomPausedPosition = 0;
				btnPlay.setText(R.string.trackerFragment_play);
				if (wwd.isPlayingAnimations()) {
					wwd.pauseAnimations();

				}

				wwd.clearAnimationSet();
				if (animLooper != null) {
					animLooper.quit();
				}
			}
		});

		// Shows or hides the extra settings layout and swaps the button label to match.
		this.btnAdvancedMode = (Button) v.findViewById(R.id.track_dialog_advanced);
		btnAdvancedMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				RelativeLayout l = (RelativeLayout) getView().findViewById(R.id.layout2);
				if (l != null) {
					if (l.isShown()) {
						l.setVisibility(View.GONE);
						btnAdvancedMode.setText(getString(R.string.trackerDialog_advanced));
					} else {
						l.setVisibility(View.VISIBLE);
						btnAdvancedMode.setText(getString(R.string.trackerDialog_simple));
					}
				}
			}
		});

		// Gives the label the right state when the view is rebuilt while a trek is stopped, paused
		// or playing.
		if (myApplicationData.isStopped()) {
			btnPlay.setText(R.string.trackerFragment_play);
		} else if (myApplicationData.isPaused()) {
			btnPlay.setText(R.string.trackerFragment_play);
		} else {
			btnPlay.setText(R.string.trackerFragment_pause);
		}


		this.txtAltitude = (EditText) v.findViewById(R.id.track_dialog_altitude);
		// Every time the view is built, the text fields are reset to the defaults in the string
		// resources.
		txtAltitude.setText(getResources().getString(R.string.trackerFragment_alt_value));

		
		this.txtRate = (EditText) v.findViewById(R.id.track_dialog_rate);

		txtRate.setText(getResources().getString(R.string.trackerFragment_rate_value));
		
		
		this.txtHdgRate = (EditText) v.findViewById(R.id.track_dialog_heading_rate);

		txtHdgRate.setText(getResources().getString(R.string.trackerFragment_heading_rate_value));
		
		this.txtTiltRate = (EditText) v.findViewById(R.id.track_dialog_tilt_rate);

		txtTiltRate.setText(getResources().getString(R.string.trackerFragment_tilt_rate_value));


		this.txtPitch = (EditText) v.findViewById(R.id.track_dialog_pitch);

		txtPitch.setText(getResources().getString(R.string.trackerFragment_pitch_value));

		
		this.txtHeading = (EditText) v.findViewById(R.id.track_dialog_heading);

		txtHeading.setText(getResources().getString(R.string.trackerFragment_heading_value));

		this.chkZoomDown = (CheckBox) v.findViewById(R.id.chkZoomDown);
		// Zoom-down is switched on each time the view is built, whatever its earlier state.
		chkZoomDown.setChecked(true);
		this.zoomDown = true;
		chkZoomDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				zoomDown = chkZoomDown.isChecked();

			}
		});

		
		this.chkForwardHeading = (CheckBox) v.findViewById(R.id.chkForwardHeading);
		chkForwardHeading.setChecked(forwardHeading);
		chkForwardHeading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Turning forward heading on also turns file heading off, since the per-point
				// heading is applied after the computed one in run and would replace it.
				forwardHeading = chkForwardHeading.isChecked();
				if (forwardHeading) {
					chkTrackHeadings.setChecked(false);
					fileHeading = false;
				}
			}
		});

		// Filled before the listener is attached below.
		initTrackSpinner();
		trackspinner.setOnItemSelectedListener(new CustomTrackOnItemSelectedListener());
		
		chkTrackElevations = (CheckBox) v.findViewById(R.id.chkTrackElevations);
		chkTrackElevations.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				animationUseFileElevations = chkTrackElevations.isChecked();
			}
		});

		// setChecked does not fire an OnClickListener, so setting the saved state here does not
		// change the field.
		chkTrackElevations.setChecked(animationUseFileElevations);		
		
		this.chkTrackTilt = (CheckBox) v.findViewById(R.id.chkTrackTilt);
		chkTrackTilt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fileTilt = chkTrackTilt.isChecked();
			}
		});
		
		chkTrackTilt.setChecked(fileTilt);
		
		this.chkTrackRate = (CheckBox) v.findViewById(R.id.chkTrackRate);
		chkTrackRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				fileForwardRate = chkTrackRate.isChecked();
			}
		});
		
		this.chkTrackRate.setChecked(fileForwardRate);
		
		this.chkTrackHeadings = (CheckBox) v.findViewById(R.id.chkTrackHeading);
		chkTrackHeadings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fileHeading = chkTrackHeadings.isChecked();
			}
		});
		
		this.chkTrackHeadings.setChecked(fileHeading);
		
		this.chkTrackHdgRate = (CheckBox) v.findViewById(R.id.chkTrackHeadingRate);
		chkTrackHdgRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				fileHdgRate = chkTrackHdgRate.isChecked();
			}
		});
		
		this.chkTrackHdgRate.setChecked(fileHdgRate);
		
		
		this.chkTrackTiltRate = (CheckBox) v.findViewById(R.id.chkTrackTiltRate);
		chkTrackTiltRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				fileTiltRate = chkTrackTiltRate.isChecked();
			}
		});
		
		this.chkTrackTiltRate.setChecked(fileTiltRate);
		
		
		return v;
	}
	
	/**
	 * Shows the keys of the TrekState lines map in Collator order, which follows the rules of the
	 * current locale.
	 */
	void initTrackSpinner() {

		// get the track names from the lines map
		fileList.clear();
		Iterator it = myApplicationData.lines.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			fileList.add(key);
		}

		//sort alphabetically 
		Collections.sort(fileList, Collator.getInstance());

		// put the keys into the spinner
		ArrayAdapter<String> mDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fileList);
		mDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		trackspinner.setAdapter(mDataAdapter);
	}

	/**
	 * Copies the settings into a TaskAnimate, runs it on a new thread and dismisses the parent
	 * dialog, so the call returns at once.
	 */
	public void trek(ArrayList<Position> positions, double[] ranges, double pitch, double heading, double velocityAsRate, double hdgrate, double tiltrate, double altitude, boolean elevations) {

		TaskAnimate myTask = new TaskAnimate();

		myTask.callback(this);
		myTask.setPositions(positions);
		myTask.setPitch(pitch);
		myTask.setHeading(heading);
		myTask.setAltitude(altitude);
		myTask.setRate(velocityAsRate);
		myTask.setHdgRate(hdgrate);
		myTask.setTiltRate(tiltrate);

		myTask.enableElevations(elevations);

		if (ranges != null) {
			myTask.setRanges(ranges);
		}

		(new Thread(myTask)).start();

		if (parent !=null)
			parent.dismiss();

	}


	/**
	 * Holds one run's settings; the defaults only apply to setters that are not called, and trek
	 * calls all of them.
	 */
	class TaskAnimate implements Runnable {

		TrackerGPXFragment parent;

		double pitch;
		double heading;

		double[] ranges;
		double rate = 6000;
		double altitude = 400;
		double hdgrate = 5;
		double tiltrate = 5;
		ArrayList<Position> positions;

		int delay = 200;

		boolean useElevations = false;

		void callback(TrackerGPXFragment in) {
			parent = in;

		}

		void setRanges(double[] r) {
			ranges = r;
		}

		void setPitch(double p) {
			pitch = p;
		}

		void setHeading(double h) {
			heading = h;
		}

		void setAltitude(double a) {
			altitude = a;
		}

		void setRate(double r) {
			rate = r;
		}

		void setHdgRate(double r) {
			hdgrate = r;
		}

		void setTiltRate(double r) {
			tiltrate = r;
		}

		void setPositions(ArrayList<Position> in) {
			positions = in;
		}

		void enableElevations(boolean input) {
			useElevations = input;
		}

		@Override
		public void run() {


			// Animators need a Looper on the thread that starts them. The listener created below
			// takes this looper, and Looper.loop at the end keeps the thread alive while the set
			// plays.
			Looper.prepare();
			// Published so Stop can quit this thread's loop.
			animLooper = Looper.myLooper();
			BasicView view = (BasicView) wwd.getView();
			Position currentPosition = null;

			wwd.configAnimationSet();

			boolean paused = false;

			// Builds a 100-step path from a fixed position to the first track point, using
			// fractions 0.01 to 1.0, with the range falling from 5,500,000 m to ranges[0].
			if (zoomDown) {
				int starti = 0;
				zoomingDownward = true;
				wwd.getModel().getGlobe();
				PositionEvaluator eval = new PositionEvaluator();
				Position startPosition = new Position(Angle.fromDegrees(43), Angle.fromDegrees(-116), 0);
				Position endPosition = positions.get(0);

				double start = 5500 * 1000;// meters
				double end = this.ranges[0];
				// For ranges[0] = 400 the step is (5,500,000 - 400) / 100 = 54,996, so the first
				// range is 5,445,004 and the hundredth is 400.
				double iterator = (start - end) / 100;
				double[] ranges = new double[100];
				int rangesIndex = 0;
				ArrayList<Position> mpath = new ArrayList<Position>();
				float step = 1.0f;

				for (int i = 0; i < 100; i++) {
					Position pos = eval.evaluate((step / 100), startPosition, endPosition);
					start -= iterator;
					ranges[rangesIndex++] = start;
					mpath.add(pos);
					step += 1.0;
				}
				// Resumes a paused zoom from the step it reached.
				if (zoomPausedPosition > 0) {
					starti = zoomPausedPosition;
				}
				// At 40 ms a step, a full zoom takes about 4 seconds.
				for (int i = starti; i < mpath.size(); i++) {

					// Returning here skips the track animation and the Looper loop, so the thread
					// ends.
					if (myApplicationData.isStopped()) {
						return;
					}
					// Records the step and sets paused, which skips the track animation. The next
					// Play fails the zoomingDownward test, takes the fresh-start branch and starts
					// a new thread at this step.
					if (zoomPause == true) {
						zoomPausedPosition = i;
						zoomPause = false;
						zoomingDownward = false;
						paused = true;
						break;
					}

					SystemClock.sleep(40);
					Position pos = mpath.get(i);
					double elev = ranges[i];
					view.setLookAtPosition(pos);
					view.setRange(elev);

				}

			}

			// Only a finished or skipped zoom leads to the track animation.
			if (paused == false) {
				zoomingDownward = false;
				zoomPausedPosition = 0;

				// Turns the speed field, read as km per hour, into milliseconds per metre:
				// 3,600,000 / (rate × 1000). With 6000 that is 0.6 ms per metre, so a 1000 m leg
				// lasts 600 ms.
				rate = rate * 1000;
				double ratetime = 1000 * 60 * 60;
				rate = ratetime / rate;

				ArrayList<Animator> listposAnims = new ArrayList<Animator>();
				ArrayList<Animator> listheadingAnims = new ArrayList<Animator>();
				ArrayList<Animator> listelevAnims = new ArrayList<Animator>();
				ArrayList<Animator> listtiltAnims = new ArrayList<Animator>();

				Position lastPosition = null;

				// The first point only sets lastPosition, so n points give n - 1 entries in each
				// list.
				for (int i = 0; i < positions.size(); i++) {

					currentPosition = positions.get(i);

					view.autopilot(currentPosition);

					if (lastPosition != null) {
						
						// follow the direction of travel when forward heading is on
						if (forwardHeading) {
							// The computed azimuth replaces the heading field, so it also carries
							// into later legs that have no file heading.
							Angle angle = computeHeading(lastPosition, currentPosition);							
							heading = angle.degrees;
						}
						
						Animator animheading = view.moveToAnimatorHeading(Angle.fromDegrees(heading), Angle.fromDegrees(heading));
						Animator animpos = view.moveToAnimatorPosition(lastPosition, currentPosition);

						// A heading of -1 on a track point means it has none, and the fixed
						// heading is used.
						if (fileHeading) {
							if (currentPosition.heading != -1) {
								animheading = view.moveToAnimatorHeading(Angle.fromDegrees(lastPosition.heading),
										Angle.fromDegrees(currentPosition.heading));
							} else {
								animheading = view.moveToAnimatorHeading(Angle.fromDegrees(heading),Angle.fromDegrees(heading));
							}
						}

						Animator animelev = null;

						// Either the altitude stored on each track point, or a constant range from
						// ranges[0] for every leg.
						if (animationUseFileElevations) {
							animelev = view.moveToAnimatorRange(lastPosition.altitude, currentPosition.altitude);
						} else {
							animelev = view.moveToAnimatorRange(ranges[0], ranges[0]);
						}

						Animator animtilt;
						if (fileTilt) {
							// Only a positive tilt counts as a file tilt.
							if (currentPosition.tilt > 0) {
								animtilt = view.moveToAnimatorTilt(Angle.fromDegrees(lastPosition.tilt), Angle.fromDegrees(currentPosition.tilt));
							} else {
								animtilt = view.moveToAnimatorTilt(Angle.fromDegrees(pitch), Angle.fromDegrees(pitch));
							}
						} else {
							animtilt = view.moveToAnimatorTilt(Angle.fromDegrees(pitch), Angle.fromDegrees(pitch));
						}

						// A point's own rate uses the same km-per-hour conversion; at 3600 a 500 m
						// leg gets 3,600,000 / 3,600,000 × 500 = 500 ms.
						if (fileForwardRate) {

							if (lastPosition.rate != -1) {
								double distance = computeDistance(lastPosition, currentPosition);

								ratetime = 1000 * 60 * 60;

								rate = ratetime / (lastPosition.rate * 1000);
								long dur = (long) (distance * rate);

								animpos.setDuration(dur);
							} else {
								animpos.setDuration((long) (computeDistance(lastPosition, currentPosition) * rate));
							}
						} else {
							animpos.setDuration((long) (computeDistance(lastPosition, currentPosition) * rate));
						}

						// Heading duration is the change in degrees times 1000 / rate, a rate in
						// degrees per second: 90 to 120 at rate 5 takes 30 × 200 = 6000 ms. With
						// no change the duration comes out below 1, so the turn lasts as long as
						// the move.
						if (fileHdgRate) {
							if (lastPosition.hdgrate != -1) {
								double hdgratetime = 1000;
								double heading1 = lastPosition.heading;
								double heading2 = currentPosition.heading;
								double angle = Math.abs(heading1 - heading2);
								long dur = (long) (angle * (hdgratetime / lastPosition.hdgrate));
								if (dur < 1) {
									animheading.setDuration(animpos.getDuration());
								} else {
									animheading.setDuration(dur);
								}
							} else {
								double hdgratetime = 1000;
								double heading1 = lastPosition.heading;
								double heading2 = currentPosition.heading;
								double angle = Math.abs(heading1 - heading2);
								long dur = (long) (angle * (hdgratetime / hdgrate));
								if (dur < 1) {
									animheading.setDuration(animpos.getDuration());
								} else {
									animheading.setDuration(dur);
								}
							}
						} else {
							double hdgratetime = 1000;
							double heading1 = lastPosition.heading;
							double heading2 = currentPosition.heading;
							double angle = Math.abs(heading1 - heading2);
							long dur = (long) (angle * (hdgratetime / hdgrate));
							if (dur < 1) {
								animheading.setDuration(animpos.getDuration());
							} else {
								animheading.setDuration(dur);
							}
						}
						// Tilt uses the same degrees-per-second rule as heading, with the same
						// fallback to the move's duration.
						if (fileTiltRate) {
							if (lastPosition.tiltrate != -1) {
								double tiltratetime = 1000;
								double tilt1 = lastPosition.tilt;
								double tilt2 = currentPosition.tilt;
								double angle = Math.abs(tilt1 - tilt2);
								long dur = (long) (angle * (tiltratetime / lastPosition.tiltrate));
								if (dur < 1) {
									animtilt.setDuration(animpos.getDuration());
								} else {
									animtilt.setDuration(dur);
								}
							} else {
								double tiltratetime = 1000;
								double tilt1 = lastPosition.tilt;
								double tilt2 = currentPosition.tilt;
								double angle = Math.abs(tilt1 - tilt2);
								long dur = (long) (angle * (tiltratetime / tiltrate));
								if (dur < 1) {
									animtilt.setDuration(animpos.getDuration());
								} else {
									animtilt.setDuration(dur);
								}
							}
						} else {
							double tiltratetime = 1000;
							double tilt1 = lastPosition.tilt;
							double tilt2 = currentPosition.tilt;
							double angle = Math.abs(tilt1 - tilt2);
							long dur = (long) (angle * (tiltratetime / tiltrate));
							if (dur < 1) {
								animtilt.setDuration(animpos.getDuration());
							} else {
								animtilt.setDuration(dur);
							}
						}

						// Range changes always last as long as the move for that leg.
						animelev.setDuration(animpos.getDuration());

						listposAnims.add(animpos);
						listheadingAnims.add(animheading);
						listelevAnims.add(animelev);
						listtiltAnims.add(animtilt);
					}

					lastPosition = currentPosition;

				}

				// The last leg's tilt animator marks the end of the whole set; its listener takes
				// this thread's looper when created.
				if (listtiltAnims.size() > 0) {
					int lastAnim = listtiltAnims.size() - 1;
					MyAnimatorListener ml = new MyAnimatorListener();
					listtiltAnims.get(lastAnim).addListener(ml);

				}

				// The four lists are index-aligned, with entry k of each describing the same leg.
				wwd.addAnimations(listposAnims, listheadingAnims, listelevAnims, listtiltAnims);

				wwd.startAnimationSet();

				// Blocks until the end listener or Stop quits this looper.
				Looper.loop();
			}
		}
	}

	/**
	 * Double.valueOf throws NumberFormatException for empty or non-numeric text, which makes this
	 * return false without any message.
	 */
	private boolean fieldsValid() {
		try {
			Double.valueOf(txtAltitude.getText().toString());
			Double.valueOf(txtPitch.getText().toString());
			Double.valueOf(txtHeading.getText().toString());
			Double.valueOf(txtRate.getText().toString());
			Double.valueOf(txtHdgRate.getText().toString());
			Double.valueOf(txtTiltRate.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Length in metres of the two-point path along the terrain of the current globe, used for the
	 * move durations.
	 */
	double computeDistance(Position start, Position end) {

		ArrayList<Position> list = new ArrayList<Position>();
		list.add(start);
		list.add(end);
		LengthMeasurer lm = new LengthMeasurer(list);
		lm.setFollowTerrain(true);
		return lm.getLength(wwd.getModel().getGlobe());

	}

	/**
	 * Drops altitude and returns the great-circle azimuth from start to end, measured clockwise
	 * from north, so a point due east gives 90 degrees.
	 */
	Angle computeHeading(Position start, Position end) {
		LatLon startpos = LatLon.fromDegrees(start.getLatitude().getDegrees(), start.getLongitude().getDegrees());
		LatLon endpos = LatLon.fromDegrees(end.getLatitude().getDegrees(), end.getLongitude().getDegrees());
		return LatLon.greatCircleAzimuth(startpos, endpos);

	}

	/**
	 * Loads the positions of the track chosen in the spinner.
	 */

	public class CustomTrackOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Skips only the event caused by loadPositions' own setSelection, then clears the flag.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			if (inhibitSpinner == false) {
				loadPositions(pos, (String) parent.getItemAtPosition(pos));
			}
			inhibitSpinner = false;

		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	}

	/**
	 * Looks up the track's positions by name, then selects that name again with the flag set so
	 * the event it may raise is ignored.
	 */
	void loadPositions(int pos, String val) {
		int i = fileList.indexOf(val);
		positions = myApplicationData.lines.get(val);
		inhibitSpinner = true;
		trackspinner.setSelection(i);

	}

	Button btnPlay;

	Button btnStop;
	Button btnAdvancedMode;
	/**
	 * Null until a track is chosen; Play checks it for null and empty before starting.
	 */
	ArrayList<Position> positions;
	TrekState myApplicationData;

	protected WorldWindowGLSurfaceView wwd;

	/**
	 * Puts the shared state back to stopped; the work runs on the UI thread because it changes the
	 * Play button label.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			msg.getData().getString("message");
			mactivity.runOnUiThread(new Runnable() {
				public void run() {
					
					myApplicationData.setStopped(true);
					myApplicationData.setPaused(false);
					zoomingDownward = false;
					zoomPause = false;
					zoomPausedPosition = 0;
					btnPlay.setText(R.string.trackerFragment_play);

				}
			});
		}
	};

	/**
	 * Created on the animation thread, so the looper it takes is that thread's.
	 */
	public class MyAnimatorListener implements Animator.AnimatorListener {

		final Looper looper = Looper.myLooper();

		@Override
		public void onAnimationStart(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// Sends the reset to the UI thread through the handler, then quits the looper so
			// Looper.loop returns and the animation thread ends.
			final Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", "test");
			msgObj.setData(b);
			mactivity.runOnUiThread(new Runnable() {
				public void run() {
					handler.handleMessage(msgObj);
				}
			});
			looper.quit();

		}

		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

	}

	/**
	 * Kept for runOnUiThread calls made from the animation thread.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mactivity = getActivity();
	}
	
	
}
