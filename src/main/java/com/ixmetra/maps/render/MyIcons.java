/*
 * Draws a screen-aligned textured icon with a text label for each point in a list of Location
 * entries and a list of GPX waypoints. render walks both lists and culls points outside the view
 * frustum. For each remaining point it stores the position and name in fields and calls draw,
 * which reads those fields, so they are valid only during that call. The texture and shader
 * program load lazily on the first non-picking draw and live in the draw context's GPU resource
 * cache. Earthquake data and coordinates are copied only when the waypoint constructor gets
 * exactly one waypoint.
 */
package com.ixmetra.maps.render;

import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextPaint;

import com.ixmetra.maps.data.Location;
import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.exception.WWRuntimeException;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.GpuTexture;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.terrain.Terrain;
import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class MyIcons implements Renderable {

    /**
     * Position and name of the point being drawn. render sets them just before each draw call, and
     * draw reads them.
     */
    private String currentName;
    private Position currentPosition;

    protected int iconHeight;
    protected int iconWidth;
    protected String labelText;

    /**
     * Created on the first label draw with that draw's font scale, then reused for every later
     * label.
     */
    private TextRenderer textRenderer;
    protected String VERTEX_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.vert";
    protected String FRAGMENT_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.frag";


    float textscale = 3f;

    /**
     * A private key object, so each instance caches its own shader program. The texture is cached
     * under iconFilePath and is shared by every instance that uses the same path.
     */
    protected final Object programTextureKey = new Object();
    /**
     * Looked up first as a classpath resource, then as a file path. A non-null path argument to a
     * constructor replaces it.
     */
    protected String iconFilePath = "images/yellowballoon.png";
    /**
     * Read by computeScale as the share of the viewport width that the scaled icon may span.
     */
    protected double compassToViewportScale = 0.2;
    protected double iconScale = 1.5;
    protected int borderWidth = 20;

    /**
     * Compared against corner names in computeLocation; any unrecognised value falls back to the
     * NorthEast placement.
     */
    protected String position = "gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast";
    protected String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
    /** Provides the Cartesian coordinates of the layer's viewport location. Null by default. */
    protected gov.nasa.worldwind.geom.Vec4 locationCenter = null;
    /** Provides the Cartesian coordinates of the layer's viewport offset. Null by default. */
    protected gov.nasa.worldwind.geom.Vec4 locationOffset = null;

    protected boolean showTilt = true;

    /**
     * Decides how computePoint places a position for the frustum test; with this default the
     * position's elevation is ignored.
     */
    private String altitudeMode = "gov.nasa.worldwind.avkey.ClampToGround";

    protected WorldWindowGLSurfaceView wwd;
    public String name = "";
    /**
     * Index of the last point that render examined, whether or not it was drawn.
     */
    public int count = 0;
    boolean Visible = true;
    private String alert = "";
    private double opacity = 1.0; // set default to full opaque

    /**
     * Label text colour. It is white by default, so getBackgroundColor gives it a black shadow.
     */
    private float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
    private TextPaint  defaultPaint ;

    /**
     * Receives the HSV output in getBackgroundColor and is reused, so no new array is needed per
     * label.
     */
    private final float[] compArray = new float[3]; // used to compute color for label background
    private ArrayList<Location> locations;
    private ArrayList<GpxWayPoint> waypoints;

    private Number EarthQuakeMagnitude;
    private Number EarthQuakeTime;
    private double EarthquakeDepth;

    /**
     * Copied from the only waypoint when the waypoint constructor receives exactly one.
     */
    public double latitude,longitude;

    /**
     * Takes a list of Location entries, and a null path keeps the default balloon image. The list
     * is held by reference, so later changes to it show on the next frame.
     */
    public MyIcons(WorldWindowGLSurfaceView wwd, String path,String label,ArrayList<Location> locations) {

        this.wwd = wwd;
        if (path != null)
            this.iconFilePath = path;

        defaultPaint = new TextPaint();
        defaultPaint.setColor(Color.YELLOW);
        this.locations=locations;

    }
    /**
     * The trailing String parameter gives this overload a signature distinct from the Location
     * one, because both list parameter types erase to ArrayList.
     */
    public MyIcons(WorldWindowGLSurfaceView wwd, String path,String label,ArrayList<GpxWayPoint> waypoints,String convert) {

        this.wwd = wwd;
        if (path != null)
            this.iconFilePath = path;

        defaultPaint = new TextPaint();
        defaultPaint.setColor(Color.YELLOW);
        this.waypoints=waypoints;
        // With exactly one waypoint, its earthquake data and coordinates are copied into this
        // object. A null magnitude or time leaves that field null, and larger lists copy nothing.
        if(waypoints.size()==1 && waypoints.get(0).getEarthquakeMagnitude()!=null){
            EarthQuakeMagnitude=waypoints.get(0).getEarthquakeMagnitude();
        }
        if(waypoints.size()==1 && waypoints.get(0).getEarthquakeTime()!=null){
            EarthQuakeTime=waypoints.get(0).getEarthquakeTime();
        }
        if(waypoints.size()==1) {
            EarthquakeDepth = waypoints.get(0).getEarthquakeDepth();
            latitude=waypoints.get(0).getLatitude();
            longitude=waypoints.get(0).getLongitude();

        }

    }

    public ArrayList<GpxWayPoint> getWaypoints() {
        return waypoints;
    }

    public boolean isVisible() {
        return Visible;
    }

    public void setVisible(boolean visible) {
        Visible = visible;
    }

    public double getEarthquakeDepth() {
        return EarthquakeDepth;
    }


    public void setEarthquakeDepth(double earthquakeDepth) {
        EarthquakeDepth = earthquakeDepth;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations=locations;
    }

    public void setWaypoints(ArrayList<GpxWayPoint> waypoints) {
        this.waypoints=waypoints;
    }

    /**
     * Draws the locations first, then the waypoints. An invisible instance draws nothing.
     */
    @Override
    public void render(DrawContext dc) {

        if (!Visible){
            return;
        }

        // One Position is reused for every point, and currentPosition refers to this same object.
        // That is why draw must finish before the next setDegrees call.
        Position p = new Position();

        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                count=i;
                p.setDegrees(locations.get(i).getCoordinate().getLat(), locations.get(i).getCoordinate().getLng());

                // Culls any point whose computePoint result lies outside the view frustum, so
                // off-screen points never reach draw.
                if (intersectsFrustum(dc, p)) {
                    this.currentPosition=p;
                    this.currentPosition.elevation=p.elevation;
                    this.currentName=locations.get(i).getName();
                    this.draw(dc);
                }
            }
        }
        if(waypoints!=null) {
            for (int i = 0; i < waypoints.size(); i++) {
                count=i;
                p.setDegrees(waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude());

                if (intersectsFrustum(dc, p)) {
                    this.currentPosition=p;
                    this.currentPosition.elevation=p.elevation;
                    this.currentName=waypoints.get(i).getName();
                    this.draw(dc);
                }
            }
        }
    }

    /**
     * Draws the icon at currentPosition and its currentName label in window pixels. Depth testing
     * is switched off so terrain does not hide the icon or label. The finally block turns depth
     * testing back on, even after an early return.
     */
    public void draw(DrawContext dc) {
        try {

            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // The texture may not exist yet. When it does, its pixel size becomes the icon's base
            // size before scaling.
            GpuTexture texture = dc.getGpuResourceCache().getTexture(this.iconFilePath);

            if (texture != null) {
                this.iconWidth = texture.getWidth();
                this.iconHeight = texture.getHeight();
            }

            // A 64x64 texture with iconScale 1.5 gives 96 by 96 pixels. Before the first texture
            // load both values are 0.
            double sw = this.getScaledIconWidth();
            double sh = this.getScaledIconHeight();

            Rect viewport = dc.getView().getViewport();

            // label font scale depends on the viewport width
            float fontScale = 2;
            // A width up to 800 gives 1.5, 801 to 1199 gives 3, 1200 to 1599 gives 4, and 1600 or
            // more keeps 2.
            if( viewport.width<801){
                fontScale = 1.5f;
            }
            if( viewport.width>800 && viewport.width<1200) {
                fontScale = 3;
            }
            if( viewport.width>1199 && viewport.width<1600) {
                fontScale = 4;
            }

            double scale = this.computeScale(viewport);

            // Orthographic projection that maps viewport pixels, with the origin at the lower
            // left, to clip space, so the quad below is given in window coordinates.
            Matrix mvpMatrix = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0, viewport.height, -1, 1);

            Matrix matrix2 = Matrix.fromIdentity();

            // Projects the point into the window: x and y are pixel coordinates and z is a depth
            // value.
            Vec4 screenPoint = this.computeScreenPointFromPosition(dc, this.currentPosition);

            double a=(-computePitch(dc.getView()));

            // Moves the unit quad's lower-left corner half the icon width left of the screen
            // point, so the icon is centred horizontally and its bottom edge rests on the point.
            // For example, a point at x=500 with sw=96 starts the quad at x=452.
            matrix2.multiplyAndSet(gov.nasa.worldwind.geom.Matrix.fromTranslation(screenPoint.x - sw / 2, screenPoint.y, screenPoint.z));
            // Stretches the unit square to sw by sh pixels.
            matrix2.multiplyAndSet(Matrix.fromScale(sw, sh, 1));

            // Picking mode draws nothing, so the icons take no part in picking.
            if (!dc.isPickingMode()) {
                // Combines the projection and the model transform into the single matrix passed to
                // the shader.
                mvpMatrix = Matrix.fromIdentity().multiplyAndSet(mvpMatrix, matrix2);

                if (texture == null) {
                    // The first draw loads the texture. If there is still no texture afterwards,
                    // an error is logged and the icon is skipped.
                    this.initializeTexture(dc, this.iconFilePath);
                    texture = dc.getGpuResourceCache().getTexture(this.iconFilePath);

                    if (texture == null) {
                        String msg = Logging.getMessage("generic.ImageReadFailed");
                        Logging.error(msg);

                        return;
                    }
                }

                // Built once and cached under programTextureKey. If loading fails, null comes
                // back, the icon is skipped, and loading is tried again on the next draw.
                GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), this.programTextureKey, this.VERTEX_SHADER_PATH_TEXTURE, this.FRAGMENT_SHADER_PATH_TEXTURE);
                if (texture == null || program == null) {
                    return;
                }

                program.bind();
                program.loadUniformMatrix("mvpMatrix", mvpMatrix);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                texture.bind();
                program.loadUniformSampler("sTexture", 0);

                GLES20.glEnable(GLES20.GL_BLEND);
                // Alpha blending lets the map show through the image's transparent parts.
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                // Corners of the unit square in fan order: lower left, lower right, upper right,
                // upper left.
                float[] coord = new float[8];

                coord[0] = 0f;
                coord[1] = 0f;

                coord[2] = 1f;
                coord[3] = 0f;

                coord[4] = 1f;
                coord[5] = 1f;

                coord[6] = 0f;
                coord[7] = 1f;



                int indx = program.getAttribLocation("vertexPoint");

                GLES20.glEnableVertexAttribArray(indx);

                // allocate buffer for final data buffer result
                ByteBuffer bb = ByteBuffer.allocateDirect(coord.length
                        * 4);
                // have order of the bytes
                bb.order(ByteOrder.nativeOrder());
                // create float buffer from byte buffer
                FloatBuffer res = bb.asFloatBuffer();
                // add data
                res.put(coord);
                // reset pointer to first byte
                res.rewind();


                // Two floats per vertex, tightly packed (stride 0).
                GLES20.glVertexAttribPointer(indx, 2, GLES20.GL_FLOAT,
                        false, 0, res);

                // Texture t runs opposite to y, so the first image row (t=0) lands on the quad's
                // top edge and the image appears upright.
                float[] textureCoord = new float[8];

                textureCoord[0] = 0;
                textureCoord[1] = 1;

                textureCoord[2] = 1;
                textureCoord[3] = 1;

                textureCoord[4] = 1;
                textureCoord[5] = 0;

                textureCoord[6] = 0;
                textureCoord[7] = 0;

                int texIdx = program.getAttribLocation("aTextureCoord");

                // Opacity comes from the layer currently being rendered.
                program.loadUniform1f("uOpacity", (float) dc.getCurrentLayer().getOpacity());


                GLES20.glEnableVertexAttribArray(texIdx);

                // allocate buffer for final data buffer result
                ByteBuffer bTexture = ByteBuffer.allocateDirect(textureCoord.length
                        * 4);
                // have order of the bytes
                bTexture.order(ByteOrder.nativeOrder());
                // create float buffer from byte buffer
                FloatBuffer textureRes = bTexture.asFloatBuffer();
                // add data
                textureRes.put(textureCoord);
                // reset pointer to first byte
                textureRes.rewind();

                GLES20.glVertexAttribPointer(texIdx, 2, GLES20.GL_FLOAT,
                        false, 0, textureRes);

                // Four fan vertices make two triangles that cover the quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                Vec4 textPos;
                // textPos is the same object as screenPoint, so these lines also move screenPoint.
                // The offsets use the unscaled texture size: a 64x64 icon puts the label 64 px
                // right of and 32 px above the point, beyond the 96 px wide icon's right edge at
                // +48.
                textPos = screenPoint;
                textPos.x += iconWidth;
                textPos.y += iconHeight / 2;

                drawLabel(dc, currentName, textPos, fontScale);

                GLES20.glDisableVertexAttribArray(indx);
                GLES20.glDisableVertexAttribArray(texIdx);

                // Unbinds the program so later drawing does not run with this shader.
                GLES20.glUseProgram(0);
            }

        } finally {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            if (!dc.isPickingMode()) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                // Sets the blend function back to one / one-minus-source-alpha after the
                // source-alpha blending used above.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
    }
    /**
     * Returns the program cached under programKey, or reads both shader sources and builds a new
     * program, caching it on success. Any exception is logged and null is returned.
     */
    protected GpuProgram getGpuProgram(GpuResourceCache cache, Object programKey, String vertexShader, String fragmentShader)
    {
        GpuProgram program = cache.getProgram(programKey);
        if (program == null)
        {
            try
            {
                GpuProgram.GpuProgramSource programSource = GpuProgram.readProgramSource(vertexShader, fragmentShader);
                program = new GpuProgram(programSource);
                cache.put(programKey, program);
            }
            catch (Exception e)
            {
                String msg = Logging.getMessage("GL.ExceptionLoadingProgram", vertexShader, fragmentShader);
                Logging.error(msg);
            }
        }

        return program;
    }
    /**
     * Loads the image into a GPU texture cached under its path and records the texture's size. The
     * path is tried with a leading slash on the classpath and, failing that, as a file. An
     * IOException is logged and rethrown as WWRuntimeException, and the stream is closed in every
     * case.
     */
    protected void initializeTexture(DrawContext dc, String imageFilePath)
    {
        if (dc.getGpuResourceCache().getTexture(imageFilePath) != null)
            return; // Avoid loading the texture multiple times.

        InputStream iconSteam = null;
        try
        {
            iconSteam = this.getClass().getResourceAsStream("/" + imageFilePath);

            if (iconSteam == null) {
                System.out.println("MyIcon.initializeTexture() iconSteam is null");
                File f = new File(imageFilePath);
                if (f.exists()) {
                    iconSteam = new FileInputStream(f);
                }
            }
            GpuTextureData textureData = GpuTextureData.createTextureData(iconSteam);
            GpuTexture texture = GpuTexture.createTexture(dc, textureData);
            this.iconWidth = texture.getWidth();
            this.iconHeight = texture.getHeight();
            dc.getGpuResourceCache().put(imageFilePath, texture);

        }
        catch (IOException e)
        {
            String message = Logging.getMessage("layers.IOExceptionDuringInitialization");
            Logging.error(message);
            throw new WWRuntimeException(message, e);
        }
        finally
        {
            if (iconSteam != null)
            {
                try
                {
                    iconSteam.close();
                }
                catch (IOException e)
                {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Places the position on the globe at the globe's elevation for that latitude and longitude,
     * ignoring the position's own elevation. It then projects that point into window coordinates.
     */
    private Vec4 computeScreenPointFromPosition ( DrawContext dc,Position pos){

        if(pos == null) {
            System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
        }

        Vec4 screenPoint = new Vec4();
        dc.getView().project(dc.getGlobe().computePointFromPosition(pos.latitude, pos.longitude,
                dc.getGlobe().getElevation(pos.latitude, pos.longitude)), screenPoint);
        return screenPoint;
    }

    /**
     * With the default ShrinkOnly behaviour, the result is 0.2 times the viewport width over the
     * scaled icon width, capped at 1. For a 96 px icon, a 300 px viewport gives 60/96 = 0.625 and
     * a 1000 px viewport gives 1. KeepFixedSize and unknown behaviours give 1.
     */
    protected double computeScale(Rect viewport)
    {
        if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly"))
        {
            return Math.min( 1d, this.compassToViewportScale * viewport.width /
                    this.getScaledIconWidth());
        }
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch"))
        {
            return this.compassToViewportScale * viewport.width / this.getScaledIconWidth();
        }
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize"))
        {
            return 1d;
        }

        return 1d;
    }

    /**
     * Texture pixel width times iconScale; it is 0 until a texture size is known.
     */
    protected double getScaledIconWidth()
    {
        return (double) this.iconWidth * this.iconScale;
    }

    protected double getScaledIconHeight()
    {
        return (double) this.iconHeight * this.iconScale;
    }


    /**
     * Computes the lower-left corner for the scaled icon, either pinned to a viewport corner or
     * centred on locationCenter when that is set, then shifted by locationOffset. For example, a
     * 1000x800 viewport, a 96 px icon, scale 1 and the default NorthEast give (884, 684) with
     * borderWidth 20.
     */
    protected Vec4 computeLocation(Rect viewport, double scale)
    {
        double width = this.getScaledIconWidth();
        double height = this.getScaledIconHeight();

        double sx, sy;

        double scaledWidth = width * scale;
        double scaledHeight = height * scale;

        if (this.locationCenter != null)
        {
            sx = this.locationCenter.x - scaledWidth / 2;
            sy = this.locationCenter.y - scaledHeight / 2;
        }
        else
        {
            if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast"))
            {
                sx = viewport.width - scaledWidth - this.borderWidth;
                sy = viewport.height - scaledHeight - this.borderWidth;
            }
            else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast"))
            {
                sx = viewport.width - scaledWidth - this.borderWidth;
                sy = this.borderWidth;
            }
            else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest"))
            {
                sx = this.borderWidth;
                sy = viewport.height - scaledHeight - this.borderWidth;
            }
            else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest"))
            {
                sx = this.borderWidth;
                sy = this.borderWidth;
            }
            else // use North East
            {
                sx =  viewport.width - scaledWidth - this.borderWidth;
                sy =  viewport.height - scaledHeight - this.borderWidth;
            }
        }

        if (this.locationOffset != null)
        {
            sx += this.locationOffset.x;
            sy += this.locationOffset.y;
        }

        return new Vec4(sx, sy, 0);
    }

    /////////////////////////////////////////
    // heading
    ///////////////////////////////////////
    protected double computeHeading(View view)
    {
        if (view == null)
            return 0.0d;

        return -view.getHeading().degrees;
    }

    /**
     * Returns the negated look-at heading measured against the globe. The result is 0 unless the
     * view is a BasicView.
     */
    protected double computeHeading(DrawContext dc, View view)
    {
        if (view == null)
            return 0.0d;

        if (!(view instanceof BasicView))
            return 0.0d;

        return -((BasicView) view).getLookAtHeading(dc.getGlobe()).degrees;
    }
    ///////////////////////////////////////////
    // pitch
    ////////////////////////////////////////////
    protected double computePitch(View view)
    {
        if (view == null)
            return 0.0d;

        if (!(view instanceof BasicView))
            return 0.0d;

        Angle tilt = ((BasicView) view).getTilt();
        return tilt.degrees;
    }

    /**
     * Works like computePitch(View), but returns the look-at tilt measured against the globe.
     */
    protected double computePitch(DrawContext dc, View view)
    {
        if (view == null)
            return 0.0d;

        if (!(view instanceof BasicView))
            return 0.0d;

        Angle lookAtTilt = ((BasicView) view).getLookAtTilt(dc.getGlobe());
        return lookAtTilt.degrees;
    }

    /**
     * True when the point from computePoint lies inside the view frustum in model coordinates.
     */
    protected boolean intersectsFrustum(DrawContext dc, Position p){
        return dc.getView().getFrustumInModelCoordinates().contains(this.computePoint(dc.getVisibleTerrain(), p));
    }

    /**
     * Returns the model-space point for p on the visible terrain according to altitudeMode.
     * Clamped mode ignores the elevation, and relative mode places the point p.elevation above the
     * terrain. Any other mode treats the elevation as absolute, scaled by the vertical
     * exaggeration.
     */
    protected Vec4 computePoint(Terrain terrain, Position p)
    {
        if ("gov.nasa.worldwind.avkey.ClampToGround".equals(this.altitudeMode))
            return terrain.getSurfacePoint(p.latitude, p.longitude, 0d);
        else if ("gov.nasa.worldwind.avkey.RelativeToGround".equals(this.altitudeMode))
            return terrain.getSurfacePoint(p);
        else // Interpret altitude as absolute.
        {
            double vce = terrain.getVerticalExaggeration();
            return terrain.getGlobe().computePointFromPosition(p, p.elevation * vce);
        }
    }

    public String getLabelText() {
        return labelText;
    }


    ///////////////////////////////////////
    // draw Label
    //////////////////////////////////////
    private void drawLabel( DrawContext dc, String label, Vec4 textPos, float fontScale)
    {
        if (this.textRenderer == null)
        {
            this.textRenderer = new TextRenderer( dc, defaultPaint,fontScale);
        }

        this.textRenderer.getBounds(label);
        int x = (int) textPos.x;
        int y = (int) textPos.y;

        // background
        textRenderer.setColor(this.getBackgroundColor(this.color));
        textRenderer.draw(label, x + 1, y - 1);

        // text
        textRenderer.setColor(this.color);
        textRenderer.draw(label, x, y);
    }

    /**
     * Converts the RGB part of rgba from 0-1 floats to 0-255 and then to HSV. A value component
     * above 0.5 gives 70%-opaque black, and anything else gives 70%-opaque white. The default
     * white text has value 1, so its shadow is black.
     */
    private float[] getBackgroundColor(float[] rgba)
    {
        android.graphics.Color.RGBToHSV((int) (rgba[0] * 255), (int) (rgba[1] * 255), (int) (rgba[2] * 255),
                this.compArray);

        if (compArray[2] > 0.5f) // bright color; make more dim
            return new float[] {0f, 0f, 0f, 0.7f}; // transparent black
        else
            return new float[] {1f, 1f, 1f, 0.7f}; // transparent white
    }

    public void setEarthquakeMagnitude(Number EqMag){
        this.EarthQuakeMagnitude=EqMag;
    }
    public Number getEarthquakeMagnitude() {
        return EarthQuakeMagnitude;
    }
    public void setEarthquakeTime(Number EqTime){
        this.EarthQuakeTime=EqTime;
    }
    public Number getEarthquakeTime() {
        return EarthQuakeTime;
    }

}
