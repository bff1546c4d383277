/*
 * Hosts a four-page swipe pager (map globe, web pages, videos, training videos) in a fullscreen
 * activity, and serves as the callback hub for the dialogs and fragments it implements listeners
 * for. onCreate chooses which runtime permissions to request, and attaches the presenter and GPS
 * status listener once location access is granted; onRequestPermissionsResult completes that path
 * when a request was needed. SectionsPagerAdapter builds each page fragment lazily and caches it
 * in the activity fields, which later callbacks read directly. The drawing, AI and settings
 * callbacks act on the map fragment ft1 and the static state of WorldWindowFragment, so they
 * expect page 0 to exist. Trek data goes straight to treksDbInterface.
 */
package ixmetra;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.cloudinterface.IxmeTraAICloudInterface;
import com.ixmetra.data.Settings;
import com.ixmetra.data.TrekImpl;
import com.ixmetra.data.WebEntry;
import com.ixmetra.dialogs.AIDialog;
import com.ixmetra.dialogs.AboutDialog;
import com.ixmetra.dialogs.DisclaimerDialog;
import com.ixmetra.dialogs.FAQDialog;
import com.ixmetra.dialogs.FindLocationDialog;
import com.ixmetra.dialogs.PrivacyPolicyDialog;
import com.ixmetra.dialogs.QuickViewSetDialog;
import com.ixmetra.dialogs.TrackerDrawLinesFragment;
import com.ixmetra.maps.data.Rectangle;
import com.ixmetra.maps.format.GpxWayPoint;
import com.ixmetra.views.VideoPlayerFragment;
import com.ixmetra.views.VideoPlayerTrainingFragment;
import com.ixmetra.views.WebView_Fragment;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.MemoryCalculator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ixmetra.controllers.SettingsDataPersistenceController;
import ixmetra.dialogs.FindEarthquakeDistanceDialog;
import ixmetra.dialogs.FragmentFireDistanceTab1;
import ixmetra.dialogs.HelpDialog;
import ixmetra.presenters.MainActivityEarthPresenterImpl;
import ixmetra.views.ViewsFragment;
import ixmetra.views.WorldWindowFragment;

/**
 * Each listener interface lets a dialog or fragment call back into this activity, which forwards
 * the call to the map fragment, the trek store, the AI cloud interface or a fresh dialog.
 */
public class MainActivityEarth extends FragmentActivity implements VideoPlayerFragment.OnItemClickedListener, WebView_Fragment.OnItemClicked2Listener,  VideoPlayerTrainingFragment.OnItemClickedListener, FindEarthquakeDistanceDialog.GoToMapPositionListener, FragmentFireDistanceTab1.DialogFragmentCallbackInterface, TrackerDrawLinesFragment.OnDrawingStatusUpdateListener, QuickViewSetDialog.OnSetViewUpdateListener, FindLocationDialog.OnItemClickedListener, AIDialog.OnItemClickedListener {

    	/**
    	 * Map page fragment, assigned by the adapter in getItem or instantiateItem; the drawing
    	 * and AI callbacks dereference it without checking for null.
    	 */
    	public WorldWindowFragment ft1;
	VideoPlayerFragment ft3;
	static WebView_Fragment ft2;
	/**
	 * Replaced by a new ViewsFragment each time the action bar home button is pressed.
	 */
	public static ViewsFragment ft4;
	VideoPlayerTrainingFragment ft5;  //youtube training videos

	
	/**
	 * Handed to WorldWindowFragment.newInstance when the map page is first built.
	 */
	protected String[] fileNames;
	public static ViewPager viewPager;
	/**
	 * Copied into WorldWindowFragment.listType at the moment the map fragment is created, so later
	 * changes do not reach an existing map page.
	 */
	public static int menuType;
	protected List<WebEntry> WEB_PAGE_LIST;

	static WindowManager.LayoutParams ft1attrs;  
	
