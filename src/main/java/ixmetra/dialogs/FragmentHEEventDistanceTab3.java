/*
 * Lets the user pick a time window for event feed requests. update() copies the chosen magnitude,
 * period and URL into static fields of HEEventCloudService and then asks the parent dialog's cloud
 * interface to send a request. A Timer copies the parent's downloadTime into a text view every two
 * seconds, always on the UI thread. The last update time, request status and result counts are
 * kept in fields, so setUserVisibleHint can show them again. setDialogFragment must be called
 * before onCreateView, since onCreateView reads parent.heEventCloudInterface.
 */
package ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ixmetra.services.EarthquakeCloudService;
import ixmetra.services.HEEventCloudService;

public class FragmentHEEventDistanceTab3 extends Fragment {

	/**
	 * toString returns the title, so an ArrayAdapter shows the title while mag holds the value
	 * later parsed with Double.valueOf.
	 */
	public class MagnitudeEntry {

        private final String title;
        private final String mag;

        public MagnitudeEntry(String title, String Mag) {
            this.title = title;
            this.mag = Mag;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
	/**
	 * period is a feed file name appended to the feed base to form the request URL. toString
	 * supplies the spinner label.
	 */
	public class TimeFrameEntry {

        private final String title;
        private final String period;

        public TimeFrameEntry(String title, String Period) {
            this.title = title;
            this.period = Period;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
	/**
	 * The list order is the spinner order: getSettings passes the matching index straight to
	 * setSelection.
	 */
	private final List<TimeFrameEntry> TIMEFRAME_LIST = Collections.unmodifiableList(
	    new ArrayList<TimeFrameEntry>() {{
	    	add(new TimeFrameEntry("Last Hour", "2.5_hour.geojson"));
	        add(new TimeFrameEntry("Last Day", "2.5_day.geojson"));
	        add(new TimeFrameEntry("Last Week", "2.5_week.geojson"));
	        add(new TimeFrameEntry("Last Month", "2.5_month.geojson"));
	    }}
	);
	private final List<MagnitudeEntry> MAGNITUDE_LIST = Collections.unmodifiableList(
		    new ArrayList<MagnitudeEntry>() {{
		    	add(new MagnitudeEntry("0.5 Richter", "0.5"));
		    	add(new MagnitudeEntry("1.0 Richter", "1.0"));
		    	add(new MagnitudeEntry("1.5 Richter", "1.5"));
		    	add(new MagnitudeEntry("2.0 Richter", "2.0"));
		    	add(new MagnitudeEntry("2.5 Richter", "2.5"));
		    	add(new MagnitudeEntry("3.0 Richter", "3.0"));
		    	add(new MagnitudeEntry("3.5 Richter", "3.5"));
		    	add(new MagnitudeEntry("4.0 Richter", "4.0"));
		    	add(new MagnitudeEntry("4.5 Richter", "4.5"));
		    	add(new MagnitudeEntry("5.0 Richter", "5.0"));
		    	add(new MagnitudeEntry("5.5 Richter", "5.5"));
		    	add(new MagnitudeEntry("6.0 Richter", "6.0"));
		    	add(new MagnitudeEntry("6.5 Richter", "6.5"));
		    	add(new MagnitudeEntry("7.0 Richter", "7.0"));
		    }}
		);

			FindHEEventDistanceDialog parent;
			
			TextView txtCurrentFilterValues;
			TextView txtLastEarthquakeRequestStatus;
			TextView txtLastUpdate;
			TextView txtNextUpdate;
			TextView txtLastEarthquakeRequestResults;
			
			Timer updater = null;
			Activity activity = null;
			TimerTask tt;
			Spinner magspinner;
			Spinner timespinner;
			Button update_button;
			/**
			 * When true, the next spinner selection event is ignored and the flag is cleared, so
			 * only that one event is skipped.
			 */
			boolean inhibitSpinner = false;
			String timeframe;
			String eqMag = "2.0";
			String period = "_month.geojson";
			/**
			 * This default URL stays in use until a time-spinner selection replaces it with uri
			 * plus the chosen entry's period.
			 */
			String url = EarthquakeCloudService.usgsFeedBase + "all_month.geojson";
			String uri = EarthquakeCloudService.usgsFeedBase;
			Date lastRequestUpdate = null;
			public String lastRequestStatus = null;
			int lastRequestStatusColor ;
			int eqTotal;
			int eqFiltered;
			
			@Override
		    public void onAttach(Context context) {
		        super.onAttach(context);
		        activity = (Activity) context;
		        
		    }
			
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				
				View v = inflater.inflate(R.layout.fragmentheeventdistancetab3,container,false);
				
				txtCurrentFilterValues = (TextView) v.findViewById(R.id.current_filter_values_textview);
				txtLastEarthquakeRequestStatus = (TextView) v.findViewById(R.id.last_update_status_textview);
				txtLastEarthquakeRequestResults = (TextView) v.findViewById(R.id.found_earthquakes_results_textview);
				
				timespinner = (Spinner)v.findViewById(R.id.time_spinner);
				timespinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
				
				ArrayAdapter<TimeFrameEntry> adapterTime = new ArrayAdapter<> (this.getActivity(), 
						android.R.layout.simple_spinner_item,TIMEFRAME_LIST);
				adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timespinner.setAdapter(adapterTime);

				txtLastUpdate = (TextView)v.findViewById(R.id.last_update_textview);
				txtNextUpdate = (TextView)v.findViewById(R.id.next_update_textview);
				
				 update_button = (Button) v.findViewById(R.id.update_btn);
			        update_button.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			               update();
			            }
			        });

