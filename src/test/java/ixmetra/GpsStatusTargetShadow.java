package ixmetra;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part: Robolectric refuses the GpsStatus calls on every SDK above 30, where Android
 * refuses them only for apps that target above 30. This shadow applies Android's rule, and answers
 * getGpsStatus from the last satellite status given through simulateGnssStatus.
 */
@Implements(LocationManager.class)
public class GpsStatusTargetShadow extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus last = new GnssStatus.Builder().build();

    private static void checkTarget() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        if (!listeners.contains(listener)) listeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(listeners);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        checkTarget();
        return GpsStatus.create(last, 0);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        last = status;
        super.simulateGnssStatus(status);
    }
}
