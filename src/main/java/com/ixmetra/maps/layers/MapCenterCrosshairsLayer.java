package com.ixmetra.maps.layers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLES20;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.util.Logging;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MapCenterCrosshairsLayer extends AbstractLayer {

	/**
	 * Indicates that the scale bar uses metric units.
	 */
	public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
	/**
	 * Indicates that the scale bar uses imperial units.
	 */
	public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";
	/**
	 * Indicates that the scale bar uses nautical units.
	 */
	public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";

	protected static final String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
	protected static final String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";
	
	/**
	 * The size of this scale bar, width and height.
	 */
	private Rect size = new Rect(0, 0, 150, 10);
	/**
	 * The color of the scale bar.
	 */
	private float[] color = new float[] { 1, 1, 0, 1 };

	/**
	 * The width of the border between the scale bar and the edges of the
	 * viewport.
	 */
	private int borderWidth = 60;
	/**
	 * The position (north east, north west, south east or south west) in the
	 * viewport where the scale bar will be drawn. This field is ignored when
	 * the center field is not null.
	 */
	private String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast";
	/**
	 * The way this scale bar will be resized when the viewport size changes.
	 * The default is shrink only.
	 */
	private String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
	/**
	 * The units used by this scale bar. Indicates the unit system to use for
	 * this scale bar. The default is metric. Value is one of the UNIT_* fields
	 * of this class: {@link #UNIT_METRIC}, {@link #UNIT_IMPERIAL} or
	 * {@link #UNIT_NAUTICAL}.
	 */
	private String unit = UNIT_METRIC;
	/**
	 * The ratio to apply to the viewport's width when resizing this scale bar.
	 * This value applies only when resizeBehavior is stretch or shrink only.
	 */
	private double toViewportScale = 0.2;

	private PickSupport pickSupport = new PickSupport();
	
	private Vec4 locationCenter = null;
	private Vec4 locationOffset = null;
	/**
	 * Recomputed each draw. It is null when the viewport center does not hit the globe.
	 */
	private Position currentCenterPosition;
	
	// Shader programs
	protected final Object programColorKey = new Object();
	
	private OrderedIcon orderedImage = new OrderedIcon();
	
	/**
	 * Scratch array for the HSV conversion, overwritten on each call.
	 */
	private final float compArray[] = new float[3];

	/**
	 * Meters per pixel at the view center from the last draw. It stays 0 until the first draw
	 * finds a center position.
	 */
	private double pixelSize;

	WorldWindowGLSurfaceView wwd;
	
    private Paint defaultPaint;
    
    private TextRenderer textRenderer;

    public MapCenterCrosshairsLayer(WorldWindowGLSurfaceView wwd) {
        this.wwd = wwd;
        this.setPickEnabled(false); // this layer is indifferent to pick
        
        defaultPaint = new Paint();
        defaultPaint.setColor(Color.WHITE);
    }
	
    public double getPixelSize()
    {
        return this.pixelSize;
    }
	
	/**
	 * Returns the size of this scale bar.
	 * 
	 * @return the size of this scale bar.
	 */
	public Rect getSize() {
		return size;
	}

	/**
	 * Sets the size of this scale bar.
	 * 
	 * @param size
	 *            the size of this scale bar.
	 * 
	 * @throws IllegalArgumentException
	 *             if the size is null.
	 */
	public void setSize(Rect size) {
		if (size == null) {
			String msg = Logging.getMessage("nullValue.DimensionIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.size = size;
	}

	/**
	 * Returns the color of this scale bar.
	 * 
	 * @return the color of this scale bar.
	 */
	public float[] getColor() {
		// Returns the stored array itself, so changing its elements changes the drawn color.
		return color;
	}

	/**
	 * Sets the color of this scale bar.
	 * 
	 * @param color
	 *            the color of this scale bar.
	 * 
	 * @throws IllegalArgumentException
	 *             if the color is null.
	 */
	public void setColor(float[] color) {
		if (color == null) {
			String msg = Logging.getMessage("nullValue.ColorIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}
		// The array reference is kept, not copied.
		this.color = color;
	}

	/**
	 * Returns the ratio applied to the viewport's width when resizing this
	 * scale bar.
	 * 
	 * @return the ratio applied to the viewport's width when resizing this
	 *         scale bar.
	 */
	public double getToViewportScale() {
		return toViewportScale;
	}

	/**
	 * Sets the ratio applied to the viewport's width when resizing this scale
	 * bar. This value applies only when resizeBehavior is stretch or shrink
	 * only.
	 * 
	 * @param toViewportScale
	 *            the ratio applied to the viewport's width when resizing this
	 *            scale bar.
	 */
	public void setToViewportScale(double toViewportScale) {
		this.toViewportScale = toViewportScale;
	}

	/**
	 * Returns the position in the viewport where this scale bar is drawn.
	 * 
	 * @return the position in the viewport where this scale bar is drawn.
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * Sets the position in the viewport where this scale bar is drawn. Value
	 * should be north east, north west, south east or south west.
	 * 
	 * @param position
	 *            the position in the viewport where this scale bar is drawn.
	 * 
	 * @throws IllegalArgumentException
	 *             if the position is null.
	 */
	public void setPosition(String position) {
		if (position == null) {
			String msg = Logging.getMessage("nullValue.PositionIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.position = position;
	}

	/**
	 * Indicates the screen location this scale bar is attached to.
	 * 
	 * @return Screen location used to position the scale bar, or null to use the
	 *         configured viewport position.
	 */
	public Vec4 getLocationCenter() {
		return this.locationCenter;
	}

	/**
	 * Specifies the screen location this scale bar is attached to.
	 * 
	 * @param locationCenter
	 *            Screen location used to position the scale bar, or null to use
	 *            the configured viewport position.
	 */
	public void setLocationCenter(Vec4 locationCenter) {
		this.locationCenter = locationCenter;
	}

	/**
	 * Returns the offset applied to the scale bar during layout.
	 * 
	 * @return the offset.
	 */
	public Vec4 getLocationOffset() {
		return this.locationOffset;
	}

	/**
	 * Specifies an offset for positioning the scale bar relative to its normal position.
	 * The offset is applied to scale bar during layout, and can be used to position it
	 * relative to its view port position, It can also be used to adjust the position
	 * when using {@link #setPosition(String)}.
	 * 
	 * @param locationOffset
	 *            the offset.
	 */
	public void setLocationOffset(Vec4 locationOffset) {
		this.locationOffset = locationOffset;
	}

	/**
	 * Returns the way this scale bar is resized when the viewport size changes.
	 * 
	 * @return the way this scale bar is resized when the viewport size changes.
	 */
	public String getResizeBehavior() {
		return resizeBehavior;
	}

	/**
	 * Sets how this scale bar is resized when the viewport size changes.
	 * 
	 * @param resizeBehavior
	 *            the way this scale bar is resized when the viewport size
	 *            changes.
	 */
	public void setResizeBehavior(String resizeBehavior) {
		// Not checked for null, but computeScale calls equals on it during draw.
		this.resizeBehavior = resizeBehavior;
	}

	/**
	 * Returns the width of the border between this scale bar and the viewport
	 * edges.
	 * 
	 * @return the width, in pixels, of the border between this scale bar and
	 *         the viewport edges.
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Sets the width of the border between this scale bar and the viewport
	 * edges.
	 * 
	 * 
	 * @param borderWidth
	 *            the width, in pixels, of the border between this scale bar and
	 *            the viewport edges.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	/**
	 * Returns the unit system used for this scale bar.
	 * 
	 * @return the unit system, one of the UNIT_* fields of this class:
	 *         {@link #UNIT_METRIC}, {@link #UNIT_IMPERIAL} or
	 *         {@link #UNIT_NAUTICAL}.
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Sets the unit system used for this scale bar.
	 * 
	 * @param unit
	 *            the unit system, one of the UNIT_* fields of this class:
	 *            {@link #UNIT_METRIC}, {@link #UNIT_IMPERIAL} or
	 *            {@link #UNIT_NAUTICAL}.
	 */
	public void setUnit(String unit) {
		// Not checked for null, but draw calls equals on it.
		this.unit = unit;
	}
	
	/**
	 * Determines the paint for rendering label text.
	 * 
	 * @return the paint used for rendering text.
	 */
	public Paint getPaint() {
		return this.defaultPaint;
	}

	/**
	 * Specifies the paint used to display labels for annotations and their
	 * renderables.
	 * 
	 * @param defaultPaint
	 *            the new default Paint. Value cannot be null.
	 * 
	 * @throws IllegalArgumentException
	 *             if the paint is null.
	 */
	public void setPaint(Paint defaultPaint) {
		if (defaultPaint == null) {
			String msg = Logging.getMessage("nullValue.FontIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.defaultPaint = defaultPaint;
		this.textRenderer = null;
	}
	
	@Override
	public void doRender(DrawContext dc) {
        // Drawing is deferred to the ordered renderable phase, after the terrain.
        dc.addOrderedRenderable(this.orderedImage);
    }

    @Override
    public void doPick(DrawContext dc, Point pickPoint) {
        dc.addOrderedRenderable(this.orderedImage);
    }
    
	public void draw(DrawContext dc) {
		try {
			// The crosshairs are drawn over the terrain whatever the depth.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			final double width = this.size.width;
			final double heght = this.size.height;

			Rect viewport = dc.getView().getViewport();

			double maxSize = (width > heght) ? width : heght;
			// Pixel-space projection with the origin at the bottom left. The depth range scales
			// with the larger size dimension, so 150 x 10 gives -90 to 90.
			Matrix projection = Matrix.fromIdentity().setOrthographic(0.0,
					viewport.width, 0.0, viewport.height, -0.6 * maxSize,
					0.6 * maxSize);

			Matrix modelview = Matrix.fromIdentity();

			// For example, shrink only with a 1080-pixel viewport gives min(1, 0.2 * 1080 / 150) =
			// 1. A 500-pixel viewport gives about 0.667.
			final double scale = this.computeScale(viewport);

			Point centerPoint = new Point();
			// Integer division, so an odd viewport dimension rounds the center down.
			centerPoint.set((int) viewport.width/2, (int) viewport.height/2);

			this.currentCenterPosition = getViewportCenterPosition(dc);
			if (this.currentCenterPosition == null)
				return;

            dc.getView().computePositionFromScreenPoint(wwd.getModel().getGlobe(), centerPoint, currentCenterPosition);
            Vec4 locationCenter2 = this.computeScreenPointFromPosition(dc, currentCenterPosition);

            getViewportCenterPosition(dc);

            // No globe position lies under the viewport center, so nothing is drawn this frame.
            if (this.currentCenterPosition != null) {
                // Compute the model coordinate origin given the reference center position.
                Vec4 origin = dc.getGlobe().computePointFromPosition(this.currentCenterPosition);

                // Translate to the center's screen point, then apply the layer scale.
                modelview.multiplyAndSet(
                        Matrix.fromTranslation(locationCenter2.x, locationCenter2.y, locationCenter2.z));
                modelview.multiplyAndSet(
                        Matrix.fromScale(scale, scale, 1));

				// Ground size of one pixel at the eye's distance to the center point. It is kept
				// for getPixelSize.
				this.pixelSize = this.computePixelSizeAtDistance(dc.getView()
						.getEyePoint().distanceTo3(origin), dc.getView()
						.getFieldOfView(), dc.getView().getViewport());

				// Ground length spanned by the drawn width, in meters. For example, a pixel size
				// of 20, width 150 and scale 1 give 3000.
				Double size = pixelSize * width * scale;
				
				// Units are matched with equals, so unit must not be null here. Any unrecognized
				// value leaves size in meters. Metric switches to kilometers above 10000 m, so
				// 12000 m becomes 12.
				if (this.unit.equals(UNIT_METRIC)) {
					if (size > 10000)
						size = size / 1000;
				} else if (this.unit.equals(UNIT_IMPERIAL)) {
					// Feet.
					size *= 3.280839895;
					// Converted to feet first, then to statute miles above 5280 ft. For example,
					// 3000 m is 9842.5 ft, which becomes about 1.86.
					if (size > 5280)
						size = size / 5280;
				} else if (this.unit.equals(UNIT_NAUTICAL)) {
					// Feet.
					size *= 3.280839895;
					// The nautical branch switches from feet to nautical miles above 6076 ft.
					if (size > 6076)
						size = size / 6076;
				}

				// Power of ten of the converted length. For example, 3000 gives 3, 2000 gives 3
				// and 0.4 gives -1.
				double p = Math.floor(Math.log10(size));
				if (Double.isNaN(p) || Double.isInfinite(p))
					return;

				// Round the length down to 1, 2 or 5 times a power of ten.
				// The leading digit, rounded down; the small term keeps 2.9999... at 3.
				int f = (int) Math.floor(size / Math.pow(10, p) + 1e-9);
				double w = f * Math.pow(10, p);
				if (f >= 5)
					w = 5 * Math.pow(10, p);
				else if (f >= 2)
					w = 2 * Math.pow(10, p);
				// Pixel length matching the rounded distance at the unscaled width. For example, w
				// 2000, width 150 and size 3000 give 100, so each arm is 75 pixels before scaling.
				double w2 = w * width / size;

				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(),
						this.programColorKey, VERTEX_SHADER_PATH_COLOR,
						FRAGMENT_SHADER_PATH_COLOR);
				if (program == null)
					return;

				float[] bgColor = this.getBackgroundColor(this.color);

				program.bind();
				program.loadUniform1f("uOpacity", this.getOpacity());

		        program.loadUniform4f("uColor", 0.5, 0.5, 1, bgColor[3]);
		         
				// The crosshairs are symmetric about the origin, so no horizontal shift is
				// applied.
				modelview.multiplyAndSet(Matrix.fromTranslation(
						0, 0, 0));
				// The shader receives the product as it stands at this call. Later changes to
				// modelview reach the shader only if this uniform is loaded again.
				program.loadUniformMatrix("mvpMatrix", Matrix.fromIdentity()
						.multiplyAndSet(projection, modelview));

				int vertexPointLocation = program.getAttribLocation("vertexPoint");
				GLES20.glEnableVertexAttribArray(vertexPointLocation);
		        
		 		program.loadUniform4f("uColor", 1, 0.2705880105495453, 0.0, this.getOpacity());
		 		
		     	modelview.multiplyAndSet(Matrix.fromTranslation(-1 / scale, 1 / scale, 0));

				this.drawScale(dc, w2, heght, vertexPointLocation);
            }
		} finally {
			// Runs even on the early returns, leaving depth testing on and the blend function as
			// GL_ONE, GL_ONE_MINUS_SRC_ALPHA for later renderables.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
	
	protected GpuProgram getGpuProgram(GpuResourceCache gpuResourceCache,
			Object programColorKey2, String vertexShaderPathColor,
			String fragmentShaderPathColor) {
		// The program is compiled once per cache key and reused. When loading fails, nothing is
		// cached and null is returned, so draw skips the frame and loading is tried again on the
		// next one.
		GpuProgram program = gpuResourceCache.getProgram(programColorKey2);
		if (program == null) {
			try {
				GpuProgram.GpuProgramSource programSource = GpuProgram
						.readProgramSource(vertexShaderPathColor,
								fragmentShaderPathColor);
				program = new GpuProgram(programSource);
				gpuResourceCache.put(programColorKey2, program);
			} catch (Exception e) {
				Logging.error(Logging.getMessage("GL.ExceptionLoadingProgram",
						vertexShaderPathColor, fragmentShaderPathColor));
			}
		}
		return program;
	}

	/**
	 * Computes the size of one pixel at the given distance from the view's
	 * eye point, using the view's field of view and viewport width.
	 * 
	 * @return The pixel size at the given distance.
	 */
	private double computePixelSizeAtDistance(double distanceToEye2,
			gov.nasa.worldwind.geom.Angle fovy, Rect viewport) {
		// Both the angle and the viewport must be non-null. For example, a 45 degree fov gives
		// tan(22.5) * 2 = 0.828. Across 1000 pixels at 1,000,000 m, that is about 828 m per pixel.
		if (fovy == null) {
			String msg = Logging.getMessage("nullValue.AngleIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}

		if (viewport == null) {
			String msg = Logging.getMessage("nullValue.RectangleIsNull");
			Logging.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// Use the viewport's width in pixels.
		double viewportWidth = viewport.width;
		// Guard against a zero-sized viewport.
		viewportWidth = viewportWidth <= 0 ? 1 : viewportWidth;

		// Compute the size of a pixel per unit of distance from the eye.
		double pixelSize = (fovy.tanHalfAngle() * 2) / viewportWidth;

		// Compute the pixel size at the given distance.
		return Math.abs(distanceToEye2) * pixelSize;

	}

	/**
	 * Gets the current view's center point Position.
	 * 
	 * @param dc
	 *            the current draw context.
	 * @return the position under the viewport center, or null if there is none.
	 */
	private Position getViewportCenterPosition(DrawContext dc) {
		// Integer division, so an odd viewport dimension rounds the center down.
		Point viewCenterPoint = new Point(dc.getViewportWidth() / 2,
				dc.getViewportHeight() / 2);
		Position viewCenterPos = new Position();

		// Returns false when the center ray misses the globe, for example when the view shows only
		// sky.
		boolean found = dc.getView().computePositionFromScreenPoint(
				dc.getGlobe(), viewCenterPoint, viewCenterPos);

		if (found)
			return viewCenterPos;
		else
			return null;
	}

	/**
	 * Draws the four arms of the crosshairs, each three quarters of the given
	 * width long.
	 */
	private void drawScale(DrawContext dc, double w, double h,
			int vertexPointLocation) {
		GLES20.glLineWidth(3);

		// right arm
		final float arm = (float) (w * 0.75);
		// The repeated vertices add zero-length segments. The visible line still runs from the
		// origin to arm on x.
		float[] points = new float[] { 0, 0, 0, 0, 0, 0, arm, 0, 0, arm, 0, 0 };

		// Each arm gets its own direct buffer, which GL reads from client memory during
		// glDrawArrays.
		FloatBuffer vertexBuffer = createBuffer(points);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, points.length / 3);

		// upper arm
		points = new float[] { 0, 0, 0, 0, arm, 0 };

		vertexBuffer = createBuffer(points);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, points.length / 3);

		// lower arm
		final float negativeArm = (float) (w * -1.0 * 0.75);
		points = new float[] { 0, 0, 0, 0, negativeArm, 0 };

		vertexBuffer = createBuffer(points);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, points.length / 3);

		// left arm
		points = new float[] { 0, 0, 0, negativeArm, 0, 0 };

		vertexBuffer = createBuffer(points);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, points.length / 3);
	}

	protected FloatBuffer createBuffer(float[] points) {
		// Four bytes per float. Native order is required for GL to read the values correctly.
		FloatBuffer fb = ByteBuffer.allocateDirect(points.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(points);

		((Buffer) fb).rewind();

		return fb;
	}

	private float[] getBackgroundColor(float[] color) {
		Color.RGBToHSV((int) (color[0] * 255), (int) (color[1] * 255),
				(int) (color[2] * 255), compArray);
		// Value from the HSV conversion. A bright color gets translucent black, a dark one
		// translucent white. The default yellow has value 1, so it gets black at 0.7 alpha.
		if (compArray[2] > 0.5)
			return new float[] { 0, 0, 0, 0.7f };
		else
			return new float[] { 1, 1, 1, 0.7f };
	}

	private double computeScale(Rect viewport) {
		if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly")) {
			// Never grows past the configured size, only shrinks on narrow viewports.
			return Math.min(1, this.toViewportScale * viewport.width / this.size.width);
		} else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch")) {
			return this.toViewportScale * viewport.width / this.size.width;
		} else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize")) {
			return 1;
		}

		// Any unrecognized behavior keeps the configured size.
		return 1;
	}
	
	private Vec4 computeScreenPointFromPosition(DrawContext dc, Position pos)
    {
        if (pos == null)
        {
            System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
        }
        
        Vec4 screenPoint = new Vec4();
        
        // pos must be non-null, since it is dereferenced here. The point uses the terrain
        // elevation at its latitude and longitude, not pos's own elevation.
        dc.getView().project(dc.getGlobe().computePointFromPosition(pos.latitude, pos.longitude, dc.getGlobe().getElevation(pos.latitude, pos.longitude)), screenPoint);
        
        return screenPoint;
    }



	private Vec4 computeLocation(Rect viewport, double scale) {
		double finalX;
		double finalY;

		double width = this.size.width * scale;
		double heght = this.size.height * scale;

		if (this.locationCenter != null) {
			finalX = this.locationCenter.x - width / 2;
			finalY = this.locationCenter.y - heght / 2;
		} else {
			if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast")) {
				finalX = viewport.width - width - this.borderWidth;
				finalY = viewport.height - heght - this.borderWidth;
			} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast")) {
				finalX = viewport.width - width - this.borderWidth;
				finalY = 0 + this.borderWidth;
			} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest")) {
				finalX = 0 + this.borderWidth;
				finalY = viewport.height - heght - this.borderWidth;
			} else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest")) {
				finalX = 0 + this.borderWidth;
				finalY = 0 + this.borderWidth;
			} else // use north east as default
			{
				finalX = viewport.width - width / 2 - this.borderWidth;
				finalY = viewport.height - heght / 2 - this.borderWidth;
			}
		}

		if (this.locationOffset != null) {
			finalX += locationOffset.x;
			finalY += locationOffset.y;
		}

		return new Vec4(finalX, finalY, 0);
	}
	
	@Override
    public void setOpacity(double opacity)
    {
        super.setOpacity(opacity);
    }

	private class OrderedIcon implements OrderedRenderable {
        @Override
        public double getDistanceFromEye() {
            // Zero distance sorts it with the nearest ordered renderables, so it draws after
            // farther ones.
            return 0.0;
        }

        @Override
        public void pick(DrawContext dc, Point pickPoint) {
            MapCenterCrosshairsLayer.this.draw(dc);
        }

        @Override
        public void render(DrawContext dc) {
            MapCenterCrosshairsLayer.this.draw(dc);
        }

        @Override
        public Layer getLayer() {
            return MapCenterCrosshairsLayer.this;
        }
    }

}