			        // Shows the previous update time only if the cloud interface has already
			        // recorded one.
			        if (parent.heEventCloudInterface.lastUpdaterEvent != null) 
					updateLastUpdateText(parent.heEventCloudInterface.lastUpdaterEvent);
					
			        // Runs after the spinner adapter is set, so setSelection has entries to move
			        // to. The Timer starts last, once txtNextUpdate exists.
			        getSettings();
					startupdates();
				return v;
			}
			
			/**
			 * If no entry's period equals eqTimeFrame, timeframe keeps its previous value. Otherwise
			 * the time spinner is moved to the matching entry.
			 */
			void getSettings() {
				// Example: eqMin 2.5 gives eqMag "2.5". eqTimeFrame "2.5_day.geojson" matches the
				// second entry, so the spinner moves to index 1 and the filter text reads "Last
				// Day, 2.5". If nothing matches before timeframe has ever been set, the text
				// begins with "null".
				this.eqMag = String.valueOf(HEEventCloudService.eqMin);
				this.period = HEEventCloudService.eqTimeFrame;
				for (int i = 0; i < TIMEFRAME_LIST.size(); i++) {
					if (TIMEFRAME_LIST.get(i).period.equals(period)) {
						timeframe = TIMEFRAME_LIST.get(i).title;
						timespinner.setSelection(i);
						break;
					}
				}
				txtCurrentFilterValues.setText(timeframe + ", " + eqMag);
			}
			
