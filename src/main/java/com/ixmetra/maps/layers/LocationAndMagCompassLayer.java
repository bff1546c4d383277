/*
 * Draws a location marker on the map: two compass images plus a crosshair and a status label, all
 * centred on the screen point of the latest GPS fix. Location callbacks store currentPosition with
 * elevation taken from the globe, may move the view to it, and fire a layer property change.
 * Sensor callbacks turn accelerometer and magnetometer readings into magheading and request a
 * redraw, while a local broadcast receiver supplies the label text and picks its colour. Each
 * frame, doRender or doPick queues the OrderedIcon, whose render and pick both call draw. draw
 * does nothing until a fix exists, then runs draw1, draw2 and draw3 in that order. An optional
 * busy layer is shown by setEnabled(true) and hidden once a fix is received or drawn, and dispose
 * must be called to unregister the receiver.
 */
package com.ixmetra.maps.layers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.exception.WWRuntimeException;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.GpuTexture;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LocationAndMagCompassLayer extends AbstractLayer implements SensorEventListener, LocationListener, GpsStatus.Listener
{
	/** Intent extra holding the status text. */
	public static final String TEXT_OUTPUT = "outText";

	/** Metric units for the scale indicator. */
	public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
	/** Imperial units for the scale indicator. */
	public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";
	/** Nautical units for the scale indicator. */
	public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";

    /**
     * Shader pair for the textured compass quads, compiled once and cached under
     * programTextureKey.
     */
    protected String VERTEX_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.vert";  
    protected String FRAGMENT_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.frag";  
    /**
     * A new Object per layer instance, used as the GPU resource cache key, so each instance has
     * its own cached program entry.
     */
    protected final Object programTextureKey = new Object();
    /**
     * Pixel size of the most recently loaded compass texture. Both are zero until
     * initializeTexture runs, and both compass images share them, so whichever texture loaded last
     * sets the size for both.
     */
    protected int iconWidth;
    protected int iconHeight;
    
    /**
     * Classpath or file paths of the two compass images. draw1 turns the orange one by magheading
     * and draw3 turns the red one by deviceheading; a null path skips that image.
     */
    protected String iconFilePath2 = "images/notched-compass-orange.png";
    protected String iconFilePath3 = "images/notched-compass-red.png";
    /**
     * Multiplies the scaled icon size in draw1 and draw3 and the viewport ratio in computeScale.
     * With the default 2 and iconScale 0.5, a 256-pixel texture is drawn 256 units wide before
     * scale.
     */
    protected double compassToViewportScale = 2;
    protected double iconScale = 0.5;
    protected int borderWidth = 20;
    /**
     * Corner key read only by computeLocation; any string it does not match falls back to the
     * north-east corner.
     */
    protected String position = "gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast";
    protected String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
    /**
     * When set, computeLocation centres its box here and ignores position; locationOffset is added
     * afterwards in either case.
     */
    protected Vec4 locationCenter = null;
    protected Vec4 locationOffset = null;
    protected boolean showTilt = true;
    
    protected PickSupport pickSupport = new PickSupport();
    /**
     * Identity texture matrix, loaded only in the pick branches of draw1 and draw3.
     */
    private Matrix texMatrix = Matrix.fromIdentity(); 

    /**
     * Shader pair for the flat-colour crosshair in draw2, cached under programColorKey.
     */
    protected String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
    protected String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";
    protected final Object programColorKey = new Object();

	protected WorldWindowGLSurfaceView wwd;
	Context context;
	ResponseReceiver receiver;

	/**
	 * Status text from the last broadcast. It is empty until one arrives and is drawn every frame
	 * by draw2.
	 */
	private String statusLabelGps = "";
	/**
	 * Optional layer shown while waiting for a fix. busycheck records that setEnabled(true) turned
	 * it on, so onLocationChanged turns it off only once.
	 */
	Layer busyLayer = null;
	boolean busycheck = false;
	/**
	 * True until the first fix after construction or after setUseFollowGpsAltitude(true); only
	 * that fix applies followGpsAltitude as the view range.
	 */
	private boolean firstTime = true;
    
    /**
     * Meters per screen pixel at the current position, recomputed by draw2 each frame.
     */
    private double pixelSize;
    private TextRenderer textRenderer;
    private String unit = UNIT_METRIC;
    /**
     * Label colour in use. The receiver replaces it with one of the three arrays below, so those
     * arrays are shared by reference rather than copied.
     */
    private float[] color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
    private float[] colory = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
    private float[] colorr = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
    private float[] colorg = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
    /**
     * Scratch HSV output, reused by every getBackgroundColor call.
     */
    private final float[] compArray = new float[3];
    /**
     * Its width of 155 is the reference scale length in pixels for draw2; its height of 11 sets
     * the depth range and the label offset there.
     */
    private Rect size = new Rect(0, 0, 155, 11);
	
	/**
	 * Screen point of currentPosition from the latest draw2.
	 */
	Vec4 locationScreenPoint = null;
	/**
	 * Latest fix, with elevation taken from the globe. It is null until onLocationChanged runs,
	 * and draw skips every frame while it is null.
	 */
	private Position currentPosition;
	
	//GPS updates
	private boolean gpsIsOn;
	private boolean gpsUpdate;
	/**
	 * Follow settings read by onLocationChanged: whether to move the view to each fix, and whether
	 * to set the view range to followGpsAltitude once.
	 */
	boolean followGpsLocation = true;
	boolean useFollowGpsAltitude = false;
	double followGpsAltitude = 1000.0;
	
	/**
	 * Latest accelerometer and magnetometer value arrays; magheading is computed only once both
	 * are non-null.
	 */
	float[] mGravity;
	float[] mGeomagnetic;
	/**
	 * deviceheading is in degrees, written by draw2 and read by draw3 in the same frame.
	 * magheading is in degrees, written by onSensorChanged and read by draw1.
	 */
	double deviceheading;
	double magheading;
	
    /**
     * Queued each frame by doRender and doPick, so drawing happens in the ordered-renderable pass.
     */
    protected OrderedIcon orderedImage = new OrderedIcon(this);
    
	/**
	 * Registers the status receiver with the local broadcast manager of the given context; it
	 * stays registered until dispose is called. Opacity starts at 0.8 and picking starts off.
	 */
	public LocationAndMagCompassLayer(WorldWindowGLSurfaceView wwd, Context context)
	{
		this.wwd = wwd;
		this.context = context;

		this.setOpacity(0.8d);
		this.setPickEnabled(false);

		// Listen for local status broadcasts
		IntentFilter filter = new IntentFilter(ResponseReceiver.LOCAL_ACTION);
		this.receiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, filter);

		// Paint used when the text renderer is first built; setPaint replaces it.
		this.defaultPaint = new TextPaint();
		this.defaultPaint.setColor(Color.WHITE);
	}

    @Override
    public void setOpacity(double opacity) {

        super.setOpacity(opacity);
    }

    /** Unregisters the status receiver, for a map page whose view goes. */
    public void dispose() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.receiver);
    }
    
    boolean gpsEnabled = false;
    
    /**
     * Layer toggled by setEnabled, draw and onLocationChanged; null means there is no busy
     * indicator.
     */
    public void setBusyLayer(Layer busyLayer)
    {
    	this.busyLayer = busyLayer;
    }

    public double getCompassToViewportScale()
    {
        return compassToViewportScale;
    }

    public void setCompassToViewportScale(double compassToViewportScale)
    {
        this.compassToViewportScale = compassToViewportScale;
    }

    public double getIconScale()
    {
        return iconScale;
    }

    public void setIconScale(double iconScale)
    {
        this.iconScale = iconScale;
    }

    public String getResizeBehavior()
    {

        return this.resizeBehavior;
    }

    public void setResizeBehavior(String resizeBehavior)
    {

        this.resizeBehavior = resizeBehavior;
    }

    public int getBorderWidth()
    {

        return borderWidth;
    }

    public void setBorderWidth(int borderWidth)
    {

        this.borderWidth = borderWidth;
    }

    public String getPosition()
    {

        return position;
    }

    /**
     * Throws IllegalArgumentException for null. Any other string is accepted, and ones
     * computeLocation does not match act as north-east.
     */
    public void setPosition(String position)
    {

        if (position == null)
        {
            String message = Logging.getMessage("nullValue.CompassPositionIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }
        
        this.position = position;
    }

    public Vec4 getLocationCenter()
    {

        return locationCenter;
    }

    public void setLocationCenter(Vec4 locationCenter)
    {

        this.locationCenter = locationCenter;
    }

    public Vec4 getLocationOffset()
    {

        return locationOffset;
    }

    public void setLocationOffset(Vec4 locationOffset)
    {

        this.locationOffset = locationOffset;
    }

    @Override
    protected void doRender(DrawContext dc)
    {
        // Only queues the renderable; the drawing runs later, when the ordered renderable is
        // processed.
        dc.addOrderedRenderable(this.orderedImage);
    }
    
    @Override
    protected void doPick(DrawContext dc, Point pickPoint)
    {
        // Same queueing as rendering; draw picks its branch from dc.isPickingMode.
        dc.addOrderedRenderable(this.orderedImage);
    }

    public boolean isShowTilt()
    {
        return showTilt;
    }

    public void setShowTilt(boolean showTilt)
    {
        this.showTilt = showTilt;
    }
    
	/**
	 * Requires a fix. Once drawing starts, the busy layer is hidden and busycheck is cleared, so
	 * onLocationChanged does not hide it again.
	 */
	protected void draw(DrawContext dc)
	{
        if(currentPosition == null)	{
    		return;
    	}
        
        busycheck = false;
        if(busyLayer != null)	{
        	busyLayer.setEnabled(false);
        }
		
		// Order matters here: draw1 loads the first texture, which sets iconWidth, and draw2 sets
		// deviceheading before draw3 reads it.
		draw1(dc);	
		draw2(dc);
		draw3(dc);
	}

    /**
     * Draws a crosshair sized from a rounded scale length, plus the status label. It projects
     * currentPosition to the screen and finds meters per pixel there. It turns the 155-pixel
     * reference into a distance in the chosen unit, rounds that down to 1, 2 or 5 times a power of
     * ten, and scales the arm length to match. Example: 2 m per pixel, scale 1, metric gives d =
     * 310, oom = 2, first digit 3, rounded 200, newWidth = 155*200/310 = 100, so each arm is 75
     * units.
     */
    public void draw2(DrawContext dc) {
    	
    	if(currentPosition == null)	{
    		System.out.println("AndroidLocator.draw() currentPosition is null return do not draw");
    		return;
    	}
    	
        try
        {
			// Depth test is off so the overlay draws over the globe; the finally block turns it
			// back on.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            
			double scaledWidth = size.width;
			double scaledHeight = size.height;

	        Rect viewport = dc.getView().getViewport();
	        double maxWidth = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;
	        // Orthographic projection in pixels with the origin at the bottom left. The depth
	        // range is 0.6 of the larger size dimension each way, about 93 for 155 by 11.
	        Matrix projection = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0, viewport.height,
	            -0.6 * maxWidth, 0.6 * maxWidth);
	        Matrix modelview = Matrix.fromIdentity();

	        // Before any texture is loaded, iconWidth is zero; ShrinkOnly then divides by 0.0 and
	        // returns min(1, infinity) = 1.
	        double scale = this.computeScale(viewport);

            Vec4 locationCenter = this.computeScreenPointFromPosition(dc, currentPosition);
            locationScreenPoint = locationCenter;
            Position northPosition;
            northPosition = new Position();
            // A fixed position is projected to the screen, and deviceheading becomes the angle
            // between its screen point and the fix's screen point, each read as a vector from the
            // screen origin.
            northPosition.setDegrees(78.3d,104,0d);
            Vec4 northPointer = this.computeScreenPointFromPosition(dc, northPosition);
            this.deviceheading = this.locationScreenPoint.angleBetween3(northPointer).degrees;
            
            getViewportCenterPosition(dc);
            
            if(this.currentPosition != null)	{
            	// Point on the globe for the fix, using the elevation that onLocationChanged took
            	// from the globe.
            	Vec4 pt = dc.getGlobe().computePointFromPosition(this.currentPosition);
	            modelview.multiplyAndSet(Matrix.fromTranslation(locationCenter.x, locationCenter.y, locationCenter.z));
	            modelview.multiplyAndSet(Matrix.fromScale(scale, scale, 1d));
	            // Meters per pixel at the eye-to-fix distance, from computePixelSizeAtDistance.
	            this.pixelSize = this.computePixelSizeAtDistance(dc.getView().getEyePoint().distanceTo3(pt), dc.getView().getFieldOfView(),dc.getView().getViewport());
	            // Ground length in meters of the 155-pixel reference at the current scale.
	            Double d = pixelSize * scaledWidth * scale;
		        if (this.unit.equals(UNIT_METRIC))
		        {
		            // Above 10000 m the value is switched to kilometres; for example, 25000
		            // becomes 25.
		            if (d > 10000)
		                d = d / 1000d;
		        }
		        else if (this.unit.equals(UNIT_IMPERIAL))
		        {
		        	// Meters to feet; above 5280 feet the value becomes miles.
		        	d = d * 3.280839895;
		            if (d > 5280d)
		                d = d / 5280d;
		        }
		        else if (this.unit.equals(UNIT_NAUTICAL))
		        {
		        	// Meters to feet; above 6076 feet the value becomes nautical miles.
		        	d = d * 3.280839895;
		            if (d > 6076d)
		                d = d / 6076d;
		        }
		        // Power of ten of d: 310 gives 2 and 25 gives 1.
		        double oom = (int) Math.floor(Math.log10(d));
		        if (!(Double.isNaN(oom)))
		        {
		            // First digit of d formatted with no decimals; 310 gives 3.
		            String s = String.format("%.0f", d);
		            String firstDigit = s.substring(0, 1);
		            int first = Integer.parseInt(firstDigit);
		            // Round the scale length down to 1, 2 or 5 times a power of ten
		            double rounded = first * Math.pow(10d, oom);
		            if (first >= 5)
		                rounded = 5 * Math.pow(10d, oom);
		            else if (first >= 2)
		                rounded = Math.pow(10d, oom) * 2;
	                // Shrinks the reference width by rounded/d so the drawn length matches the
	                // rounded distance. For example, 25 km metric gives 155*20/25 = 124.
	                double newWidth = scaledWidth * rounded / d;
                
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
				    // Null when shader loading failed; nothing is then drawn this frame beyond the
				    // state reset in finally.
				    GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programColorKey, VERTEX_SHADER_PATH_COLOR, FRAGMENT_SHADER_PATH_COLOR);
	                if (program != null)
	                {
	                	float[] bgColor = this.getBackgroundColor(color);
	                    program.bind();
	                    program.loadUniform1f("uOpacity", this.getOpacity());
	                    program.loadUniform4f("uColor", .5, .5, 1, bgColor[3]);
    	                	
    	                modelview.multiplyAndSet(Matrix.fromTranslation(0, 0, 0));

    	                program.loadUniformMatrix("mvpMatrix", Matrix.fromIdentity().multiplyAndSet(projection, modelview));
                    	
                        // Vertex position attribute; drawCrosshairs points it at each line's
                        // buffer in turn.
                        int ref = program.getAttribLocation("vertexPoint");
                        GLES20.glEnableVertexAttribArray(ref);

					    program.loadUniform4f("uColor", 1.0, 0.2705880105495453, 0.0, this.getOpacity());

	                    // Centre marker cross hairs
	                    modelview.multiplyAndSet(Matrix.fromTranslation(-1d / scale, 1d / scale, 0));       
				        this.drawCrosshairs(dc, newWidth, scaledHeight, ref);

				        // Text size by screen width
						float textScale = 2f;
						// Label scale by viewport width: up to 800 gives 1.5, 801 to 1199 gives 3,
						// 1200 to 1599 gives 4, and 1600 or more keeps 2. drawLabel only uses the
						// value when it first builds its renderer.
						if(viewport.width < 801)	{
							textScale = 1.5f;
						} else if(viewport.width > 800 && viewport.width < 1200) {
							textScale = 3f;
						} else if(viewport.width > 1199 && viewport.width < 1600) {
							textScale = 4f;
						}
	                    Vec4 vcff;
	                    vcff = computeLocation(viewport, scale);
	                    double heightf = size.height;
	                    this.drawLabel(dc, statusLabelGps, vcff.add3(new Vec4(5, heightf*scale*8, 0)), textScale);
	                }
		        }
            }
        }
        finally
        {
            // Leaves depth testing on and blending as ONE, ONE_MINUS_SRC_ALPHA for whatever renders
            // next, even when the bar was not drawn.
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
	}
	
    /**
     * Draws the orange compass image near the fix, turned by magheading; in picking mode it draws
     * a flat quad that reports a heading for the pick point instead. The modelview translates to
     * the fix and scales. It then rotates about the icon centre, tilting about X by 70 times
     * pitch/90 (a 45 degree tilt gives 35) and turning about Z by the heading. Finally it
     * stretches the unit quad to the icon size.
     */
    protected void draw1(DrawContext dc)
    {
        // A null compass image means do not draw the compass.
        if (this.iconFilePath2 == null)
            return;

        try
        {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Zero on the first frame, because iconWidth and iconHeight are only set once
            // initializeTexture loads the image further down.
            double scaledWidth = this.getScaledIconWidth() * this.compassToViewportScale;
            double scaledHeight = this.getScaledIconHeight() * this.compassToViewportScale;

            Rect viewport = dc.getView().getViewport();
            double maxWidth = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;
            // Keeps the depth range from collapsing to zero on that first frame.
            if(maxWidth == 0d) {
            	maxWidth = 1d;
            }
            Matrix projection = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0, viewport.height,
                -0.6 * maxWidth, 0.6 * maxWidth);
            Matrix modelview = Matrix.fromIdentity();

            double scale = this.computeScale(viewport);

            Vec4 locationCenter = this.computeScreenPointFromPosition(dc, currentPosition);
            double pitch = this.computePitch(dc.getView());

            // Offsets the quad origin from the fix by 100 and 128 times
            // scale*compassToViewportScale/2, which is 100 and 128 units at scale 1 with the
            // default factor of 2.
            modelview.multiplyAndSet(Matrix.fromTranslation(
                locationCenter.x - 100 * scale * this.compassToViewportScale / 2d,
                locationCenter.y - 128 * scale * this.compassToViewportScale / 2d,
                locationCenter.z));
            modelview.multiplyAndSet(Matrix.fromScale(scale, scale, 1d));

			if (!dc.isPickingMode())
			{
	            // Translating to the icon centre, rotating and translating back makes both
	            // rotations pivot on the centre.
	            modelview.multiplyAndSet(Matrix.fromTranslation(scaledWidth / 2d, scaledHeight / 2d, 0d));
	
	            if (this.showTilt)
	            {
	                modelview.multiplyAndSet(Matrix.fromRotationX(Angle.fromDegrees(70d * (pitch / 90d))));
	            }
	            modelview.multiplyAndSet(Matrix.fromRotationZ(Angle.fromDegrees(this.magheading)));
	            modelview.multiplyAndSet(Matrix.fromTranslation(-scaledWidth / 2d, -scaledHeight / 2d, 0d));
	
	            modelview.multiplyAndSet(Matrix.fromScale(scaledWidth, scaledHeight, 1d));
	
	            Matrix mvpMatrix = Matrix.fromIdentity().multiplyAndSet(projection, modelview);

                // Textures are cached by image path. A miss loads the image once; a second miss
                // logs and leaves the frame with only the finally reset.
                GpuTexture texture = dc.getGpuResourceCache().getTexture(this.iconFilePath2);
                if (texture == null)
                {
                    this.initializeTexture(dc, this.iconFilePath2);
                    texture = dc.getGpuResourceCache().getTexture(this.iconFilePath2);
                    if (texture == null)
                    {
                        Logging.error(Logging.getMessage("generic.ImageReadFailed"));
                        return;
                    }
                }
                GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programTextureKey, VERTEX_SHADER_PATH_TEXTURE, FRAGMENT_SHADER_PATH_TEXTURE);
                if (texture != null && program != null) {
	                program.bind();
	                program.loadUniformMatrix("mvpMatrix", mvpMatrix);
	    			
	                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	                texture.bind();
	                program.loadUniformSampler("sTexture", 0);
	                GLES20.glEnable(GLES20.GL_BLEND);
	                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    			
	    			// Unit square drawn as a four-vertex fan; the modelview scale stretches it to
	    			// the icon size.
	    			float[] v_triangle1 = new float[] {0, 0,
	    					1, 0,
	    					1, 1,
	    					0, 1};
                    int ref = program.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(ref);
					// Direct, native-order buffer, because glVertexAttribPointer reads it straight
					// from client memory.
					FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(v_triangle1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					vertexBuffer.put(v_triangle1);
					vertexBuffer.rewind();
			        GLES20.glVertexAttribPointer(ref, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			        
			        // Texture coords
    	   			float[] v_texcoor = new float[] { 
    	   					0, 1, // reverse y
    	   					1, 1,
    	   					1, 0,
    	   					0, 0
    	   			};
    	   			int texRef = program.getAttribLocation("aTextureCoord");
	                GLES20.glEnableVertexAttribArray(texRef);
			        // Opacity is read from the draw context's current layer, not from
			        // this.getOpacity().
			        program.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());
			        FloatBuffer vertexBuffer2 = ByteBuffer.allocateDirect(v_texcoor.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			        vertexBuffer2.put(v_texcoor);
			        vertexBuffer2.rewind();
			        GLES20.glVertexAttribPointer(texRef, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer2);
			        
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, v_triangle1.length / 2);
					GLES20.glDisableVertexAttribArray(ref);
					GLES20.glDisableVertexAttribArray(texRef);
					// Unbinds the program so later renderers start with no program bound.
					GLES20.glUseProgram(0);
                }
			}	else {
                // Configure the drawing context to compute pick colors.
                this.pickSupport.clearPickList();
                this.pickSupport.beginPicking(dc);
                try
                {
                    int colorCode = dc.getPickColor(dc.getPickPoint());
                    PickedObject po = new PickedObject(colorCode, this, null, false);
                    this.pickSupport.addPickableObject(po);

                    // If this layer is being drawn in response to a pick resolve operation, then Use the pick point set on
                    // DrawContext to compute the heading relative to that position.
                    if (dc.getPickPoint() != null)
                    {
                        // Heading of the pick point from the icon centre, as atan2 of dx and dy.
                        // The pick y is subtracted from the viewport height because it counts from
                        // the top. A point straight to the right gives 90 degrees, and -30 is
                        // stored as 330.
                        Vec4 centerScreen = new Vec4(
                            locationCenter.x + (scaledWidth * scale / 2d),
                            locationCenter.y + (scale * scaledHeight / 2d),
                            0);
                        Angle a = Angle.fromRadians(
                            Math.atan2(dc.getPickPoint().x - centerScreen.x, viewport.height - dc.getPickPoint().y - centerScreen.y));

                        po.setValue("Heading", a.degrees >= 0 ? a : a.addDegrees(360));
                    }

	                GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programTextureKey, VERTEX_SHADER_PATH_TEXTURE, FRAGMENT_SHADER_PATH_TEXTURE);
	                program.bind();
                    program.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());
                    program.loadUniformMatrix("texMatrix", this.texMatrix);
                	
                    modelview.multiplyAndSet(Matrix.fromScale(scaledWidth, scaledHeight, 1d));

   					float[] v_triangle1 = new float[] {0, 0,
 	    					1, 0,
 	    					1, 1,
 	    					0, 1};
					FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(v_triangle1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					vertexBuffer.put(v_triangle1);
					vertexBuffer.rewind();
                 	int ref = program.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(ref);
			        GLES20.glVertexAttribPointer(ref, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, v_triangle1.length / 2);
			        GLES20.glDisableVertexAttribArray(ref);
			        GLES20.glUseProgram(0);
                }
                finally
                {
                    this.pickSupport.endPicking(dc);
                    this.pickSupport.resolvePick(dc, dc.getPickPoint(), this);
                }
			}
        }
        finally
        {
            // Depth test is always re-enabled; the texture unbind and blend reset run only outside
            // picking mode, matching where they were changed.
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            if (!dc.isPickingMode())
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
    }

    /**
     * Same drawing and picking as draw1, but with the red image turned about Z by -deviceheading
     * from draw2 instead of magheading. Loading this texture overwrites iconWidth and iconHeight.
     */
    protected void draw3(DrawContext dc)
    {
        // A null compass image means do not draw the compass.
        if (this.iconFilePath3 == null)
            return;

        try
        {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            double scaledWidth = this.getScaledIconWidth() * this.compassToViewportScale;
            double scaledHeight = this.getScaledIconHeight() * this.compassToViewportScale;

            Rect viewport = dc.getView().getViewport();
            
            double maxWidth = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;
            if(maxWidth == 0d) {
            	maxWidth = 1d;
            }
            Matrix projection = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0, viewport.height,
                -0.6 * maxWidth, 0.6 * maxWidth);
            Matrix modelview = Matrix.fromIdentity();

            double scale = this.computeScale(viewport);

            Vec4 locationCenter = this.computeScreenPointFromPosition(dc, currentPosition);
            double pitch = this.computePitch(dc.getView());

            modelview.multiplyAndSet(Matrix.fromTranslation(
                locationCenter.x - 100 * scale * this.compassToViewportScale / 2d,
                locationCenter.y - 128 * scale * this.compassToViewportScale / 2d,
                locationCenter.z));
            modelview.multiplyAndSet(Matrix.fromScale(scale, scale, 1d));

			if (!dc.isPickingMode())
			{
	            modelview.multiplyAndSet(Matrix.fromTranslation(scaledWidth / 2d, scaledHeight / 2d, 0d));
	
	            if (this.showTilt)
	            {
	                modelview.multiplyAndSet(Matrix.fromRotationX(Angle.fromDegrees(70d * (pitch / 90d))));
	            }
	            modelview.multiplyAndSet(Matrix.fromRotationZ(Angle.fromDegrees(-deviceheading))); // towards north rather than the magnetic bearing
	            modelview.multiplyAndSet(Matrix.fromTranslation(-scaledWidth / 2d, -scaledHeight / 2d, 0d));
	
	            modelview.multiplyAndSet(Matrix.fromScale(scaledWidth, scaledHeight, 1d));
	
	            Matrix mvpMatrix = Matrix.fromIdentity().multiplyAndSet(projection, modelview);

                GpuTexture texture = dc.getGpuResourceCache().getTexture(this.iconFilePath3);
                if (texture == null)
                {
                    this.initializeTexture(dc, this.iconFilePath3);
                    texture = dc.getGpuResourceCache().getTexture(this.iconFilePath3);
                    if (texture == null)
                    {
                        Logging.error(Logging.getMessage("generic.ImageReadFailed"));
                        return;
                    }
                }
                GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programTextureKey, VERTEX_SHADER_PATH_TEXTURE, FRAGMENT_SHADER_PATH_TEXTURE);
                if (texture != null && program != null) {
	                program.bind();
	                program.loadUniformMatrix("mvpMatrix", mvpMatrix);
		    			
	                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	                texture.bind();
	                program.loadUniformSampler("sTexture", 0);
	                GLES20.glEnable(GLES20.GL_BLEND);
	                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    			
	    			float[] v_triangle1 = new float[] {0, 0,
	    					1, 0,
	    					1, 1,
	    					0, 1};
                    int ref = program.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(ref);
					FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(v_triangle1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					vertexBuffer.put(v_triangle1);
					vertexBuffer.rewind();
			        GLES20.glVertexAttribPointer(ref, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			        
			        // Texture coords
    	   			float[] v_texcoor = new float[] { 
    	   					0, 1,
    	   					1, 1,
    	   					1, 0,
    	   					0, 0
    	   			};
    	   			int texRef = program.getAttribLocation("aTextureCoord");
	                GLES20.glEnableVertexAttribArray(texRef);
			        program.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());
			        FloatBuffer vertexBuffer2 = ByteBuffer.allocateDirect(v_texcoor.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			        vertexBuffer2.put(v_texcoor);
			        vertexBuffer2.rewind();
			        GLES20.glVertexAttribPointer(texRef, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer2);
			        
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, v_triangle1.length / 2);
					GLES20.glDisableVertexAttribArray(ref);
					GLES20.glDisableVertexAttribArray(texRef);
					GLES20.glUseProgram(0);
                }
			}	else {
                // Configure the drawing context to compute pick colors.
                this.pickSupport.clearPickList();
                this.pickSupport.beginPicking(dc);
                try
                {
                    int colorCode = dc.getPickColor(dc.getPickPoint());
                    PickedObject po = new PickedObject(colorCode, this, null, false);
                    this.pickSupport.addPickableObject(po);

                    // If this layer is being drawn in response to a pick resolve operation, then Use the pick point set on
                    // DrawContext to compute the heading relative to that position.
                    if (dc.getPickPoint() != null)
                    {
                        // Same pick-point heading as in draw1: a point straight to the right gives
                        // 90 degrees, and negative angles gain 360.
                        Vec4 centerScreen = new Vec4(
                            locationCenter.x + (scaledWidth * scale / 2d),
                            locationCenter.y + (scale * scaledHeight / 2d),
                            0);
                        Angle a = Angle.fromRadians(
                            Math.atan2(dc.getPickPoint().x - centerScreen.x, viewport.height - dc.getPickPoint().y - centerScreen.y));

                        po.setValue("Heading", a.degrees >= 0 ? a : a.addDegrees(360));
                    }

	                GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programTextureKey, VERTEX_SHADER_PATH_TEXTURE, FRAGMENT_SHADER_PATH_TEXTURE);
	                program.bind();
                    program.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());
                    program.loadUniformMatrix("texMatrix", this.texMatrix);
                	
                    modelview.multiplyAndSet(Matrix.fromScale(scaledWidth, scaledHeight, 1d));

   					float[] v_triangle1 = new float[] {0, 0,
 	    					1, 0,
 	    					1, 1,
 	    					0, 1};
					FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(v_triangle1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					vertexBuffer.put(v_triangle1);
					vertexBuffer.rewind();
                 	int ref = program.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(ref);
			        GLES20.glVertexAttribPointer(ref, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, v_triangle1.length / 2);
			        GLES20.glDisableVertexAttribArray(ref);
			        GLES20.glUseProgram(0);
                }
                finally
                {
                    this.pickSupport.endPicking(dc);
                    this.pickSupport.resolvePick(dc, dc.getPickPoint(), this);
                }
			}
        }
        finally
        {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            if (!dc.isPickingMode())
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
    }

    
    /**
     * ShrinkOnly caps compassToViewportScale times viewport width over scaled icon width at 1; a
     * 1080 px viewport, 128-unit icon and factor 2 give 16.9, so 1. Stretch uses that ratio
     * uncapped. KeepFixedSize, or any other value, gives 1.
     */
    protected double computeScale(Rect viewport)
    {
        if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly"))
            return Math.min(1.0, this.compassToViewportScale * viewport.width / this.getScaledIconWidth());
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch"))
            return this.compassToViewportScale * viewport.width / this.getScaledIconWidth();
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize"))
            return 1;
        else
            return 1;
    }

    /**
     * Both scaled sizes are zero until a texture has been loaded.
     */
    protected double getScaledIconWidth()
    {
        return this.iconWidth * this.iconScale;
    }

    protected double getScaledIconHeight()
    {
        return this.iconHeight * this.iconScale;
    }

    /**
     * Returns the lower-left corner of an icon-sized box. It is centred on locationCenter when
     * that is set; otherwise it sits in a viewport corner inset by borderWidth, with north-east
     * used for unknown keys. locationOffset is then added. Example: NorthEast, 1080 by 1920
     * viewport, 128-unit icon, scale 1 gives x = 1080-128-20 = 932 and y = 1920-128-20 = 1772.
     */
    protected Vec4 computeLocation(Rect viewport, double scale)
    {
        double w = this.getScaledIconWidth();
        double h = this.getScaledIconHeight();

        double scaledWidth = w * scale;
        double scaledHeight = h * scale;

        double x = 0, y = 0;

        if (this.locationCenter != null)
        {
            x = this.locationCenter.x - scaledWidth / 2d;
            y = this.locationCenter.y - scaledHeight / 2d;
        }
        else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast"))
        {
            x = viewport.width - scaledWidth - this.borderWidth;
            y = viewport.height - scaledHeight - this.borderWidth;
        }
        else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast"))
        {
            x = viewport.width - scaledWidth - this.borderWidth;
            y = 0 + this.borderWidth;
        }
        else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest"))
        {
            x = 0 + this.borderWidth;
            y = viewport.height - scaledHeight - this.borderWidth;
        }
        else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest"))
        {
            x = 0 + this.borderWidth;
            y = 0 + this.borderWidth;
        }
        else // use North East
        {
            x = viewport.width - scaledWidth - this.borderWidth;
            y = viewport.height - scaledHeight - this.borderWidth;
        }

        if (this.locationOffset != null)
        {
            x += this.locationOffset.x;
            y += this.locationOffset.y;
        }

        return new Vec4(x, y, 0);
    }
    
    /**
     * Computes the current heading in decimal degrees of the specified view.
     *
     * @param view the view to compute the heading for.
     *
     * @return The negated heading of the view, or 0 if the view is null.
     */
    protected double computeHeading(View view)
    {
        if (view == null)
            return 0;

        return -view.getHeading().degrees;
    }

    /**
     * Negated look-at heading on dc's globe in degrees; 0 for a null or non-BasicView view.
     */
    protected double computeHeading(DrawContext dc, View view)
    {
        if (view == null)
            return 0;

        if (!(view instanceof BasicView))
            return 0;

        // Gets the compass heading relative to globe's north direction.
        return -((BasicView) view).getLookAtHeading(dc.getGlobe()).degrees;
    }
    
    /**
     * Computes the current pitch in decimal degrees of the specified view.
     *
     * @param view the view to compute the pitch for.
     *
     * @return The view's current tilt, or 0 if the view is null or not a {@link BasicView}.
     */
    protected double computePitch(View view)
    {
        if (view == null)
            return 0;

        if (!(view instanceof BasicView))
            return 0;


        return ((BasicView) view).getTilt().degrees;
    }
    
    /**
     * Look-at tilt on dc's globe in degrees; 0 for a null or non-BasicView view.
     */
    protected double computePitch(DrawContext dc, View view)
    {
        if (view == null)
            return 0;

        if (!(view instanceof BasicView))
            return 0;

        return ((BasicView) view).getLookAtTilt(dc.getGlobe()).degrees;
    }

    /**
     * Returns the cached program for programKey; on a miss it builds one from the two shader paths
     * and caches it. On any exception it logs and returns null without caching anything, so the
     * next call tries again.
     */
    protected GpuProgram getGpuProgram(GpuResourceCache gpuResourceCache, Object programKey, String vertexShaderPath, String fragmentShaderPath)
    {
        GpuProgram program = gpuResourceCache.getProgram(programKey);

        if (program == null)
        {
            try
            {
                GpuProgram.GpuProgramSource source = GpuProgram.readProgramSource(vertexShaderPath, fragmentShaderPath);
                program = new GpuProgram(source);
                gpuResourceCache.put(programKey, program);
            }
            catch (Exception e)
            {
                Logging.error(Logging.getMessage("GL.ExceptionLoadingProgram", vertexShaderPath, fragmentShaderPath));
            }
        }

        return program;
    }

    /**
     * Loads an icon image into the GPU cache under its path and records the texture size in
     * iconWidth and iconHeight. The classpath with a leading slash is tried first, then a file at
     * that path. The stream is closed even if texture creation throws, and an IOException is
     * rethrown as WWRuntimeException.
     */
    protected void initializeTexture(DrawContext dc, String iconFilePath)
    {
        // Already cached: the texture is kept, and iconWidth and iconHeight stay as they are.
        if (dc.getGpuResourceCache().getTexture(iconFilePath) != null)
            return;

        try
        {
            InputStream iconStream = this.getClass().getResourceAsStream("/" + iconFilePath);
             
            // Fall back to a file path
			if (iconStream == null)	{
				System.out.println("CompassLayer.initializeTexture() iconSteam is not null");
				File file = new File(iconFilePath);
				 
				if (file.exists()) {
					iconStream = new FileInputStream(file);
				}
			}

            GpuTexture texture;
            try
            {
                texture = GpuTexture.createTexture(dc, GpuTextureData.createTextureData(iconStream));
            }
            finally
            {
                if (iconStream != null)
                    iconStream.close();
            }
            texture.bind();

            this.iconWidth = texture.getWidth();
            this.iconHeight = texture.getHeight();

            dc.getGpuResourceCache().put(iconFilePath, texture);
        }
        catch (IOException e)
        {
            String msg = Logging.getMessage("layers.IOExceptionDuringInitialization");
            Logging.error(msg);
            throw new WWRuntimeException(msg, e);
        }
    }

	@Override
	public String toString()
	{
	    return Logging.getMessage("layers.CompassLayer.Name");
	}
	
    //Draw a crosshair
    private void drawCrosshairs(DrawContext dc, double newWidth, double height, int ref)
    {
		// The line width stays at 3 after this method returns.
		GLES20.glLineWidth(3f);
        float crossover = (float) (newWidth * 0.75);
		float[] coordinates = new float[] {
			0, 0, 0,   
			0, 0, 0,					
			crossover, 0, 0,							
			crossover, 0, 0,                                                  
    	}; 
		GLES20.glVertexAttribPointer(ref, 3, GLES20.GL_FLOAT, false, 0, createBuffer(coordinates));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, coordinates.length/3);
		
		float[] coordinates2 = new float[] {
				0, 0, 0,
				0, crossover, 0,
	    	}; 
		GLES20.glVertexAttribPointer(ref, 3, GLES20.GL_FLOAT, false, 0, createBuffer(coordinates2));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, coordinates2.length/3);

		float negativeCrossover = (float) (newWidth * -1.0 * 0.75);
		float[] coordinates3 = new float[] {
			0, 0, 0,
			0, negativeCrossover, 0,
    	}; 
		GLES20.glVertexAttribPointer(ref, 3, GLES20.GL_FLOAT, false, 0, createBuffer(coordinates3));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, coordinates3.length/3);
		
		float[] coordinates4 = new float[] {
				0, 0, 0,
				negativeCrossover, 0, 0,
	    	}; 
		GLES20.glVertexAttribPointer(ref, 3, GLES20.GL_FLOAT, false, 0, createBuffer(coordinates4));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, coordinates4.length/3);
    }
    
    /**
     * Copies the floats into a newly allocated direct, native-order buffer, rewound to 0 and ready
     * for glVertexAttribPointer.
     */
    protected FloatBuffer createBuffer(float[] source)
	{
		FloatBuffer fb = ByteBuffer.allocateDirect(source.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(source);
		fb.rewind();
		
		return fb;
	}

	/**
	 * Stores the fix with the globe's elevation at its latitude and longitude, not the location's
	 * own altitude; the world window's view must be a BasicView for the cast. If busycheck is set,
	 * the busy layer is hidden once. When the layer is enabled and following, the view moves to
	 * every fix. The first fix after construction or after setUseFollowGpsAltitude(true) also sets
	 * the range. An enabled layer then fires a property change with itself as the new value.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Elevation is taken from the globe
		if(wwd != null)	{
			BasicView view = (BasicView) wwd.getView();
			Globe globe = wwd.getModel().getGlobe();
			currentPosition = Position.fromDegrees(location.getLatitude(), location.getLongitude(), globe.getElevation(Angle.fromDegrees(location.getLatitude()), Angle.fromDegrees(location.getLongitude())));	
			if(currentPosition != null) {
				if(busycheck == true)	{
	        		if(busyLayer != null)	{
	                	busyLayer.setEnabled(false);
	        		}
		        	busycheck = false;	
				}
				if(isEnabled() && this.followGpsLocation == true)	{
					view.setLookAtPosition(currentPosition);
					if(firstTime == true)	{
						if(this.useFollowGpsAltitude == true)	{
							view.setRange(this.followGpsAltitude);
						}
						
						firstTime = false;
					}
				}
			} 
			
			if(isEnabled()) {
				this.firePropertyChange("gov.nasa.worldwind.avkey.Layer", null, this);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
        // gpsEnabled follows only the provider enable and disable callbacks.
        gpsEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
        gpsEnabled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onGpsStatusChanged(int p1)
	{
	    // Only the started event is handled; every other status event is ignored.
	    switch (p1)
	    {
	    case GpsStatus.GPS_EVENT_STARTED:
	    	gpsIsOn = true;
            gpsUpdate = true;
	        break;
	    }
	}
	
    //Return screen point from lat/long
    private Vec4  computeScreenPointFromPosition(DrawContext dc, Position pos)
    {
    	if(pos == null)	{
    		System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
    	}
    	
    	// draw checks currentPosition before any call here. The result is in screen coordinates,
    	// and the elevation comes from the globe rather than from pos.
    	Vec4 result = new Vec4();
    	// Elevation is taken from the globe
    	dc.getView().project(dc.getGlobe().computePointFromPosition(pos.latitude, pos.longitude, dc.getGlobe().getElevation(pos.latitude, pos.longitude)), result);

    	return result;
    }
    
    /**
     * Computes the width, in meters, of a pixel at the specified distance from the eye point.
     *
     * @param distance the distance at which to compute a pixel dimension in meters.
     * @param fov the field of view of the eye point.
     * @param viewport the viewport dimensions.
     *
     * @return The horizontal meters-per-pixel at the specified distance.
     *
     * @throws IllegalArgumentException if the field of view or the viewport is null.
     */
    private double computePixelSizeAtDistance(double distance, Angle fov, Rect viewport)
    {
        if (fov == null)
        {
            String msg = Logging.getMessage("nullValue.AngleIsNull");
            Logging.error(msg);
            throw new IllegalArgumentException(msg);
        }

        if (viewport == null)
        {
            String msg = Logging.getMessage("nullValue.RectangleIsNull");
            Logging.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // The distance may validly be zero or negative, so we allow any value to be passed to this method.

        double viewportWidth = viewport.width <= 0 ? 1 : viewport.width;
        // 2*tan(fov/2)/width gives meters per pixel for each meter of distance. A 45 degree fov at
        // 1080 px gives about 0.000767, so at 10000 m one pixel spans about 7.7 m.
        double pixelSizePerMeter = 2 * fov.tanHalfAngle() / viewportWidth;
        return Math.abs(distance) * pixelSizePerMeter; //meters per pixel at distance
    }
    
    /**
     * Uses the HSV value, which is the largest of r, g and b over 255: above 0.5 returns black,
     * otherwise white, both at alpha 0.7. The default white and the red, yellow and green status
     * colours all have value 1, so they all get black.
     */
    private float[] getBackgroundColor(float[] color)
    {
        // Compute the perceived brightness of the foreground color, and set the background color to either white or
        // black depending on that brightness.
        Color.RGBToHSV((int) (255 * color[0]), (int) (255 * color[1]), (int) (255 * color[2]), compArray);
        if (compArray[2] > 0.5)
            return new float[] {0, 0, 0, 0.7f};
        else
            return new float[] {1, 1, 1, 0.7f};
    }
    
    /**
     * Obtain the lat/lon position at current center of viewport.
     *
     * @return position at current screen center, or null if none
     */
    private Position getViewportCenterPosition(DrawContext dc)
    {
    	// Get screen center point
    	Point screenCenter = new Point(dc.getViewportWidth()/2, dc.getViewportHeight()/2);
    	
    	// The screen centre is half the viewport width and height, for example (540, 960) for 1080
    	// by 1920; null is returned when computePositionFromScreenPoint reports no hit.
    	Position pos = new Position();
    	if(dc.getView().computePositionFromScreenPoint(dc.getGlobe(), screenCenter, pos))
    	{
			return pos;
    	}
        else return null;
    }
    
    /**
     * Keeps the latest accelerometer and magnetometer arrays. Once both exist and
     * getRotationMatrix succeeds, magheading is set from the orientation azimuth, converted from
     * radians using 3.14159 for pi, so pi/2 gives about 90. A redraw is requested for every event,
     * whether or not magheading changed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {  
	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
	        mGravity = event.values;  
	    }
	    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
	        mGeomagnetic = event.values;  
	    } 
	    	           
	    if (mGravity != null && mGeomagnetic != null) {  
		    float R[] = new float[9];  
		    float I[] = new float[9]; 
		    boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

		    if (success) {  
			    float[] orientation = new float[3];
			    SensorManager.getOrientation(R, orientation);  
		        magheading = (orientation[0] * (360) / (2 * 3.14159f));	// azimuth in degrees
		    }  
	    }              
    	wwd.redraw();
    }  
    
    /**
     * Linear search of the window's layer list for the first layer whose display-name value equals
     * name; null for a null window, a null list or no match.
     */
    public static Layer findLayer(WorldWindow wwTemp, String name)
    {
        if(wwTemp == null)
            return null;

        LayerList layerList = wwTemp.getModel().getLayers();
        if (layerList == null)
            return null;

        for (Layer layer : layerList)
        {
            String n = layer.getStringValue("gov.nasa.worldwind.avkey.DisplayName");
            if (n != null && n.equals(name))
            	return layer;
        }

        return null;
    }
    
    /**
     * Enabling shows the busy layer and sets busycheck, so the next fix or drawn frame hides it;
     * disabling hides it directly. The superclass state is set last.
     */
    @Override
    public void setEnabled(boolean state)	{
    	if(state == true)	{
			busycheck = true;
        	if(busyLayer != null)	{
        		busyLayer.setEnabled(true);
        	}
    	} else {
			busycheck = false;
        	if(busyLayer != null)	{
        		busyLayer.setEnabled(false);
        	}
    	}
    	super.setEnabled(state);
    }
    
    public boolean isFollowGpsLocation() {
		return followGpsLocation;
	}

	public void setFollowGpsLocation(boolean followGpsLocation) {
		this.followGpsLocation = followGpsLocation;
	}

	public boolean isUseFollowGpsAltitude() {
		return useFollowGpsAltitude;
	}

	/**
	 * Turning the flag on re-arms firstTime, so the next fix applies followGpsAltitude once;
	 * turning it off leaves firstTime unchanged.
	 */
	public void setUseFollowGpsAltitude(boolean useFollowGpsAltitude) {
		this.useFollowGpsAltitude = useFollowGpsAltitude;
		if(useFollowGpsAltitude == true)	{
			this.firstTime = true;
		}
	}

	public double getFollowGpsAltitude() {
		return followGpsAltitude;
	}

	public void setFollowGpsAltitude(double followGpsAltitude) {
		this.followGpsAltitude = followGpsAltitude;
	}   
    
   // Draws the text with two offset background shadows at a fixed screen position
   private void drawLabel(DrawContext dc, String text, Vec4 point, float textScale)
   {
       // The renderer is built once with the first textScale. Later widths take effect only after
       // setPaint clears it.
       if (textRenderer == null)
           this.textRenderer = new TextRenderer(dc, defaultPaint, textScale);

       // Two shadow passes in the background colour come first, then the text in color on top.
       // Each pass shifts by one pixel in x and in y, going from (27, 133) to (25, 135).
       this.textRenderer.setColor(getBackgroundColor(color));
       this.textRenderer.draw(text, 27, 133);
       this.textRenderer.setColor(getBackgroundColor(color));
       this.textRenderer.draw(text, 26, 134);
       this.textRenderer.setColor(color);
       this.textRenderer.draw(text, 25, 135);
   }
   
   public float[] getColor()	{
		return this.color;
	}
	
	/**
	 * Rejects null. The array is stored as given, and the next status broadcast replaces it with
	 * one of the three status colours.
	 */
	public void setColor(float[] color)  {
	  if (color == null)     {
          String message = Logging.getMessage("nullValue.ColorIsNull");
          Logging.error(message);
          throw new IllegalArgumentException(message);
      }

      this.color = color;
      
	}
	
	private TextPaint defaultPaint;
	
	public TextPaint getPaint()	{
		return this.defaultPaint;
	}
	
	/**
	 * Rejects null. Clearing textRenderer makes the next drawLabel build a new renderer with this
	 * paint and the textScale of that frame.
	 */
	public void setPaint(TextPaint paint)  {
	 if (paint == null)     {
         String message = Logging.getMessage("nullValue.FontIsNull");
         Logging.error(message);
         throw new IllegalArgumentException(message);
     }

     this.defaultPaint = paint;
     this.textRenderer = null;
     
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
    
    // Receives the status text and sets the label colour from the number in brackets
    public class ResponseReceiver extends BroadcastReceiver {
    	 /**
    	  * Action the constructor's intent filter listens for.
    	  */
    	 public static final String LOCAL_ACTION = "ixmetra.dialogs.ALL_DONE";
    	 
    	 @Override
    	    public void onReceive(Context context, Intent intent) {
    		 // Stores the text and reads the integer between the first '(' and the first ')':
    		 // below 4 gives red, 4 to 6 gives yellow, and 7 or more gives green, so "Fix (5)"
    		 // gives yellow. The text must hold both brackets around an integer, or substring or
    		 // parseInt throws.
    		 statusLabelGps = intent.getStringExtra(TEXT_OUTPUT);
	    	 int index1 = statusLabelGps.indexOf("(");
	    	 int index2 = statusLabelGps.indexOf(")");
	    	 int status = Integer.parseInt(statusLabelGps.substring(index1+1, index2));
	    	 if(status < 4)	{
	    		 color = colorr;
	    	 }
	    	 if(status > 3 && status < 7)	{
	    		 color = colory;
	    	 }
	    	 if(status > 6)	{
	    		 color = colorg;
	    	 }
    	 }
    }
    
	/**
	 *	Ordered renderable that draws this layer.
	 */
	protected class OrderedIcon implements OrderedRenderable{

	    /**
	     * Refers to the same outer layer as LocationAndMagCompassLayer.this; render goes through
	     * this field and pick through the outer instance.
	     */
	    LocationAndMagCompassLayer layer;
		public OrderedIcon(LocationAndMagCompassLayer comp)
		{
			this.layer = comp;
		}
		
		@Override
		public void pick(DrawContext dc, Point pickPoint){
			// Picking and rendering both run draw, which chooses its pick path from
			// dc.isPickingMode.
			LocationAndMagCompassLayer.this.draw(dc);
		}
		
		@Override
		public void render(DrawContext dc){
			layer.draw(dc);
		}
		
		@Override
		public double getDistanceFromEye() {
			// Fixed distance of 0, used when ordering this against other ordered renderables.
			return 0.0;
	    }
	    
	    /**
	     * Return the layer that correspond to this ordered renderable.
	     * 
	     * @return This ordered renderable's layer.
	     */
	    @Override
	    public LocationAndMagCompassLayer getLayer(){
			return LocationAndMagCompassLayer.this;
		}
	    
	}
}
