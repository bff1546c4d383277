package ixmetra.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.dialogs.SlidingTabLayout;
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;

import ixmetra.MyApplicationEarth;
import ixmetra.controllers.locationController;
import ixmetra.services.EarthquakeCloudService;
import ixmetra.services.GpsCloudService;
import ixmetra.views.WorldWindowFragment;

public class FindEarthquakeDistanceDialog extends DialogFragment {
	
	public static FindEarthquakeDistanceDialog findEarthquakeDistanceDialog;
	
	//Attributi globali. 
	CheckBox chkEnableLayer;
	private ViewPager viewPager;
	SectionsPagerAdapter sectionsPagerAdapter;
	public FragmentEarthquakeDistanceTab1 ft1;
	public FragmentEarthquakeDistanceTab2 ft2;
	public FragmentEarthquakeDistanceTab3 ft3;
	int Numboftabs =3;
	SlidingTabLayout tabs;
	
	
	//Variabili globali relative al layer che rappresenta i terremoti + oggetti di classe che interrogano il server che mi fornisce i dati circa i terremoti.
	EarthquakeCloudService earthquakeCloudInterface;
	RenderableLayer earthquakeLocationsLayer;
	
	//Handler necessario per portare informazioni sull'interfaccia grafica una volta terminato il thread in background che restituisce la posizione GPS del dispositivo al richiedente.
	Handler gpsHandler= new Handler();
	GpsCloudService gpsData;
	
	ResponseReceiver receiver;
	public TextView txtGpsStatus; //riferimenti a textview che stanno nella partie alta del dialog e mi danno informazioni relative al GPS ed alle richieste di sincronizzazione posizione al cloud Server.
	public TextView txtEarthquakeRequestStatus;
	public Handler mHandler;


    GoToMapPositionListener mCallback; //variabile necessaria per far interagire il fragment earthquakedistancetab1 con il fragment container (Main activity)
	
	/** WorldWindow reference from caller. */
	protected WorldWindowGLSurfaceView wwd;
	
	/** Create a new instance of FindEarthquakeDistanceDialog holding the given references. */
	
	public static FindEarthquakeDistanceDialog newInstance(WorldWindowGLSurfaceView wwd, EarthquakeCloudService earthquakeCloudIntf, GpsCloudService gpsData, RenderableLayer earthquakeLocationsLayer) { 
	
		// The static field always points to the most recently created dialog.
		findEarthquakeDistanceDialog = new FindEarthquakeDistanceDialog();

		Bundle args = new Bundle();
		findEarthquakeDistanceDialog.setArguments(args);
		findEarthquakeDistanceDialog.setReferences(wwd,earthquakeCloudIntf,gpsData,earthquakeLocationsLayer);

		return findEarthquakeDistanceDialog;
	}
	
