package com.ixmetra.maps.layers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plain Application: the app's own would start its network checks and fetches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapDrawingCenterCrosshairsLayerTest {

    /** The trek drawing hears the centre each time it has moved 100 m from the last point it was told. */
    @Test
    public void framesTellTheCentreAfterEach100m() {
        WorldWindowGLSurfaceView wwd = new WorldWindowGLSurfaceView(RuntimeEnvironment.getApplication());
        MapDrawingCenterCrosshairsLayer layer = new MapDrawingCenterCrosshairsLayer(wwd);
        wwd.getModel().getLayers().add(layer);
        List<PositionEvent> events = new ArrayList<>();
        layer.addPositionListener(events::add);
        BasicView view = (BasicView) wwd.getView();
        view.setRange(5000);
        // steps of 0.0004 degrees north, 44.5 m each: the third is 133 m from the start
        for (int i = 0; i <= 3; i++) {
            view.setLookAtPosition(Position.fromDegrees(43.6 + i * 0.0004, -116.2, 0));
            wwd.onDrawFrame(null);
            assertEquals("events after step " + i, i < 3 ? 0 : 1, events.size());
        }
        Position centre = events.get(0).getPosition();
        assertEquals(43.6012, centre.latitude.degrees, 1e-7);
        assertEquals(-116.2, centre.longitude.degrees, 1e-7);
        // the next one counts from the point told, not from the start: 89 m, then 133 m
        view.setLookAtPosition(Position.fromDegrees(43.602, -116.2, 0));
        wwd.onDrawFrame(null);
        assertEquals(1, events.size());
        view.setLookAtPosition(Position.fromDegrees(43.6024, -116.2, 0));
        wwd.onDrawFrame(null);
        assertEquals(2, events.size());
        assertEquals(43.6024, events.get(1).getPosition().latitude.degrees, 1e-7);
    }

    /** Tilted until no ground lies under the centre, the layer draws nothing and fails nothing. */
    @Test
    public void noGroundUnderTheCentre() {
        WorldWindowGLSurfaceView wwd = new WorldWindowGLSurfaceView(RuntimeEnvironment.getApplication());
        MapDrawingCenterCrosshairsLayer layer = new MapDrawingCenterCrosshairsLayer(wwd);
        BasicView view = (BasicView) wwd.getView();
        view.setRange(5000);
        view.setTilt(Angle.fromDegrees(120));
        DrawContext dc = new DrawContext();
        dc.setView(view);
        dc.setGlobe(wwd.getModel().getGlobe());
        dc.setGpuResourceCache(new GpuResourceCache());
        layer.draw(dc);
    }
}
