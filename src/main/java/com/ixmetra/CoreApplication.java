package com.ixmetra;

import android.app.Application;

/**
 * The tracker's drawing state lives here so that it outlasts the tracker dialog's fragments. The
 * line and crosshairs start shown, as the fragment's own fields do.
 */
public class CoreApplication extends Application {
    public boolean startDraw = false;
    public boolean saveTrek = false;
    public boolean showLine = true;
    public boolean showCrosshairs = true;
}
