package ixmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.dialogs.FileChooserFragment;
import com.ixmetra.maps.utils.NominatimGazetteer;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.NetworkCheckThread;

import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ixmetra.services.EarthquakeCloudService;
import ixmetra.views.WorldWindowFragment;
import stubs.servers.LocalServers;

/** Starts the app as its host does: local stand-in servers, the address settings pointed at them, a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivityEarth> controller;

    /** Runs before the Application is created, so that onCreate reads these settings. */
    @BeforeClass
    public static void pointAtLocalServers() throws Exception {
        String base = LocalServers.start();
        MyApplicationEarth.url = base + "/places";
        MyApplicationEarth.urlFire = base + "/fires";
        EarthquakeCloudService.usgsFeedBase = base + "/earthquakes/feed/v1.0/summary/";
        NominatimGazetteer.url = base + "/search";
        NetworkCheckThread.host = "127.0.0.1";
        NetworkCheckThread.port = URI.create(base).getPort();
    }

    /** Grants location, gives a GPS fix and takes MainActivityEarth through its start. */
    protected MainActivityEarth startApp(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        giveFix(lat, lon);
        controller = Robolectric.buildActivity(MainActivityEarth.class).setup();
        idle();
        return controller.get();
    }

    /**
     * startApp, then the fix again: the map page's GPS service listens only from its resume. Idles until
     * the service has the fix and the data are loaded.
     */
    protected MainActivityEarth startWithFix(double lat, double lon, String data, Callable<Boolean> loaded) throws Exception {
        MainActivityEarth activity = startApp(lat, lon);
        giveFix(lat, lon);
        waitFor("the fix and " + data, () -> MyApplicationEarth.gpsController.getService().currentHikerPosition != null && loaded.call());
        return activity;
    }

    protected void giveFix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Opens the action bar's home menu (ViewsFragment) and taps its row. */
    protected void openMenuRow(MainActivityEarth activity, int position) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        ListView list = MainActivityEarth.ft4.getView().findViewById(com.ixmetra.android.earth.R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Taps an item of the map page's options menu (the ids WorldWindowFragment uses). */
    protected void openMapMenu(MainActivityEarth activity, int item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        idle();
    }

    /** Opens a GPX file of external storage's top folder: map menu item 3, the file's row, OK. */
    protected void openGpxFile(MainActivityEarth activity, String name) {
        openMapMenu(activity, 3);
        ViewGroup rows = this.<FileChooserFragment>fragment(activity, "fileChooser").getRootLayout();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(name)) rows.getChildAt(i).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the text's link, as a touch on it does. */
    protected static void tapLink(TextView link) {
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        idle();
    }

    protected static BasicView camera() {
        return (BasicView) WorldWindowFragment.wwd.getView();
    }

    protected static Position lookAt() {
        return camera().getLookAtPosition();
    }

    protected static void assertCamera(double lat, double lon, double range) {
        assertEquals(lat, lookAt().latitude.degrees, 1e-9);
        assertEquals(lon, lookAt().longitude.degrees, 1e-9);
        assertEquals(range, camera().getRange(), 0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(MainActivityEarth activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static View dialogView(DialogFragment dialog) {
        return dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
    }
}
