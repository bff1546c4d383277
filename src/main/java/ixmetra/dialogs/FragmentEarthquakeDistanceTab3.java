/*
 * Shows and edits the earthquake feed filter (time window and minimum magnitude) in a dialog tab,
 * and shows the status of the last request. Two spinners backed by fixed entry lists write the
 * chosen feed URL, title and magnitude into fields. The update button copies these into static
 * fields on EarthquakeCloudService and asks the parent dialog's earthquakeCloudInterface to send a
 * request. setDialogFragment must be called before onCreateView, because view creation reads the
 * parent's last update time and starts a two-second timer that copies its downloadTime into the
 * view. Results arrive through updateLastUpdateText, updateLastRequestStatus and setResultsStatus,
 * which cache their values so setUserVisibleHint can redraw them.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ixmetra.services.EarthquakeCloudService;

public class FragmentEarthquakeDistanceTab3 extends Fragment {
    /**
     * Set in onAttach from the context the fragment is attached to; the cast fails if that context
     * is not an Activity.
     */
    Activity activity = null;
    Spinner timespinner;
    Spinner magspinner;
    FindEarthquakeDistanceDialog parent;
    /**
     * When true, the next selection event from either spinner is ignored instead of changing the
     * filter, and that event clears the flag again.
     */
    boolean inhibitSpinner = false;
    /**
     * Created in startupdates and cancelled in onDestroyView; a cancelled Timer cannot take new
     * tasks, so it is set to null there and the next view creation builds a fresh one.
     */
    Timer updater;
    TimerTask tt;
    TextView txtLastUpdate;
    TextView txtNextUpdate;
    TextView txtCurrentFilterValues;
    TextView txtLastEarthquakeRequestStatus;
    TextView txtLastEarthquakeRequestResults;
    Button update_button;
    /**
     * These defaults match the first entry of each list (the last-hour feed and 0.5) until
     * getSettings loads the stored filter.
     */
    String url = "all_hour.geojson";
    String timeframe;
    double eqMag=0.5;
    /**
     * Counts from the last request, cached so setUserVisibleHint can show them again as "total,
     * filtered", for example "120, 15".
     */
    int eqTotal, eqFiltered;
    int lastRequestStatusColor;
    /**
     * Cached by updateLastUpdateText; while still null, setUserVisibleHint leaves the last-update
     * text alone.
     */
    Date lastRequestUpdate = null;
    public String lastRequestStatus = null;

    /**
     * Spinner item that pairs a display title with a feed file name; toString supplies the text
     * the ArrayAdapter shows.
     */
    public class TimeFrameEntry {
        private final String title;
        private final String url;

        public TimeFrameEntry(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public String toString() {
            return title;
        }
    }
    /**
     * Spinner item that pairs a display title with the minimum magnitude it selects.
     */
    public class MagnitudeEntry {
        private final String title;
        private final double mag;

        public MagnitudeEntry(String title, double mag) {
            this.title = title;
            this.mag = mag;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * These feed names must equal the strings stored in EarthquakeCloudService.eqTimeFrame exactly,
     * because getSettings finds the title with equals.
     */
    private final List<TimeFrameEntry> TIMEFRAME_LIST;
    {
        List<TimeFrameEntry> list = new ArrayList<TimeFrameEntry>();
        list.add(new TimeFrameEntry("Last Hour", "all_hour.geojson"));
        list.add(new TimeFrameEntry("Last Day", "all_day.geojson"));
        list.add(new TimeFrameEntry("Last Week", "all_week.geojson"));
        list.add(new TimeFrameEntry("Last Month", "all_month.geojson"));
        list.add(new TimeFrameEntry("Significant Earthquakes", "significant_month.geojson"));
        TIMEFRAME_LIST = Collections.unmodifiableList(list);
    }
    /**
     * Magnitudes step by 0.5 from 0.5 to 7.0, and each is exactly representable as a double, which
     * lets getSettings match them with ==.
     */
    private final List<MagnitudeEntry> MAGNITUDE_LIST;
    {
        List<MagnitudeEntry> list = new ArrayList<MagnitudeEntry>();
        list.add(new MagnitudeEntry("0.5 Richter",0.5));
        list.add(new MagnitudeEntry("1.0 Richter",1.0));
        list.add(new MagnitudeEntry("1.5 Richter",1.5));
        list.add(new MagnitudeEntry("2.0 Richter",2.0));
        list.add(new MagnitudeEntry("2.5 Richter",2.5));
        list.add(new MagnitudeEntry("3.0 Richter",3.0));
        list.add(new MagnitudeEntry("3.5 Richter",3.5));
        list.add(new MagnitudeEntry("4.0 Richter",4.0));
        list.add(new MagnitudeEntry("4.5 Richter",4.5));
        list.add(new MagnitudeEntry("5.0 Richter",5.0));
        list.add(new MagnitudeEntry("5.5 Richter",5.5));
        list.add(new MagnitudeEntry("6.0 Richter",6.0));
        list.add(new MagnitudeEntry("6.5 Richter",6.5));
        list.add(new MagnitudeEntry("7.0 Richter",7.0));
        MAGNITUDE_LIST = Collections.unmodifiableList(list);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before getSettings runs, because it writes to both spinners and to
        // the filter text.
        View v = inflater.inflate(R.layout.fragmentearthquakedistancetab3, container, false);

        txtCurrentFilterValues = (TextView)v.findViewById(R.id.current_filter_values_textview);
        txtLastEarthquakeRequestStatus = (TextView)v.findViewById(R.id.last_update_status_textview);
        txtLastEarthquakeRequestResults = (TextView)v.findViewById(R.id.found_earthquakes_results_textview);

        // Timeframe spinner
        timespinner = (Spinner) v.findViewById(R.id.time_spinner);
        timespinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        // Spinner adapter
        ArrayAdapter timearrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, TIMEFRAME_LIST);
        timearrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timespinner.setAdapter(timearrayAdapter);

        // Magnitude spinner
        magspinner = (Spinner) v.findViewById(R.id.magnitude_spinner);
        magspinner.setOnItemSelectedListener(new CustomOnItemSelectedListener2());
        // Spinner adapter
        ArrayAdapter magarrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, MAGNITUDE_LIST);
        magarrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        magspinner.setAdapter(magarrayAdapter);

        txtLastUpdate = (TextView) v.findViewById(R.id.last_update_textview);
        txtNextUpdate = (TextView) v.findViewById(R.id.next_update_textview);

        // Update button handler
        update_button  = (Button) v.findViewById(R.id.update_btn);
        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                update();
            }
        });
        // parent must already be set through setDialogFragment; the last update time is shown only
        // if the service interface has recorded one.
        if (parent.earthquakeCloudInterface.lastUpdaterEvent!=null)
            updateLastUpdateText(parent.earthquakeCloudInterface.lastUpdaterEvent);
        getSettings();

        startupdates();

        return v;
    }

    /**
     * Copies the stored filter into the fields. If no entry matches the stored URL, timeframe
     * keeps its previous value, null on first use, so the text reads "null, 0.5". The spinner
     * selections are moved to the matching entries.
     */
    void getSettings(){
        // Get settings
        eqMag = EarthquakeCloudService.eqMin;
        url = EarthquakeCloudService.eqTimeFrame;

        // Linear search by URL; for example, a stored "all_week.geojson" selects index 2 and sets
        // timeframe to "Last Week".
        for (int i=0;i<TIMEFRAME_LIST.size();i++)
            if (TIMEFRAME_LIST.get(i).url.equals(url)){
                timeframe = TIMEFRAME_LIST.get(i).title;
                timespinner.setSelection(i);
                break;
            }
        // Exact double comparison: a stored 2.5 selects index 4, while a value that is not in the
        // list, such as 2.7, leaves the magnitude spinner where it was.
        for (int i=0;i<MAGNITUDE_LIST.size();i++)
            if (MAGNITUDE_LIST.get(i).mag == eqMag){
                magspinner.setSelection(i);
                break;
            }
        txtCurrentFilterValues.setText(timeframe + ", " + eqMag);
    }

    /**
     * Stores the current spinner choices as the service's static filter and marks the parent's
     * status text with a white background. Only after that does it ask the service interface to
     * send a request.
     */
    void update(){
        // Save settings
        EarthquakeCloudService.eqMin = eqMag;
        EarthquakeCloudService.eqTimeFrame = url;
        if (parent!= null) {
            parent.txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab3_string10));
            parent.txtEarthquakeRequestStatus.setBackgroundColor(Color.WHITE);
        }
        parent.earthquakeCloudInterface.sendRequest();
        txtCurrentFilterValues.setText(timeframe + ", " + eqMag);
    }

    public void setDialogFragment(FindEarthquakeDistanceDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (updater != null) {
            updater.cancel();
            updater = null;
        }
    }

    /**
     * Each call schedules a new task on the shared timer, first after two seconds and then every
     * two seconds. The task runs on the timer thread, so it hands the text change to the UI
     * thread, and it skips the change once the fragment has no activity.
     */
    void startupdates(){
        if (updater == null) {
            updater = new Timer();
        }
        tt = new TimerTask() {
            @Override
            public void run() {
                if (getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                txtNextUpdate.setText(parent.earthquakeCloudInterface.downloadTime);
                            }
                        }
                    );

            }
        };
        updater.schedule(tt, 2000L, 2000L);
    }

    /**
     * Caches the date for setUserVisibleHint and shows it as month/day/four-digit year with a
     * 24-hour time; txtLastUpdate must already exist, so onCreateView has to have run.
     */
    public void updateLastUpdateText(Date date){
        lastRequestUpdate = date;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String strDate = format.format(date);
        txtLastUpdate.setText(strDate);
    }

    /**
     * Caches the status text and background color so the tab can repaint them when it becomes
     * visible again.
     */
    public void updateLastRequestStatus(String status, int backgroundColor){
        lastRequestStatus = status;
        txtLastEarthquakeRequestStatus.setText(lastRequestStatus);
        lastRequestStatusColor = backgroundColor;
        txtLastEarthquakeRequestStatus.setBackgroundColor(lastRequestStatusColor);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repaints cached values when the tab becomes visible. Only values already received are
        // drawn, and the results line is skipped while its view does not yet exist.
        if (isVisibleToUser) {
            if (lastRequestUpdate!=null) {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                String strDate = format.format(lastRequestUpdate);
                txtLastUpdate.setText(strDate);
            }
            if (lastRequestStatus!=null){
                txtLastEarthquakeRequestStatus.setText(lastRequestStatus);
                txtLastEarthquakeRequestStatus.setBackgroundColor(lastRequestStatusColor);
            }
            if (txtLastEarthquakeRequestResults != null){
                txtLastEarthquakeRequestResults.setText(eqTotal+", "+eqFiltered);
            }

        }
    }

    /**
     * Caches the counts and shows them at once; the results view must already exist.
     */
    public void setResultsStatus(int eqTotal, int eqFiltered){
        this.eqTotal = eqTotal;
        this.eqFiltered = eqFiltered;
        txtLastEarthquakeRequestResults.setText(eqTotal+", "+eqFiltered);
    }

    /**
     * Timeframe spinner listener: copies the selected entry's URL and title into the fields that
     * update() later saves.
     */
    public class CustomOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {
            if (!inhibitSpinner) {
                url = ((TimeFrameEntry) parent.getItemAtPosition(pos)).url;
                timeframe = ((TimeFrameEntry) parent.getItemAtPosition(pos)).title;
            }
            inhibitSpinner = false;
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Magnitude spinner listener: copies the selected entry's magnitude into eqMag, which update()
     * later saves.
     */
    public class CustomOnItemSelectedListener2 implements android.widget.AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {
            if (!inhibitSpinner) {
                eqMag = ((MagnitudeEntry) parent.getItemAtPosition(pos)).mag;
            }
            inhibitSpinner = false;
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

}
