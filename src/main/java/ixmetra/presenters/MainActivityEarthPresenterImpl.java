package ixmetra.presenters;

import android.content.Context;
import android.location.LocationManager;

import ixmetra.MyApplicationEarth;

/**
 * Description:	Presenter implementation of the MVP design pattern.
 * 				The View MainActivityEarth.java will never access the
 *				Model MyApplicationEarth.java class directly but communicate
 *				through the Presenter class.
 */
public class MainActivityEarthPresenterImpl implements
		MainActivityEarthPresenter {
	
	/**
	 * Adds the MainActivity context and LocationManager reference to the GpsControllerService.
	 * 
	 * @param mainActivityContext	- Application context from the caller.
	 * @param locationManager		- The android Location manager object.
	 */
	@Override
	public void setGpsContext(Context mainActivityContext,
			LocationManager locationManager) {
		// Needs the static gpsController and its service to exist before this call.
		MyApplicationEarth.gpsController.getService().setContext(mainActivityContext,
				locationManager);
	}

}