	/**
	 * Request codes; onRequestPermissionsResult switches on these to know which permission set the
	 * results belong to.
	 */
	final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 11;
	final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 10;
	final int GPS_AND_STORAGE = 200;
        private SensorManager mSensorManager;
	public FragmentManager fm = getSupportFragmentManager();
    public SectionsPagerAdapter sectionsPagerAdapter;
	Vector<String> trailFiles = new Vector<String>(1,1);

    String videoID;
    /**
     * Overwritten each time GPS is attached or getProviderName runs.
     */
    public LocationManager lm = null;
    MainActivityEarthPresenterImpl presenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
		MyApplicationEarth.ixmetraAICloudInterface.setAppInfo(getAppLabel(getApplicationContext()), "6.0.0");
		// getMemoryClass reports megabytes, so a 256 MB class becomes 256,000,000 here.
		MemoryCalculator.memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1000000;
		
		if(presenter == null) {
	            presenter = new MainActivityEarthPresenterImpl();
		}	
		
		boolean bFileKeyExists = System.getenv("SECONDARY_STORAGE") != null;
		boolean bFileKeyExists2 = System.getenv("EXTERNAL_SDCARD_STORAGE") != null;
		boolean bFileKeyExists3 = System.getenv("EXTERNAL_STORAGE") != null;
	       
