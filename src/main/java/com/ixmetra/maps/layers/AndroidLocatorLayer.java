/*
 * Tracks the device's GPS fix and draws a crosshair at that spot on the globe. onLocationChanged
 * turns each Android Location into a Position that sits on the globe's elevation, stores it in
 * currentPosition, recentres the view on it and fires a property change. doRender and doPick each
 * queue the one OrderedIcon, whose render and pick both call draw. draw projects currentPosition
 * to screen pixels and sizes the arms with scalebar-style rounding. It then loads a shader from
 * the GPU resource cache and draws four line segments through drawCrosshairs. Nothing is drawn
 * until the first fix arrives.
 */
package com.ixmetra.maps.layers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.os.Bundle;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.util.Logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a crosshair locator at the device's current GPS position.
 */
public class AndroidLocatorLayer extends AbstractLayer implements LocationListener,
		GpsStatus.Listener {

	/**
	 * Source of the view and globe in onLocationChanged; when null, location updates are ignored.
	 */
	protected WorldWindowGLSurfaceView wwd;
	LocationManager lm;

	float textscale = 3f;
	/**
	 * The width is the reference length in pixels for computeScale and for the arm-length rounding
	 * in draw. The larger side sets the orthographic depth range: with 150 by 10 the range is plus
	 * or minus 90.
	 */
	private Rect size = new Rect(0, 0, 150, 10);
	/**
	 * getBackgroundColor reads indexes 0 to 2 as 0..1 components, so any replacement needs at
	 * least three entries.
	 */
	private float[] color = {1f, 1f, 1f, 1f};
	private int borderWidth = 60;
	private String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast";
    private String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
	private String unit = UNIT_METRIC;
	/**
	 * Fraction of the viewport width the locator may span. With a 1080-pixel viewport and a width
	 * of 150, 0.2 * 1080 / 150 = 1.44, which shrink-only caps at 1.
	 */
	private double toViewportScale = 0.2;
	private Paint defaultPaint;
	/**
	 * Written by onLocationChanged and read by draw; while null, draw returns without touching GL
	 * state.
	 */
	private Position currentPosition;
	private boolean gpsIsOn;
	/**
	 * Ground metres per screen pixel at the current position's distance from the eye, recomputed
	 * on every draw.
	 */
	private double pixelSize;


	private TextRenderer textRenderer;
	private PickSupport pickSupport = new PickSupport();
	private Vec4 locationCenter = null;
	private Vec4 locationOffset = null;

	protected static final String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
	protected static final String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";
	/**
	 * Identity key for the GpuResourceCache, so the colour program is built once and then reused.
	 */
	protected final Object programColorKey = new Object();

	private boolean gpsUpdate;
	private boolean firstTime = true;
	/**
	 * The single ordered renderable queued every frame by both doRender and doPick.
	 */
	private OrderedIcon orderedImage = new OrderedIcon();


	public AndroidLocatorLayer(WorldWindowGLSurfaceView wwd, LocationManager lm) {
		this.wwd = wwd;
		this.lm = lm;
		this.setPickEnabled(false);
		defaultPaint = new Paint();
		defaultPaint.setColor(Color.WHITE);
	}

	public double getPixelSize() {
		return pixelSize;
	}

	public Rect getSize() {
		return size;
	}

	public void setSize(Rect size) {
		if (size == null) {
			String message = Logging.getMessage("nullValue.DimensionIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.size = size;
	}

	public float[] getColor() {
		return this.color;
	}

	public void setColor(float[] color) {
		if (color == null) {
			String message = Logging.getMessage("nullValue.ColorIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.color = color;
	}

	public double getToViewportScale() {
		return toViewportScale;
	}

	public void setToViewportScale(double toViewportScale) {
		this.toViewportScale = toViewportScale;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		if (position == null) {
			String message = Logging.getMessage("nullValue.PositionIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.position = position;
	}

	public Vec4 getLocationCenter() {
		return locationCenter;
	}

	public void setLocationCenter(Vec4 locationCenter) {
		this.locationCenter = locationCenter;
	}

	public Vec4 getLocationOffset() {
		return locationOffset;
	}

	public void setLocationOffset(Vec4 locationOffset) {
		this.locationOffset = locationOffset;
	}

	public String getResizeBehavior() {
		return resizeBehavior;
	}

	public void setResizeBehavior(String resizeBehavior) {
		this.resizeBehavior = resizeBehavior;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
	public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";
	public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Paint getPaint() {
		return defaultPaint;
	}

	public void setPaint(Paint paint) {
		if (paint == null) {
			String message = Logging.getMessage("nullValue.FontIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.defaultPaint = paint;
		this.textRenderer = null;
	}

	@Override
	public void doRender(DrawContext dc){
		// Drawing is deferred to the ordered-renderable pass, where OrderedIcon reports a distance
		// of 0 from the eye.
		dc.addOrderedRenderable(this.orderedImage);
	}

	@Override
	public void doPick(DrawContext dc, Point pickPoint) {
		dc.addOrderedRenderable(this.orderedImage);
	}

	public void draw(DrawContext dc) {
		if (currentPosition == null) {
			System.out.println("AndroidLocator.draw() currentPosition is null return do not draw");
			return;
		}
        try {
			// Depth testing is off so terrain cannot hide the crosshair; the finally block turns
			// it back on.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			Matrix modelMatrix;
			double width = this.size.width;
			double height = this.size.height;
			Rect viewport = dc.getView().getViewport();
			double maxSize = (width > height) ? width : height;
			// Maps viewport pixels straight to clip space, so the x and y from View.project can be
			// used as translations.
			Matrix projectionMatrix = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0,
					viewport.height, -maxSize * 0.6, maxSize * 0.6);
			modelMatrix = Matrix.fromIdentity();

			double scale = this.computeScale(viewport);

			Vec4 screenCurrentPosition = this.computeScreenPointFromPosition(dc,currentPosition);
			this.getViewportCenterPosition(dc);
			if (currentPosition != null) {

				Vec4 currentPoint = dc.getGlobe().computePointFromPosition(currentPosition);

				modelMatrix.multiplyAndSet(Matrix.fromTranslation(screenCurrentPosition.x, screenCurrentPosition.y, screenCurrentPosition.z));
				modelMatrix.multiplyAndSet(Matrix.fromScale(scale, scale, 1));
		
				// Compute the size of a pixel at the distance of the current position.
				pixelSize = this.computePixelSizeAtDistance(dc.getView().getEyePoint().distanceTo3(currentPoint), dc.getView().getFieldOfView(),
						dc.getView().getViewport());

				// Ground span, in metres, of the reference width after scaling. For example,
				// pixelSize 2 m, width 150 and scale 1 give 300 m, which stays in metres because
				// it is not above 10000.
				Double fullScale = pixelSize * width * scale;
				if (unit.equals(UNIT_METRIC)) {
					if (fullScale > 10000) // If the scale is longer than 10km show kilometers
						fullScale = fullScale / 1000;
				} else if (unit.equals(UNIT_IMPERIAL)) {
					// Convert fullScale to feet, show miles if we have more than 1 mile
					fullScale = fullScale * 3.280839895;
					if (fullScale > 5280)
						fullScale = fullScale / 5280;
				} else if (unit.equals(UNIT_NAUTICAL)) {
					// Convert fullScale to feet, show nautical miles if we have more than 1 nautical mile
					fullScale = fullScale * 3.280839895;
					if (fullScale > 6076)
						fullScale = fullScale / 6076;
				}
				// Order of magnitude of the span: 300 gives 2. NaN only arises from a negative or
				// NaN fullScale, and then the draw is abandoned.
				double power = (int) Math.floor(Math.log10(fullScale));
				if (Double.isNaN(power))
					return;
				// Leading digit read from the span rounded to a whole number: 300 formats as "300"
				// and gives 3.
				int firstDigitPlaceValue = Integer.parseInt(String.format("%.0f", fullScale)
						.substring(0, 1));
				// Snaps the length down to 1, 2 or 5 times the power of ten. For a leading digit
				// of 3 this is 2 * 100 = 200.
				Double pixelLength = firstDigitPlaceValue * Math.pow(10, power);
				if (firstDigitPlaceValue >= 5)
					pixelLength = 5 * Math.pow(10, power);
				else if (firstDigitPlaceValue >= 2)
					pixelLength = 2 * Math.pow(10, power);
				// Converts the rounded length back to unscaled pixels. With the example, 200 * 150
				// / 300 = 100, and the model matrix later multiplies that by scale. Switching to
				// km, miles or nautical miles changes fullScale and the rounded length alike, so
				// the ratio still holds.
				pixelLength = pixelLength * width / fullScale;

				// Standard alpha blending while drawing; the finally block resets it to the
				// premultiplied form.
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				// Get the shader program.
				GpuProgram prog = this.getGpuProgram(dc.getGpuResourceCache(), programColorKey,
						VERTEX_SHADER_PATH_COLOR, FRAGMENT_SHADER_PATH_COLOR);
				// A null program means loading failed and was logged, so nothing is drawn.
				if (prog != null) {
					float[] oppositeColor = this.getBackgroundColor(this.color);
					prog.bind();

					prog.loadUniform1f("uOpacity", this.getOpacity());
					prog.loadUniform4f("uColor", 0.5, 0.5, 1.0, oppositeColor[3]);

					modelMatrix.multiplyAndSet(Matrix.fromTranslation(0,
							0, 0));
					prog.loadUniformMatrix("mvpMatrix",
							Matrix.fromIdentity().multiplyAndSet(projectionMatrix, modelMatrix));

					// The attribute read by drawCrosshairs for every segment.
					int vertexPointLocation = prog.getAttribLocation("vertexPoint");
					GLES20.glEnableVertexAttribArray(vertexPointLocation);

					// This is the colour in effect when drawCrosshairs issues its draw calls;
					// alpha follows the layer opacity.
					prog.loadUniform4f("uColor", 1, 0.2705880105495453, 0, this.getOpacity());

					modelMatrix
							.multiplyAndSet(Matrix.fromTranslation(-1 / scale, 1 / scale, 0));
					//draw the vectors
					drawCrosshairs(dc, pixelLength, height, vertexPointLocation);
				}
			}
		}finally {
			// This runs on every exit from the try block, including the early return and a missing
			// program, and restores depth testing and premultiplied-alpha blending.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// Runs on every exit from the try block, including the NaN return and a missing
			// program.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}

	}

	/**
	 * Looks the program up in the cache under the given key and compiles and caches it on a miss.
	 * A read or compile failure is logged and null is returned.
	 */
	protected GpuProgram getGpuProgram(GpuResourceCache cache, Object programKey,
									   String vertexShaderPath, String fragmentShaderPath) {
		GpuProgram prog = cache.getProgram(programKey);
		if (prog == null) {
			try {
				GpuProgram.GpuProgramSource src = GpuProgram.readProgramSource(vertexShaderPath,
						fragmentShaderPath);
				prog = new GpuProgram(src);
				cache.put(programKey, prog);
			} catch (Exception e) {
				Logging.error(Logging.getMessage("GL.ExceptionLoadingProgram", vertexShaderPath,
						fragmentShaderPath));
			}
		}

		return prog;
	}

	private double computePixelSizeAtDistance(double distanceToEye, Angle fieldOfView,
											  Rect viewport) {
		if (fieldOfView == null) {
			String msg = Logging.getMessage("nullValue.AngleIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}

		if (viewport == null) {
			String msg = Logging.getMessage("nullValue.RectangleIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// A non-positive viewport width is treated as 1 to avoid dividing by zero.
		double pixelWidth = viewport.width <= 0 ? 1 : viewport.width;
		// Metres per pixel per metre of eye distance. For a 45 degree field of view and a
		// 1000-pixel viewport, 2 * 0.414 / 1000 is about 0.00083, so at 1000 m a pixel covers
		// about 0.83 m.
		double pixelSize = 2 * fieldOfView.tanHalfAngle() / pixelWidth;

		return Math.abs(distanceToEye) * pixelSize;
	}

	/**
	 * Position of the globe point under the viewport centre, or null when that ray misses the
	 * globe.
	 */
	private gov.nasa.worldwind.geom.Position getViewportCenterPosition(DrawContext dc) {
		int x = dc.getViewportWidth() / 2;
		int y = dc.getViewportHeight() / 2;
		Point nativeMousePoint = new Point(x, y);
		Position position = new Position();
		if (dc.getView().computePositionFromScreenPoint(dc.getGlobe(), nativeMousePoint, position)) {
			return position;
		} else {
			return null;
		}
	}

	/**
	 * Draws four segments from the model origin along +x, +y, -y and -x, each 0.75 of
	 * vectorLength. A length of 100 gives 75 units before the model scale is applied.
	 */
	private void drawCrosshairs(DrawContext dc, double vectorLength, double extent, int vertexPointLocation) {

		// The first segment is listed twice, so this call draws the +x arm twice.
		float[] vectorAxis = {
				0, 0, 0, // Begin Longitude vector as (x1, y1, z1)
				(float) (vectorLength * 0.75), 0, 0,  // End point longitude vector
				0, 0, 0, // same begin point again
				(float) (vectorLength * 0.75), 0, 0  // same end point again
		};

		// Line width is in screen pixels and is not affected by the model scale.
		GLES20.glLineWidth(3f); // 3 pixel wide vectors
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0,
				this.createBuffer(vectorAxis));
		// The vertex count is the float count over 3, so this array yields 4 vertices and 2 lines,
		// and each later one yields 2 vertices and 1 line.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vectorAxis.length / 3);

		vectorAxis = new float[] {
				0, 0, 0, // Begin vector as (x1, y1, z1)
		 		0, (float) (vectorLength * 0.75), 0 // end point latitude vector
		};

		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0,
				this.createBuffer(vectorAxis));
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vectorAxis.length / 3);

		vectorAxis = new float[] {
				0, 0,0, // Begin vector as (x1, y1, z1)
		 		0, (float) (vectorLength*-1.0 * 0.75), 0 // end point latitude vector
		};

		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0,
				this.createBuffer(vectorAxis));
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vectorAxis.length / 3);

		vectorAxis = new float[] {
				0, 0, 0, // Begin Longitude vector as (x1, y1, z1)
				(float) (vectorLength * -1.0 *0.75), 0, 0  // End point longitude vector
		};

		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0,
				this.createBuffer(vectorAxis));
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vectorAxis.length / 3);
	}

	/**
	 * GL reads vertex data from a direct buffer in native byte order. The rewind sets the position
	 * back to 0 so the reads start at the first float.
	 */
	protected FloatBuffer createBuffer(float[] points) {
		FloatBuffer tempBuffer = ByteBuffer.allocateDirect(points.length * 4) //4 bytes to a float
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		tempBuffer.put(points);
		tempBuffer.rewind();

		return tempBuffer;
	}

	/**
	 * Scratch array reused by every getBackgroundColor call; the colour arrays it returns are
	 * newly created.
	 */
	private final float[] compArray = new float[3];

	/**
	 * RGBToHSV takes 0-255 integers, and index 2 of the result is brightness. For example, white
	 * (1,1,1) gives 1, which is above 0.5, so the result is translucent black.
	 */
	private float[] getBackgroundColor(float[] colorRGBComponents) {
		Color.RGBToHSV((int) (colorRGBComponents[0] * 255), (int) (colorRGBComponents[1] * 255),
				(int) (colorRGBComponents[2] * 255), compArray);

		// If the HSV value for the color components is greater than half, return a darkish color; otherwise return a
		// lightish color.
		return compArray[2] > 0.5 ? new float[]{0f, 0f, 0f, 0.7f} : new float[]{1f, 1f, 1f,
				0.7f};
	}

	/**
	 * Shrink-only never enlarges past 1, stretch may exceed 1, and fixed size or an unknown
	 * behaviour gives 1. The result multiplies the crosshair arm length in draw.
	 */
	private double computeScale(gov.nasa.worldwind.geom.Rect viewport) {
		if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly")) {
			return Math.min(1, this.toViewportScale * viewport.width / this.size.width);
		} else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch")) {
			return this.toViewportScale * viewport.width / this.size.width;
		} else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize")) {
			return 1;
		}
		return 1;
	}

	/**
	 * Places the point on the globe's terrain elevation, not at any altitude from the fix, and
	 * projects it into viewport pixel coordinates.
	 */
	private Vec4 computeScreenPointFromPosition(DrawContext dc, Position pos) {
		if (pos == null) {
			System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
		}
		Vec4 vec = new Vec4();
		dc.getView().project(dc.getGlobe().computePointFromPosition(pos.latitude, pos.longitude,
				dc.getGlobe().getElevation(pos.latitude, pos.longitude)), vec);
		return vec;

	}

	/**
	 * Lower-left corner for an overlay of size scaled by scale. With a 1080x1920 viewport, a
	 * 150x10 size, scale 1 and border 60, SouthEast gives x = 1080 - 150 - 60 = 870 and y = 60. A
	 * locationCenter overrides the corner choice, and locationOffset is added last.
	 */
	private Vec4 computeLocation(gov.nasa.worldwind.geom.Rect viewport, double scale) {
		double x = 0;
		double y = 0;

		// Compute scaled size of overlay on screen
		double width = this.size.width * scale;
		double height = this.size.height * scale;

		// If a center pixel location is specified, then the overlay is centered at that location regardless of its
		// size. Otherwise,
		// the overlay is placed in a corner of the viewport.
		if (this.locationCenter != null) {
			x = this.locationCenter.x - width / 2;
			y = this.locationCenter.y - height / 2;
		} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast")) {
			x = viewport.width - width - this.borderWidth;
			y = viewport.height - height - this.borderWidth;
		} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast")) {
			x = viewport.width - width - this.borderWidth;
			y = 0 + this.borderWidth;
		} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest")) {
			x = 0 + this.borderWidth;
			y = viewport.height - height - this.borderWidth;
		} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest")) {
			x = 0 + this.borderWidth;
			y = 0 + this.borderWidth;
		} else // default placement
		{
			// Unlike the named corners, this subtracts only half the scaled size.
			x = viewport.width - width / 2 - this.borderWidth;
			y = viewport.height - height / 2 - this.borderWidth;
		}

		// Add in the screen point specified by the location offset.
		if (this.locationOffset != null) {
			x += this.locationOffset.x;
			y += this.locationOffset.y;
		}

		return new Vec4(x, y, 0);
	}

	/**
	 * Both rendering and picking go through draw, so pick draws the same crosshair.
	 */
	private class OrderedIcon implements OrderedRenderable {
		public double getDistanceFromEye() {
			return 0;
		}

		public void pick(DrawContext dc, Point pickPoint) {
			AndroidLocatorLayer.this.draw(dc);
		}

		public void render(DrawContext dc) {
			AndroidLocatorLayer.this.draw(dc);
		}

		@Override
		public Layer getLayer() {
			return AndroidLocatorLayer.this;
		}
	}

	@Override
	public void setOpacity(double opacity) {
		super.setOpacity(opacity);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Only the started event is handled; other GPS status events leave both flags as they are.
		if (event == GpsStatus.GPS_EVENT_STARTED) {
			gpsIsOn = true;
			gpsUpdate = true;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if(!(wwd == null)) {
			BasicView view = (BasicView) wwd.getView();
			Globe globe = wwd.getModel().getGlobe();
			// Altitude comes from the globe's elevation at the fix, so the crosshair sits on the
			// terrain.
			currentPosition =
					gov.nasa.worldwind.geom
							.Position.fromDegrees(location.getLatitude(),location.getLongitude()
					, globe.getElevation(Angle.fromDegrees(location.getLatitude()),Angle.fromDegrees(location.getLongitude())));
			// The view is recentred on every fix, but only while the layer is enabled.
			if (currentPosition != null && this.isEnabled()) {
				view.setLookAtPosition(currentPosition);
				if (this.firstTime) {
					this.firstTime = false;
				}
			}
				// Listeners get this layer as the new value, and only when it is enabled.
				if (isEnabled())
			this.firePropertyChange("gov.nasa.worldwind.avkey.Layer", null, this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		gpsEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		gpsEnabled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Set by the provider enable and disable callbacks, and starts as false.
	 */
	boolean gpsEnabled = false;
}
