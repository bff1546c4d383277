package ixmetra;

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
 * refuses them only for apps that target above 30. This shadow applies Android's rule.
 */
@Implements(LocationManager.class)
public class GpsStatusTargetShadow extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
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
}
