package ixmetra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ixmetra.views.WorldWindowFragment;
import stubs.servers.LocalServers;

/**
 * The start command (see README): runs the app in its host, Robolectric, with the local stand-in
 * servers and a GPS fix, draws a frame of the map and saves a PNG of the window under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivityEarth activity = startApp(39.74, -104.99);
        waitFor("the earthquake feed", () -> ixmetra.services.EarthquakeCloudService.earthquakesLoaded);
        WorldWindowFragment.wwd.onDrawFrame(null);
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started MainActivityEarth; window saved to " + png.getAbsolutePath());
    }

    @AfterClass
    public static void stopServers() {
        LocalServers.stop();
    }
}