	        // When none of the three storage environment variables is set, only fine location is
	        // requested, under code 10; otherwise storage and location are requested together,
	        // under code 200.
	        if(!bFileKeyExists && !bFileKeyExists2 && !bFileKeyExists3) {
	   	    if (ContextCompat.checkSelfPermission(MainActivityEarth.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		      ActivityCompat.requestPermissions(MainActivityEarth.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		    } else {
			    System.out.println("MainActivityEarth.onCreate() no external storage gps granted already");		
			    if(presenter != null) {
				    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				    // The presenter receives the location manager before the GPS status listener
				    // is registered on it.
				    presenter.setGpsContext(MainActivityEarth.this, lm);
				    lm.addGpsStatusListener(MyApplicationEarth.gpsController.getService());
			    }
		     } 	
		 } else {
		   int permissionCheck = ContextCompat.checkSelfPermission(MainActivityEarth.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		   int gpsCheck =  ContextCompat.checkSelfPermission(MainActivityEarth.this, Manifest.permission.ACCESS_FINE_LOCATION);	
		   // The request is made when either permission is missing. Only when both are already
		   // granted does the branch below run and attach the GPS listener.
		   if (permissionCheck !=  PackageManager.PERMISSION_GRANTED || gpsCheck != PackageManager.PERMISSION_GRANTED) { 
			   ActivityCompat.requestPermissions(MainActivityEarth.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_AND_STORAGE);

		   } else {
		     if(presenter != null) {
			 lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			 presenter.setGpsContext(MainActivityEarth.this, lm);
			 lm.addGpsStatusListener(MyApplicationEarth.gpsController.getService());
		     }
		   }
        }
	
 	   // requestFeature has to run before setContentView, which Android enforces once content has
 	   // been added.
 	   getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	   getActionBar().setDisplayShowTitleEnabled(false);
	   getActionBar().setHomeButtonEnabled(true);
	   getActionBar().setLogo(R.drawable.ic_drawer_white);
	   
	   setContentView(R.layout.main_swipe);
	    
	   viewPager = (ViewPager) findViewById(R.id.pager);
	   // With four pages, a limit of 3 keeps every page alive from any position; from page 0,
	   // pages 1 to 3 all fall within the limit, so no page fragment is torn down while swiping.
	   viewPager.setOffscreenPageLimit(3);
	  
       // Built once per activity instance and handed the support fragment manager that restores
       // the page fragments.
       if(sectionsPagerAdapter == null) {
	   sectionsPagerAdapter = new SectionsPagerAdapter(MainActivityEarth.this, MainActivityEarth.this, fm);      
       }

	   viewPager.setAdapter(sectionsPagerAdapter);
		
	   viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
       public void onPageScrollStateChanged(int arg0) {	}

       public void onPageScrolled(int arg0, float arg1, int arg2) {		}

       // Each handled page reapplies immersive fullscreen; the map page shows the action bar and
       // pages 1 and 2 hide it, while page 3 has no branch and keeps the bar state left by the
       // previous page.
       public void onPageSelected(int position) {
	   if (position == 0) {
	       getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       getActionBar().show();
	   }
	   
	   if (position == 1) {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   	        getActionBar().hide();
	   }
	   
	   if (position == 2) {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   	        getActionBar().hide();
	   }	  
      }
   });
 }

@Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
     case android.R.id.home:
	// The home button opens the views dialog; any earlier one under the tag "ViewsDialog" is
	// removed in the same transaction, so only one is shown.
	if(viewPager != null) {
	   getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   if(viewPager != null) {
	       FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	       ViewsFragment prev = (ViewsFragment) fm.findFragmentByTag("ViewsDialog");
	       if (prev != null) {
	           ft.remove(prev);
	       }
	  
	      ft4 = new ViewsFragment();
	      ft4.show(ft, "ViewsDialog");
	    }
	}	
        return true;
    default:
        return super.onOptionsItemSelected(item);
      }
  }
	
  /**
   * Asks for a low-power, fine-accuracy provider that reports speed; passing true to
   * getBestProvider limits the choice to enabled providers. This also overwrites lm.
   */
  String getProviderName() {
	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	Criteria criteria = new Criteria();
	criteria.setPowerRequirement(Criteria.POWER_LOW);
	criteria.setAccuracy(Criteria.ACCURACY_FINE);
	criteria.setSpeedRequired(true);
	criteria.setAltitudeRequired(false);
	criteria.setBearingRequired(false);
	criteria.setCostAllowed(false);
	
	return lm.getBestProvider(criteria, true);
  }

  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
	 super.onConfigurationChanged(newConfig); 
  }
 	
	/**
	 * Removes any existing quick view dialog in the same transaction before showing a new one,
	 * labelled with the app label and version string.
	 */
	public void showQuickViewSetDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		QuickViewSetDialog prev = (QuickViewSetDialog) fm.findFragmentByTag("quickViewSetFragment");
		if (prev != null) {
          	  ft.remove(prev);
        	}
		 
		QuickViewSetDialog FD = QuickViewSetDialog.newInstance(getAppLabel(getApplicationContext()), "6.0.0");
		
		FD.show(ft, "quickViewSetFragment");
	}
	
	/**
	 * Same remove-then-show pattern as the quick view dialog, under the tag "aboutDialog".
	 */
	public void showAboutDialog() {	
	    	FragmentManager ft = getSupportFragmentManager();
		FragmentTransaction ftPower = getSupportFragmentManager().beginTransaction();
        	AboutDialog prev = (AboutDialog) ft.findFragmentByTag("aboutDialog");
        	if (prev != null) {
            	ftPower.remove(prev);
        	}
        	AboutDialog FD = AboutDialog.newInstance(getAppLabel(getApplicationContext()), "6.0.0");
    		FD.show(ftPower, "aboutDialog");
	}

	/**
	 * Looks up this app's own ApplicationInfo; if the package cannot be found the label falls back
	 * to "Unknown".
	 */
	public String getAppLabel(Context context) {
     
     	 PackageManager pm = context.getPackageManager();
     	 ApplicationInfo ai;
     	 try {
             ai = pm.getApplicationInfo( context.getApplicationInfo().packageName, 0);
     	 } catch(final PackageManager.NameNotFoundException e) {
            ai = null;
     	 }
     	 return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    	}
    
	/**
	 * Reuses the dialog already registered under its tag rather than replacing it; only when none
	 * exists is a new instance created. The privacy, FAQ and help dialogs below follow the same
	 * pattern.
	 */
	public void showDisclaimerDialog() {
		DisclaimerDialog prev = (DisclaimerDialog) fm.findFragmentByTag("disclaimerDialog");
		if(prev == null) {
		    prev = DisclaimerDialog.newInstance();         
		}
    	       
    	     prev.show(fm, "disclaimerDialog");
	}
	
	public void showPrivacyPolicyDialog() {
		 PrivacyPolicyDialog prev = (PrivacyPolicyDialog) fm.findFragmentByTag("privacyPolicyDialog");
		 if(prev == null) {
		  prev = PrivacyPolicyDialog.newInstance();         
		 }

		 prev.show(fm, "privacyPolicyDialog");
	}
		
	public void showFAQDialog() {
		FAQDialog prev = (FAQDialog) fm.findFragmentByTag("FAQDialog");
		if(prev == null) {
		   prev = FAQDialog.newInstance();         
		}	
		prev.show(fm, "FAQDialog");
	}

	public void showHelpDialog() {
		HelpDialog prev = (HelpDialog) fm.findFragmentByTag("helpDialog");
		if(prev == null) {
		   prev = HelpDialog.newInstance();         
		}	
    		prev.show(fm, "helpDialog");
	}
    
	/**
	 * Maps pager positions 0 to 3 onto the map, web, video and training fragments, storing each in
	 * the activity's fields so callbacks can reach them.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
  
    		Activity activity;
    		Context context;
      		FindLocationDialog parent;

    		/**
    		 * Only the context is stored; the activity argument is not kept.
    		 */
    		public SectionsPagerAdapter(Context context, Activity a, FragmentManager fm) {
    	  	       super(fm);
    	   	       this.context = context;
    		}

    		@Override
    		public Fragment getItem(int position) { 
    		   if(position == 0) {
				if(ft1 == null) {
		    			ft1 = WorldWindowFragment.newInstance(fileNames);
					WorldWindowFragment.listType = menuType;
				}
		    		return ft1;
	           } else if(position == 1) {
	    		   	if(ft2 == null) {
	    		 		ft2 = WebView_Fragment.newInstance(WEB_PAGE_LIST, SettingsDataPersistenceController.myApplicationData);
	    		  	}
	    		   	return ft2;
		   } else if(position == 2) {
		    		if(ft3 == null) {
				  // When VIDEO_LIST is present, the id of its first entry becomes the starting
				  // video; an empty list would throw at get(0). When it is null, videoID keeps its
				  // earlier value and the fragment receives a null list.
				  if(MyApplicationEarth.VIDEO_LIST == null) {
				    System.out.println("MainActivityEarth.getItem() VIDEO_LIST is null before create VideoPlayerFragment");			  
				  }	
				if(MyApplicationEarth.VIDEO_LIST != null) {
				     videoID = MyApplicationEarth.VIDEO_LIST.get(0).videoId;
				}		   
				
				// The developer key is stored in the application data first and read back from
				// there for the video fragment, while the training fragment below takes the key
				// directly.
				SettingsDataPersistenceController.myApplicationData.setVideoDeveloperKey(MyApplicationEarth.DEVELOPER_KEY);

		 		ft3 = VideoPlayerFragment.newInstance(MyApplicationEarth.VIDEO_LIST, SettingsDataPersistenceController.myApplicationData.getVideoDeveloperKey(), videoID);
			  }
			
			return ft3;
		   } else if(position == 3) {
		    	if(ft5 == null) {
		    		if(MyApplicationEarth.VIDEO_LIST != null) {
					videoID = MyApplicationEarth.VIDEO_LIST.get(0).videoId;
				}
				ft5 = VideoPlayerTrainingFragment.newInstance(MyApplicationEarth.VIDEO_LIST, MyApplicationEarth.DEVELOPER_KEY, videoID);
		    	}
			return ft5;
		   }
	
		    // Unreachable through the pager while getCount returns 4.
		    return null;
    	      }

	    @Override
	    public Object instantiateItem(final ViewGroup container, final int position) {
             final Fragment fragment = (Fragment) super.instantiateItem(container, position);

                switch (position) {
		   case 0: // map
			ft1 = (WorldWindowFragment) fragment;
			break;
		   case 1: // web view
			ft2 = (WebView_Fragment) fragment;
			break;
		   case 2: // youtube video
			ft3 = (VideoPlayerFragment) fragment;
			break;
		   case 3: // youtube training video
			ft5 = (VideoPlayerTrainingFragment) fragment;
		        break;
	        }

	  return fragment;
       }
	    
	    @Override
	    public int getCount() {
    		// Must match the branches in getItem and getPageTitle; raising it without adding a
    		// branch would make getItem return null.
    		return 4;
		}

	    @Override
	    public CharSequence getPageTitle(int position) {
		  switch (position) {
			   case 0:
				 return "Map";
			   case 1:
				 return "Html";
			   case 2:
				return "Videos";
			   case 3:
				return "Training Videos";
			   
		   }
		   return null;
		 }
	 }
	

	/**
	 * Loads the waypoint list into the fire-distance dialog's second tab and marks which entry is
	 * nearest; the static findFiresDialog must already exist.
	 */
	public void updateFireWaypoints(int index, ArrayList<GpxWayPoint> passedPoints) {
		WorldWindowFragment.findFiresDialog.ft2.loadList(passedPoints);
		WorldWindowFragment.findFiresDialog.ft2.shortestPosition = index;
		
	}
   
	@Override
	protected void onDestroy() {
	  // The trek database helper is closed before the superclass finishes destruction.
	  MyApplicationEarth.treksDbInterface.mDbHelper.close();
	  super.onDestroy();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Preferences are saved on every pause, so settings survive even if the process is killed
		// afterwards.
		MyApplicationEarth.savePreferences();
	}
    	
	@Override
	public void onResume() {	
		// Fullscreen flags are applied before super.onResume so the window comes back already
		// immersive.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	    super.onWindowFocusChanged(hasFocus);
      
	    // Reapplied on every focus change, for example after a dialog closes, so the fullscreen
	    // state returns.
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {

	switch (requestCode) {
	    // Location-only request from onCreate; unlike the other paths, the presenter receives the
	    // application context here rather than the activity.
	    case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
		// If request is cancelled, the result arrays are empty.
   	      	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		// permission was granted
		    if(ContextCompat.checkSelfPermission(MainActivityEarth.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {    		    
	   	        if(presenter != null) {
		             lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			     presenter.setGpsContext(getApplicationContext(), lm);
		    	     lm.addGpsStatusListener(MyApplicationEarth.gpsController.getService());
			}
   	            }
		}	else { 
	       	       Toast.makeText(MainActivityEarth.this, R.string.gps_permissions_refused, Toast.LENGTH_LONG).show();
		}
		break;
	     }
	     
	   // A storage-only result just reports refusal; a grant needs no further action here.
	   case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
		// If request is cancelled, the result arrays are empty.
	    
	     if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  
		// permission was granted
	     } else {
		Toast.makeText(MainActivityEarth.this, R.string.write_permissions_refused, Toast.LENGTH_LONG).show();
	     }
	     break;
	}

		case GPS_AND_STORAGE: {
		       // Location is the second entry in the combined request, so only index 1 decides:
		       // results {DENIED, GRANTED} attach GPS with no toast, while {GRANTED, DENIED} show
		       // the refusal toast. The storage result at index 0 is not checked.
		       if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {  
			// permission was granted
		         if (ContextCompat.checkSelfPermission(MainActivityEarth.this,  Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		            if(presenter != null) {
			       lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			       presenter.setGpsContext(MainActivityEarth.this, lm);

			       lm.addGpsStatusListener(MyApplicationEarth.gpsController.getService());
		            } 
		          } 	
		          } else {
		           Toast.makeText(MainActivityEarth.this, R.string.write_and_gps_permissions_refused, Toast.LENGTH_LONG).show();
	                }
	                break;
	             }
	   }
    }		

	@Override	
	public void OnItemClicked() {
		ViewsFragment prev = (ViewsFragment) fm.findFragmentByTag("ViewsFragment");
		if(prev == null) {
		   prev = new ViewsFragment();         
		}
		prev.show(fm, "ViewsFragment");
	}
	
	@Override	
	public void OnTrainingItemClicked() {
		ViewsFragment prev = (ViewsFragment) fm.findFragmentByTag("ViewsFragment");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		 if (prev != null) {
		      ft.remove(prev);
		 }
				
		ViewsFragment vf = new ViewsFragment();
		vf.show(ft, "ViewsFragment");
	}

	
	@Override
	public void OnItem2Clicked() {
		  ViewsFragment prev = (ViewsFragment) fm.findFragmentByTag("ViewsFragment");
		  if(prev == null) {
  		    prev = new ViewsFragment();         
		  }
		prev.show(fm, "ViewsFragment");
	}

	
	@Override
	    public void GoToMapPosition(GpxWayPoint waypoint, double altitude, double latitude, double longitude, boolean useWaypoint) {
	   
	   // When useWaypoint is true the waypoint determines the target. Otherwise the raw latitude and
	   // longitude are used, with the same altitude in both cases.
	   if(useWaypoint == true) {
	       WorldWindowFragment.GoToMapPosition(waypoint, altitude);
           } else {
	       WorldWindowFragment.GoToMapPosition(latitude, longitude, altitude);
	   } 
       }

	 /**
	  * Same as updateWaypoints for fires, but aimed at the distance dialog's second tab;
	  * findDistanceDialog must already exist.
	  */
	 public void updateWaypoints(int index, ArrayList<GpxWayPoint> passedPoints) {
		WorldWindowFragment.findDistanceDialog.ft2.loadList(passedPoints);
		WorldWindowFragment.findDistanceDialog.ft2.shortestPosition = index;
		
	 }

	 /**
	  * The distance dialog's first tab keeps the reference point that later distance queries
	  * measure from.
	  */
	 public void setReferenceWaypoint(GpxWayPoint waypoint) {
		WorldWindowFragment.findDistanceDialog.ft1.setReferenceWaypoint(waypoint);
	 }

	 public void getShortestDistance(GpxWayPoint waypoint) {
            WorldWindowFragment.findDistanceDialog.ft1.getShortest(waypoint);
	 }
	 
	 
	@Override
	public void onDrawingAddPositions (ArrayList<Position> pos) {	
		 ft1.newTrekBuildLines.clear();

		 for(int i=0;i<pos.size();i++) {
		    ft1.newTrekBuildLines.addPosition(pos.get(i));
		 }
						    
		 if(!WorldWindowFragment.drawlineLayer.isEnabled()) {
		    WorldWindowFragment.drawlineLayer.setEnabled(true);	
		 }
	}
	
	@Override
	   public void clearDrawingAndArm() {
		ft1.newTrekBuildLines.clear();
		WorldWindowFragment.drawlineLayer.setEnabled(true);	
		ft1.newTrekBuildLines.active = true;
	}

	@Override
	public void clearDrawing() {
		ft1.newTrekBuildLines.clear();
	}

	@Override
	   public ArrayList<Position> disableDrawGetPositions() {
		ft1.newTrekBuildLines.active = false;
		return ft1.newTrekBuildLines.getPositions();
	}
	
	@Override
	public void pauseDrawingToggle() {
		if(ft1.newTrekBuildLines.active) {
		    ft1.newTrekBuildLines.active = false;
		} else {
		    ft1.newTrekBuildLines.active = true;
		}
	}

	/**
	 * Trek storage calls from here to getTrekList pass straight through to treksDbInterface, with
	 * no caching in the activity.
	 */
	public ArrayList<Position> onDrawingDataUpdateChanged(int currentLocation) {
		return MyApplicationEarth.treksDbInterface.getTrackPoints(currentLocation);
	}

	@Override
	public void onDrawingTrekAdd(TrekImpl trek) {
		MyApplicationEarth.treksDbInterface.addTrek(trek);
	}
	
	@Override
	public void onDrawingTrekDelete(TrekImpl trek) {
	  	MyApplicationEarth.treksDbInterface.deleteTrek(trek);
	}

	@Override
	public ArrayList<Position> onDrawingTrekGetTrackpoints(long trekId) {
	     return MyApplicationEarth.treksDbInterface.getTrackPoints(trekId);
	}

	@Override
	public Hashtable<String, TrekImpl> getTrekList() {
	    return  MyApplicationEarth.treksDbInterface.getTrekList();
	}

	@Override
	 public void showDrawingCrosshair(boolean showCrosshair) {
	    // Sets the crosshair flag on the shared static draw layer rather than on ft1.
	    WorldWindowFragment.drawlineLayer.drawCrosshair = showCrosshair;
	 }

	@Override
	 public void showDrawingLine(boolean view) {
	    ft1.newTrekBuildLines.viewLine(view);
	 }

	@Override
	    public void setView(int view) {
		if(ft1 != null) {
		   ft1.setView(view);
		}
	 }
	 
	@Override
	public void setSettingsFireEarthquakeLocation() {
	 	   if(ft1 != null) {
		      if(ft1.settingsDialog != null) {
		          ft1.settingsDialog.updateLatLong();
		      }
		   }
        }
	
	@Override
	public Settings getSettings() {
		return MyApplicationEarth.settingsDataPersistenceController.getSettings();
	}

    
	@Override
	public void sendAIRequest(int aiAppType, double aiLatitude, double aiLongitude, double aiAltitude, double aiTilt) {
	    // The display size in pixels is sent along with the north, south, east and west bounds of
	    // the area: what the view's field of view spans at the range AIDialog passes around its centre.
	    Display display = getWindowManager().getDefaultDisplay();
      	    Point size = new Point();

            display.getSize(size);
    	    int width = size.x;
    	    int height = size.y;
		
	    // Half the view's angular width in degrees: tan(fov/2) times altitude over globe radius.
	    // With a 45 degree field of view (tan 22.5 degrees is about 0.4142), an altitude of
	    // 1,000,000 m and a radius of 6,378,137 m, this gives about 0.0649 rad, or about 3.72
	    // degrees.
	    double halfWidth = Math.toDegrees(WorldWindowFragment.wwd.getView().getFieldOfView().tanHalfAngle() * aiAltitude / WorldWindowFragment.wwd.getModel().getGlobe().getRadius());
	    // The north-south half span is scaled by height over width; on a 1080 by 1920 display,
	    // 3.72 times 1920/1080 is about 6.61 degrees, so a latitude of 40 gives north 46.61 and
	    // south 33.39.
	    double aiNorth = aiLatitude + halfWidth * height / width, aiSouth = aiLatitude - halfWidth * height / width;
	    // Dividing by cos(latitude) widens the longitude span as meridians converge; at latitude
	    // 40 (cos about 0.766) and longitude -105, 3.72 becomes 4.86, giving east -100.14 and west
	    // -109.86. Near the poles the cosine approaches zero and the span grows without bound.
	    double aiEast = aiLongitude + halfWidth / Math.cos(Math.toRadians(aiLatitude)), aiWest = aiLongitude - halfWidth / Math.cos(Math.toRadians(aiLatitude));
	    // go ahead and send the request
	    MyApplicationEarth.ixmetraAICloudInterface.sendRequest(aiAppType, width, height, aiNorth, aiSouth, aiEast, aiWest);
	}

    @Override
    public boolean isOutputDone() {
		return IxmeTraAICloudInterface.outputDone;
	}
    
	@Override
	public String[] getAIResponse() {
		return MyApplicationEarth.ixmetraAICloudInterface.getResponse();
	}
	
	@Override
	public void addAIRectangles(ArrayList<Rectangle> rectangles, double level, boolean useFilters, boolean circleFilter, boolean lineFilter, boolean rectFilter) {
		  ft1.addAIRectangles(rectangles, level, useFilters, circleFilter, lineFilter, rectFilter);
	}

}