			void update() {
				
				// The static fields are written before sendRequest, so the request uses these
				// values. eqMag must parse as a double, or Double.valueOf throws
				// NumberFormatException.
				HEEventCloudService.eqMin = Double.valueOf(this.eqMag);
				HEEventCloudService.eqTimeFrame = this.period;
				HEEventCloudService.url = this.url;
				if (parent != null) {
					parent.txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab3_string10));
					parent.txtEarthquakeRequestStatus.setBackgroundColor(Color.WHITE);
				}
				parent.heEventCloudInterface.sendRequest();
				txtCurrentFilterValues.setText(timeframe + ", " + eqMag);
			}
			
			public void setDialogFragment(FindHEEventDistanceDialog parentDialog) {this.parent = parentDialog;};

			/**
			 * Reuses an existing Timer but schedules a new task on every call. The task first runs
			 * after 2000 ms and then every 2000 ms on the Timer's thread. It skips the update when
			 * getActivity is null and otherwise hands the UI change to runOnUiThread.
			 */
			void startupdates() {
				if (updater == null) {
					updater = new Timer();
				}
				
				tt = new TimerTask() {

					@Override
					public void run() {
						Activity current = getActivity();
						if (current != null) {
							current.runOnUiThread(new Runnable() {
								public void run() {
										txtNextUpdate.setText(parent.heEventCloudInterface.downloadTime);
								}
							});
						}
					}
		            
				};
				updater.schedule(tt,2000,2000);
			}

			@Override
			public void onDestroyView() {
				// A cancelled Timer cannot schedule new tasks, so it is set to null and the next
				// startupdates creates a new one.
				if (updater != null) {
					updater.cancel();
					updater = null;
				}
				super.onDestroyView();
			}
		 
			public void updateLastUpdateText(Date dateLastUpdate) {
				lastRequestUpdate = dateLastUpdate;
				// Month/day/year with 24-hour time. The date is also saved in lastRequestUpdate so
				// setUserVisibleHint can show it again.
				DateFormat date1  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String reportDate = date1.format(dateLastUpdate);
				txtLastUpdate.setText(reportDate);
			}
			

			/**
			 * Saves the status and colour so they can be shown again when the tab becomes visible.
			 */
			public void updateLastRequestStatus(String status, int color) {

				lastRequestStatus = status;
				txtLastEarthquakeRequestStatus.setText(lastRequestStatus);
				lastRequestStatusColor = color;
				txtLastEarthquakeRequestStatus.setBackgroundColor(lastRequestStatusColor);
			}
			

			public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

				  /**
				   * Example: choosing "Last Day" sets period to "2.5_day.geojson" and url to uri +
				   * "2.5_day.geojson". These values are used only when update() next runs.
				   */
				  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				     if (inhibitSpinner == false) {
				    	 TimeFrameEntry entry = (TimeFrameEntry) parent.getItemAtPosition(pos);
				    	 period = entry.period;
				    	 url = uri + entry.period;
				    	 timeframe = ((TimeFrameEntry) parent.getItemAtPosition(pos)).title;
				     }
				     inhibitSpinner = false;
				  }

				  public void onNothingSelected(AdapterView<?> parent) {
				    // Do nothing.
				  }

				}
			public class CustomOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {

				  /**
				   * Stores the entry's mag string, which update() later parses with
				   * Double.valueOf. The inhibit flag works the same way as in the time listener.
				   */
				  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				     if (inhibitSpinner == false) {
				    	 MagnitudeEntry entry =  (MagnitudeEntry) parent.getItemAtPosition(pos);
				    	 eqMag = entry.mag;
				     }
				     inhibitSpinner = false;
				  }

				  public void onNothingSelected(AdapterView<?> parent) {
				    // Do nothing.
				  }

				}
			
			@Override
			public void setUserVisibleHint(boolean isVisibleToUser) {
				super.setUserVisibleHint(isVisibleToUser);
				if (isVisibleToUser) {
					if (this.lastRequestUpdate != null) {
					DateFormat date1  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					String reportDate = date1.format(this.lastRequestUpdate);
					txtLastUpdate.setText(reportDate);
					}
					if (this.lastRequestStatus != null) {
						txtLastEarthquakeRequestStatus.setText(lastRequestStatus);
						txtLastEarthquakeRequestStatus.setBackgroundColor(lastRequestStatusColor);
					}
					if (this.txtLastEarthquakeRequestResults != null) {
						txtLastEarthquakeRequestResults.setText(this.eqTotal + ", " + this.eqFiltered);
					}
				}
			}
			
			/**
			 * Example: total 120 and filtered 35 show as "120, 35". The values are also kept so
			 * setUserVisibleHint can show them again.
			 */
			public void setResultsStatus(int total, int filtered) {
				this.eqTotal = total;
				this.eqFiltered = filtered;
				txtLastEarthquakeRequestResults.setText(total + ", " + filtered);
			}
		
		}