	void setReferences(WorldWindowGLSurfaceView wwd,EarthquakeCloudService earthquakeCloudIntf,GpsCloudService gpsData,RenderableLayer earthquakeLocationsLayer){
		this.wwd = wwd;
		this.earthquakeCloudInterface=earthquakeCloudIntf;
		this.gpsData=gpsData;
		this.earthquakeLocationsLayer=earthquakeLocationsLayer;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	//L'activity che ospita il dialog deve implementare l'interfaccia, così da poter richiamare
        	//GoToMapPosition(...).
        	mCallback = (GoToMapPositionListener) getActivity();
			
        } catch (ClassCastException e) {
        	throw new ClassCastException(context.toString()
        			+ " must implement OnHeadlineSelectedListener");
        }
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mHandler = new Handler();
		Dialog d = super.onCreateDialog(savedInstanceState);
		// Hide the dialog title
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Make the dialog persists on orientation changes
		setRetainInstance(true);
		return d;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The filter's action is ResponseReceiver.LOCAL_ACTION
		IntentFilter mStatusIntentFilter = new IntentFilter(
				ResponseReceiver.LOCAL_ACTION);
		//ixmetra.dialogs.ALL_DONE ---> parametro costante da matchare.
				
				
			// Instantiates a new ResponseReceiver
		receiver  = new ResponseReceiver();
			// Registers the ResponseReceiver and its intent filters
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
		receiver, mStatusIntentFilter);
		
		
		//Adapter per gestire i fragmenta che rappresentano le tabs presenti nel view pager.
		sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		sectionsPagerAdapter.setDlgRef(this);
				
		View rootView = inflater.inflate(R.layout.dialog_find_earthquake_distance, null);
			
		txtGpsStatus = ((TextView)rootView.findViewById(R.id.gpsstatus_textview));
		txtEarthquakeRequestStatus = ((TextView)rootView.findViewById(R.id.earthquake_request_textview));
		
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			
		//Creazione viewPager  
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(sectionsPagerAdapter);
			
		Button btnClose = ((Button)rootView.findViewById(R.id.find_dialog_close_btn));
		btnClose.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				// The host activity's full-screen mode is restored before closing, since the
				// dialog's window flags do not carry over to it.
				getActivity().getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// GPS updates to gpsData are stopped before dismissing, so the listener gets no
				// further fixes after the dialog closes.
				WorldWindowFragment.lm.removeUpdates(gpsData);
                dismiss();
			}
		     });
 			
		tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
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

		//Serve a me per creare impostare il colore delle linee di separazione tra una cartella e la cartella successiva.
		tabs.setDividerColors(getResources().getColor(R.color.white));
		tabs.setTabsBackgroundColor(getResources().getColor(R.color.color_background));
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.orange));
		
		//Aggancio il riferimento dei tabs con il viewPager.
		tabs.setViewPager(viewPager);	
		
		//CheckBox che mi serve per disabilitare il layer contenente i Terremoti.
		chkEnableLayer = ((CheckBox) rootView.findViewById(R.id.chkEnableEarthquakesLayer));
		// The checkbox shows the layer's state at the moment the view is created. Clicking it
		// writes straight back to the layer.
		chkEnableLayer.setChecked(earthquakeLocationsLayer.isEnabled());
				
		chkEnableLayer.setOnClickListener(new View.OnClickListener() {
		   
					@Override
					public void onClick(View arg0) {			
							earthquakeLocationsLayer.setEnabled(chkEnableLayer.isChecked());							
					}
		 });
				
				
		//Aquilsisisci i riferimenti ai fragment sottostanti.
		if (ft2 == null) {
			ft2= new FragmentEarthquakeDistanceTab2();
			ft2.setDialogFragment(this);
		}
		if (ft1 == null) {
			ft1= new FragmentEarthquakeDistanceTab1();
			ft1.setDialogFragment(this);
		}
			
		//Controllo le posizioni e lo stato del server a cui dovrebbero appartenere.
		updatePositionStatus();
			
		return rootView;
	}
	
	
	public void gotoMapPosition(GpxWayPoint pointToGo,double distance) {
		
		// The waypoint dialog opened from ft2, if any, is closed before the map moves.
		if (ft2.wpd != null)
			ft2.wpd.dismiss();
		
		// Latitude and longitude are passed as 0 and useWaypoint as true, so the map goes to the
		// chosen point at the given distance.
		mCallback.GoToMapPosition(pointToGo, distance,0.0,0.0, true);		
				
		WorldWindowFragment.lm.removeUpdates(gpsData);
        dismiss();
	}
	
	
	/**
	 * Each call starts a new thread, so repeated calls run checks side by side, each writing to
	 * the same status views.
	 */
	public void updatePositionStatus(){
		new Thread(new checkPositionStatus()).start();
	}
	
	
	/**
	 * Runs off the UI thread. It finds a reference position, waits for the earthquake data, then
	 * posts the combined outcome to the status views and to ft3.
	 */
	class checkPositionStatus implements Runnable {
		boolean gpsLocationFound    = false; //flag destinato ad indicare se è stata ottenuta una posizione di riferimento.
		boolean earthquakesLoaded   = false; //flag destinato ad indicare se i dati relativi ai terremoti hanno avuto successo.
		Position pos                = null;
		
 
		@Override
		public void run() {
			
			// gpsHandler is created when the dialog is constructed, so its posts run on that
			// thread's looper. Every UI change from this Runnable goes through it.
			gpsHandler.post(new Runnable() {
				public void run() {
					
					// getResources() throws once the fragment is detached, so each posted block
					// checks isAdded() first.
					if (isAdded())
						txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string12));
				}
			});
			
			//Controllo se l'utente ha scelto di utilizzare la posizione "real time" (tipo 1): in tal caso attendo
			//la posizione GPS al massimo per il tempo minimo di sincronizzazione, altrimenti uso la posizione di riferimento.
			
			if (MyApplicationEarth.gpsController.getReferenceLocationType()==1){
				// Each pass sleeps one second before checking, and a found position is checked
				// before the timeout. With a wait time of 10, the loop can sleep 11 times
				// (iterator 0 through 10), so up to about 11 seconds.
				for (int iterator=0;;iterator++){
					SystemClock.sleep(1000);
					
					if (gpsData.currentHikerPosition!=null) { 
						gpsLocationFound=true;
						pos=gpsData.currentHikerPosition;
						break;
					}
					
					if (iterator>= MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync()){
						gpsLocationFound=false;
						break;
					}
				}
				
			} else {
				gpsLocationFound=true;
				pos=locationController.getReferencePosition();
			}
		
			//Aggiorno la UI con l'esito della ricerca della posizione.
			gpsHandler.post(new Runnable() {
				public void run() {
					if(isAdded())
					{					
						if (gpsLocationFound==true) {
							txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string13));
							txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string16));
							
						}
						
						if (gpsLocationFound == false){
							txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string19) +  MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() + getResources().getString(R.string.FindDistanceTab1_string30));
							txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
							// ft3 is created only in SectionsPagerAdapter.getItem(0), so these
							// calls rely on the pager having built page 0 by the time the post
							// runs.
							ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string19) +  MyApplicationEarth.gpsController.getMinWaitTimeForGpsSync() + getResources().getString(R.string.FindDistanceTab1_string30), Color.RED);
						}
					} 
				}
			});
			//Attendo il caricamento dei terremoti per al massimo 15 secondi o fino ad un errore di lettura.
			
			if (isAdded())
			{
				// The counter runs from 0 to 15, so this waits up to 16 one-second sleeps. A
				// completed load is checked before the timeout and the read error, so it wins if
				// both flags are set in the same pass.
				for (int counter=0;;counter++){
					SystemClock.sleep(1000);
					if (earthquakeCloudInterface.earthquakesLoaded == true) {
						earthquakesLoaded = true; 
						break; 
					}
					if (counter==15) {
						earthquakesLoaded = false; 
						break;
					}
					if (earthquakeCloudInterface.earthquakesErrorReading==true) {
						earthquakesLoaded=false;
						break;
					}
				}
			}
			
			gpsHandler.post(new Runnable() {
				public void run() {
					if(isAdded())
					{
						// A failed earthquake load is reported before the GPS result is looked at.
						// When both fail, the final status shows only the earthquake error.
						if (!earthquakesLoaded) {
							if (earthquakeCloudInterface.earthquakesErrorReading==true)
							{
								txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string35)); 
								
								txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);

								ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string35), Color.RED); 
							}else
							{
								txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string18));
								txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
								ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string18), Color.RED);
							}
							return;
						}
							
						txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string17));
						txtEarthquakeRequestStatus.setBackgroundColor(Color.GREEN);
							
						if (earthquakeCloudInterface.lastUpdaterEvent!=null)
							ft3.updateLastUpdateText(earthquakeCloudInterface.lastUpdaterEvent);
							
							
						// This replaces the green "loaded" text set just above when no reference
						// position was found.
						if (!gpsLocationFound) {
							txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string20));
							txtEarthquakeRequestStatus.setBackgroundColor(Color.RED);
							ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string20), Color.RED);
							return;
						}
						else
							//Caso di due richieste andate a buon fine per cui generare i risultati.
						{

							//Cerco il terremoto più vicino alla posizione trovata.
							if(!ft1.getFirstGpsNearestWaypoint(pos)) {
								txtEarthquakeRequestStatus.setText(getResources().getString(R.string.FindEarthquakeDistanceTab1_string28));
								txtEarthquakeRequestStatus.setBackgroundColor(Color.YELLOW);
								ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string28), Color.YELLOW);
								return;
							}
							
							int waypointsReached=0;
							int magnitudeFilterCount=0;
							
							// Both counts stay 0 when no waypoint list exists.
							if (earthquakeCloudInterface.earthquakesWayPointList!=null){
								waypointsReached=EarthquakeCloudService.earthquakesWayPointList.size();
							    magnitudeFilterCount=earthquakeCloudInterface.magFilterCount;
							}
													
							String allDoneReq=getResources().getString(R.string.FindEarthquakeDistanceTab1_string31);
							
							txtEarthquakeRequestStatus.setText(allDoneReq);
							txtEarthquakeRequestStatus.setBackgroundColor(Color.GREEN);
							ft3.txtLastEarthquakeRequestStatus.setText(allDoneReq);
							
							ft3.updateLastRequestStatus(getResources().getString(R.string.FindEarthquakeDistanceTab1_string31), Color.GREEN);
							ft3.setResultsStatus(waypointsReached, magnitudeFilterCount);
							
													
						}
					}
			    }
			});
		}
	}
	
	
	public class ResponseReceiver extends BroadcastReceiver {
		    
		   public static final String LOCAL_ACTION   = "ixmetra.dialogs.ALL_DONE";
		   	
		   @Override
		   public void onReceive(Context context, Intent intent) {
								
			  //Recupero il messaggio di terminata Geocodifica Posizione Utente ed il valore dei satelliti in copertura.
			  String strMessage        = intent.getStringExtra("outText"); 
			  // The message must carry the satellite count in parentheses, as in "(5)". A null
			  // message, missing brackets or a non-numeric count makes substring or parseInt throw
			  // inside onReceive.
			  String tmpValue          = strMessage.substring(strMessage.indexOf("(") +1, (strMessage.indexOf(")"))); 
			  int intReceivedSatellites    = Integer.parseInt(tmpValue);
									
			  // Colour bands by satellite count are red below 4, yellow for 4 to 6 and green from
			  // 7 up. For example, a message with "(5)" turns the status yellow.
			  if (intReceivedSatellites < 4) 
				 txtGpsStatus.setBackgroundColor(Color.RED);

             if (intReceivedSatellites >3 && intReceivedSatellites <7)
				txtGpsStatus.setBackgroundColor(Color.YELLOW);

			 if (intReceivedSatellites > 6)
				txtGpsStatus.setBackgroundColor(Color.GREEN);
									
             txtGpsStatus.setText(strMessage);
		   } 
		}
	 
	
	//Adapter che gestisce i fragmenta a cui rappresentano sulla finestra di dialogo una tab per ogni fragment sottostante.	    
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		FindEarthquakeDistanceDialog parent;
		
		public void setDlgRef(FindEarthquakeDistanceDialog obj){
			parent=obj;
		}
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
							
			// Page order is ft3 first, then ft1, then ft2. getPageTitle must follow the same
			// order.
			if (position == 0 ) {			
				if (ft3 == null) {
					ft3=new FragmentEarthquakeDistanceTab3();
					ft3.setDialogFragment(FindEarthquakeDistanceDialog.this);
				}
					return ft3; 
			} 
			else if (position == 1 ) {
				if (ft1 == null) { 
					ft1 = new FragmentEarthquakeDistanceTab1();
					ft1.setDialogFragment(FindEarthquakeDistanceDialog.this);
				}
				return ft1; 
			} 
			else if (position == 2 ) {
				if (ft2 == null) {
					ft2 = new FragmentEarthquakeDistanceTab2();
					ft2.setDialogFragment(FindEarthquakeDistanceDialog.this);
				}
				return ft2; 
			}
			

			// getCount() is 3, so only positions 0 to 2 are ever requested.
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				ft3 = (FragmentEarthquakeDistanceTab3) item;
				ft3.setDialogFragment(FindEarthquakeDistanceDialog.this);
			} else if (position == 1) {
				ft1 = (FragmentEarthquakeDistanceTab1) item;
				ft1.setDialogFragment(FindEarthquakeDistanceDialog.this);
			} else if (position == 2) {
				ft2 = (FragmentEarthquakeDistanceTab2) item;
				ft2.setDialogFragment(FindEarthquakeDistanceDialog.this);
			}
			return item;
		}
		
		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getResources().getString(R.string.FindEarthquakeDistanceTab3_string8);
			case 1:
				return getResources().getString(R.string.FindDistanceDialog_string0);
			case 2:
				return getResources().getString(R.string.FindDistanceDialog_string1);
			}
			return null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// Immersive sticky full-screen flags are reapplied on every start, because showing a
		// dialog can bring the system bars back.
		window.getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
			| View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
			
	@Override
	public void onResume() {
			    
		super.onResume();
	    Window window = getDialog().getWindow();
        // The dialog fills the whole screen; without this the window keeps the default dialog
        // size.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
	}
	
	@Override
	public void onDestroyView() {
		if (receiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		WorldWindowFragment.lm.removeUpdates(gpsData);
	}
	
	/**
	   * This interface must be implemented by activities that contain this
	   * fragment to allow an interaction in this fragment to be communicated
	   * to the activity and potentially other fragments contained in that
	   * activity.
	   */
	  public interface GoToMapPositionListener { 
		  
		void GoToMapPosition(GpxWayPoint waypoint,double altitude,double latitude,double longitude,boolean useWaypoint);
		
	}
}
