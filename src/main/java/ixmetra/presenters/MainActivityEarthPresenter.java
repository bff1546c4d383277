package ixmetra.presenters;

import android.content.Context;
import android.location.LocationManager;

/**
 * Description:	Interface to access the service layer of the MVP design pattern.
 * 				The View (MainActivityEarth.java) will never access the
 *				Model (MyApplicationEarth.java) class directly but communicate
 *				through the Presenter class.
 */
interface MainActivityEarthPresenter {
	/**
	 * Gives the GPS service the activity context and location manager.
	 */
	public void setGpsContext(Context mainActivityContext, LocationManager locationManager);
}
