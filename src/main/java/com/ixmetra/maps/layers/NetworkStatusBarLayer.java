package com.ixmetra.maps.layers;

import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLES20;
import android.text.TextPaint;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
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
import gov.nasa.worldwind.util.NetworkCheckThread;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws a "Downloading" or "No network" label near the bottom of the view. A timer thread updates
 * the label text and fades it in and out, and the GL thread draws it.
 */
public class NetworkStatusBarLayer extends AbstractLayer implements PositionListener
{
	protected static final String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
	protected static final String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";
	/**
	 * Alpha is kept on a 0–255 scale inside the timer and divided by 255 when stored in the color
	 * array, so 254 becomes about 0.996.
	 */
	protected static final float MAX_ALPHA = 254;
	public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";
	public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
	public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";
	float textscale = 3;
	/** The scalebar's screen coordinates. */
	private Rect size = new Rect(0, 0, 150, 10);
	private float[] color = new float[]
	{ 1, 0, 0, 1 };
	private String statusLabel;
	private String statusLabelEye;
	private TextRenderer textRenderer;
	int viewportWidth;
	int viewportheight;
	/**
	 * The border width around the scalebar. Used in the default vertical offset value.
	 */
	private int borderWidth = 20;
	private String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest";
	private String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
	private String unit = UNIT_METRIC;
	private double toViewportScale = 0.2;
	private PickSupport pickSupport = new PickSupport();
	private Vec4 locationCenter = null;
	private Vec4 locationOffset = null;
	protected final Object programColorKey = new Object();
	private String eleDisplay = "0";
	private String headingDisplay = "0";

	private String latDisplay = "Off Globe";
	private String lonDisplay = "Off Globe";
	private String eleDisplayEye = "0";
	private String headingDisplayEye = "0";

	private String latDisplayEye = "Off Globe";
	private String lonDisplayEye = "Off Globe";
	private double pixelSize;
	private Position currentCenterPosition = new Position();
	private Position currentEyePosition = new Position();

	private OrderedIcon orderedImage = new OrderedIcon();
	/**
	 * These flags are shared with the timer thread and with the NetworkCheckThread they are passed
	 * to, which is why they are atomic.
	 */
	protected AtomicBoolean showNetworkStatus = new AtomicBoolean(true);
	protected AtomicBoolean isNetworkAvailable = new AtomicBoolean(true);

	/**
	 * The timer thread writes this and draw() reads it.
	 */
	HeartBeat heartBeat = new HeartBeat();

	Timer downloadTimer;

	NetworkCheckThread nct;
	protected Thread netCheckThread;

	double MAX_RANGE_FOR_SYMBOL = 1.5e7;

	/**
	 * Scratch array for converting between RGB and HSV color spaces.
	 */
	private final float[] compArray = new float[3];
	/**
	 * WorldWindowGLSurfaceView associated to this layer. Used to extract the position and heading values.
	 */
	WorldWindowGLSurfaceView wwd;

	/**
	 * The view type used when formatting the position labels. The value 3 enables the latitude and longitude labels.
	 */
	int viewType = 3;
	private TextPaint defaultPaint;


	/**
	 * Constructs a network status bar layer and starts the timer that updates the network status.
	 * 
	 * @param wwd
	 *            World Window where this Layer is drawn.
	 */
	public NetworkStatusBarLayer(WorldWindowGLSurfaceView wwd)
	{
		// The timer starts in the constructor, so status ticks begin before the layer is first
		// drawn.
		this.wwd = wwd;
		this.setPickEnabled(false);

		defaultPaint = new TextPaint();
		defaultPaint.setColor(Color.WHITE);
		initDownloadTimer();
	}

	/**
	 * Indicates the size of a pixel, in meters, at the center of the viewport, as computed by the most recent draw.
	 * 
	 * @return the current pixel size.
	 */
	public double getPixelSize() {
		return pixelSize;
	}

	/**
	 * Returns the scalebar's current size.
	 * 
	 * @return the current scalebar size.
	 */
	public Rect getSize()
	{
		return this.size;
	}

	/**
	 * Sets the scalebar's size, in screen coordinates.
	 * 
	 * @param size
	 *            the scalebar size.
	 * 
	 * @throws IllegalArgumentException
	 *             if the size is null.
	 */
	public void setSize(Rect size)
	{
		if (size == null)
		{
			String message = Logging.getMessage("nullValue.DimensionIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.size = size;
	}

	/**
	 * Returns the scalebar's current color.
	 * 
	 * @return the current color.
	 */
	public float[] getColor()
	{
		return this.color;
	}

	/**
	 * Specifies a new color for the scalebar.
	 * 
	 * @param color
	 *            the new color.
	 * 
	 * @throws IllegalArgumentException
	 *             if the color is null.
	 */
	public void setColor(float[] color)
	{
		if (color == null)
		{
			String message = Logging.getMessage("nullValue.ColorIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.color = color;
	}

	/**
	 * Returns the current scale of the scalebar with respect to the World Window.
	 * 
	 * @return the scale factor.
	 */
	public double getToViewportScale()
	{
		return this.toViewportScale;
	}

	/**
	 * Sets the scale factor of the scalebar with respect to the World Window.
	 * <p>
	 * If lowering the resolution of the screen, you should consider using this method to decrease the scale of the
	 * scalebar. By default the scale is 0.2 or 20%.
	 * 
	 * @param viewportScale
	 *            the new scale of the scalebar with respect to the World Window.
	 */
	public void setToViewportScale(double viewportScale)
	{
		this.toViewportScale = viewportScale;
	}

	/**
	 * Returns this scalebar's current position. The position indicates a corner of the World Window. The corner is
	 * offset by a number of pixels equal to the current {@link #getBorderWidth}.
	 * 
	 * @return the current position.
	 */
	public String getPosition()
	{
		return this.position;
	}

	/**
	 * Specifies a new position for this scalebar. The position indicates a corner of the World Window. The corner is
	 * offset by a number of pixels equal to the current {@link #getBorderWidth}.
	 * 
	 * @param position
	 *            the new position.
	 * 
	 * @throws IllegalArgumentException
	 *             if the position is null.
	 */
	public void setPosition(String position)
	{
		if (position == null)
		{
			String message = Logging.getMessage("nullValue.PositionIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.position = position;
	}

	/**
	 * Returns the scalebar's screen location, or null if the scalebar is placed according to its position.
	 *
	 * @return the scalebar's screen location, or null.
	 */
	public Vec4 getLocationCenter()
	{
		return this.locationCenter;
	}

	/**
	 * Specifies the scalebar's screen location. If non-null, the position of this scalebar is ignored and the scalebar
	 * is centered on the specified screen location.
	 *
	 * @param locationCenter
	 *            the scalebar's screen location.
	 */
	public void setLocationCenter(Vec4 locationCenter)
	{
		this.locationCenter = locationCenter;
	}

	/**
	 * Returns the optional offset to apply to this scalebar when it's drawn to the World Window.
	 *
	 * @return the scalebar's draw offset, or null if the scalebar is not offset.
	 */
	public Vec4 getLocationOffset()
	{
		return this.locationOffset;
	}

	/**
	 * Specifies an optional offset to apply to the this scalebar when it's drawn to the World Window. The offset is
	 * interpreted as a vector in screen coordinates: positive X values displace the scalebar to the right, while
	 * negative X values displacement the scalebar to the left. Positive Y values displace the scalebar upwards, while
	 * negative Y values displace the scalebar downwards.
	 * <p>
	 * If null, which is the default, then no offset is applied. If specified, the same offset is applied to the
	 * scalebars's screen location regardless of how it was specified.
	 *
	 * @param locationOffset
	 *            the scalebar's draw offset or null, to specify no offset.
	 */
	public void setLocationOffset(Vec4 locationOffset)
	{
		this.locationOffset = locationOffset;
	}

	/**
	 * Returns this scalebar's current resize behavior. The resize behavior indicates how this scalebar scales as the
	 * World Window is resized.
	 * 
	 * @return the current resize behavior.
	 */
	public String getResizeBehavior()
	{
		return this.resizeBehavior;
	}

	/**
	 * Specifies this scalebar's resize behavior. The shrink-only behavior shrinks the scalebar as the World Window
	 * becomes smaller but never enlarges it beyond its nominal size, the stretch behavior scales the scalebar with the
	 * World Window, and any other behavior keeps the nominal size set by the setSize method.
	 * 
	 * @param resizeBehavior
	 *            the new resize behavor.
	 */
	public void setResizeBehavior(String resizeBehavior)
	{
		this.resizeBehavior = resizeBehavior;
	}

	/**
	 * Returns the width in pixels of the border region around this scalebar. The border region extends around the
	 * scalebar and beyond the scalebar bounds.
	 * 
	 * @return the current border width in pixels.
	 */
	public int getBorderWidth()
	{
		return this.borderWidth;
	}

	/**
	 * Specifies the number of screen pixels between the World Window's border and this scalebar. The border width is
	 * applied to the left and right edges of the World Window, and to the top and bottom edges.
	 * 
	 * @param borderWidth
	 *            the new border width in pixels.
	 */
	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
	}

	/**
	 * Returns the current scalebar units.
	 * 
	 * @return the current units. The default is {@link #UNIT_METRIC}
	 */
	public String getUnit()
	{
		return this.unit;
	}

	/**
	 * Indicates the scalebar units. Possible values are {@link #UNIT_METRIC}, {@link #UNIT_IMPERIAL} and
	 * {@link #UNIT_NAUTICAL}.
	 * 
	 * @param unit
	 *            the scalebar units. The default is {@link #UNIT_METRIC}.
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}


	/**
	 * Returns the {@link TextPaint} used by this <code>NetworkStatusBarLayer</code>.
	 *
	 * @return the <code>TextPaint</code> used by this <code>NetworkStatusBarLayer</code>.
	 */
	public TextPaint getPaint()
	{
		return this.defaultPaint;
	}

	/**
	 * Specifies the {@link TextPaint} to use for labeling this <code>NetworkStatusBarLayer</code>.
	 *
	 * @param font
	 *            the <code>TextPaint</code> to use for displaying text.
	 * @throws IllegalArgumentException
	 *             if <code>font</code> is null.
	 */
	public void setPaint(TextPaint font)
	{
		if (font == null)
		{
			String message = Logging.getMessage("nullValue.FontIsNull");
			Logging.error(message);
			throw new IllegalArgumentException(message);
		}

		this.defaultPaint = font;
		// Clearing the renderer makes the next draw rebuild it with the new paint.
		this.textRenderer = null;
	}

	/**
	 * Adds this layer's ordered renderable to the draw context, so that it's drawn atop the globe.
	 * <p>
	 * This is called internally to this layer, applications should not call this method.
	 * 
	 * @param dc
	 *            the current draw context.
	 */
	@Override
	public void doRender(DrawContext dc)
	{
		// Render and pick both only queue the same ordered renderable. The drawing happens later,
		// in the ordered pass.
		dc.addOrderedRenderable(orderedImage);
	}

	/**
	 * Adds this layer's ordered renderable to the draw context while picking.
	 * <p>
	 * This is called internally to this layer, applications should not call this method.
	 * 
	 * @param dc
	 *            the current draw context.
	 */
	@Override
	public void doPick(DrawContext dc, android.graphics.Point pickPoint)
	{
		dc.addOrderedRenderable(orderedImage);
	}

	/**
	 * Renders the network status label to the currently bound framebuffer. The caller must set up the proper OpenGL
	 * state prior to calling this method.
	 *
	 * @param dc
	 *            the current draw context.
	 */
	public void draw(DrawContext dc)
	{
		try
		{
			// Depth testing is off so the globe cannot hide the label.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			double drawWidth = this.size.width;
			double drawHeight = this.size.height;
			double maxDrawDimension = (drawWidth > drawHeight) ? drawWidth : drawHeight;

			Rect viewport = dc.getView().getViewport();
			// Text scale by viewport width: up to 800 gives 1.5, 801 to 1199 gives 3, and 1200 or
			// more gives 6.
			float textScale = 2;
			if(viewport.width<801)
			{
				textScale = 1.5f;
			}
			if(viewport.width>800 && viewport.width<1200)
			{
				textScale = 3f;
			}
			if(viewport.width>1199)
			{
				textScale = 6;
			}
			// This projection works in screen pixels with the origin at the lower left. The depth
			// range is ±0.6 × the larger dimension of size.
			Matrix mvpMatrix = Matrix.fromIdentity().setOrthographic(0, viewport.width, 0, viewport.height, maxDrawDimension
					* -0.6d, maxDrawDimension * 0.6d);

			// Setup modelview matrix.
			Matrix matrix = Matrix.fromIdentity();

			double scale = computeScale(viewport);
			Vec4 locationSW = computeLocation(viewport, scale);
			// Translation comes before scale, so a model point (x, y) lands at locationSW +
			// scale·(x, y).
			matrix.multiplyAndSet(Matrix.fromTranslation(locationSW.x, locationSW.y, locationSW.z));
			matrix.multiplyAndSet(Matrix.fromScale(scale, scale, 1));

			// If the viewport center misses the globe, nothing is drawn this frame and pixelSize
			// keeps its last value.
			Position ll = getViewportCenterPosition(dc);
			if (ll != null)
			{
				Vec4 locationCenter = dc.getGlobe().computePointFromPosition(ll);
				pixelSize = this.computePixelSizeAtDistance(dc.getView().getEyePoint().distanceTo3(locationCenter),
						dc.getView().getFieldOfView(), dc.getView().getViewport());

				// Example: pixelSize 10 m, drawWidth 150 and scale 1 give distance 1500, log 3,
				// firstDigit 1 and tenPow 1000.
				Double distance = pixelSize * drawWidth * scale;
				int log = (int) Math.floor(Math.log10(distance));
				int firstDigit = Integer.parseInt(String.format("%.0f", distance).substring(0, 1));
				double tenPow = Math.pow(10, log);
				if (firstDigit >= 5)
				{
					tenPow = Math.pow(10, log);
				}
				else if (firstDigit >= 2)
				{
					tenPow = Math.pow(10, log);
				}

				// Blending and the label are skipped while picking.
				if (!dc.isPickingMode())
				{
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

					// The program is cached under programColorKey, so it is built once per
					// resource cache. It is null if loading failed.
					GpuProgram program = getGpuProgram(dc.getGpuResourceCache(), programColorKey,
							VERTEX_SHADER_PATH_COLOR, FRAGMENT_SHADER_PATH_COLOR);
					if (program != null)
					{
						float[] backgroundColor = getBackgroundColor(this.color);

						program.bind();
						program.loadUniform1f("uOpacity", this.getOpacity());
						program.loadUniform4f("uColor", backgroundColor[0], backgroundColor[1], backgroundColor[2],
								backgroundColor[3]);
						program.loadUniformMatrix("mvpMatrix", Matrix.fromIdentity().multiplyAndSet(mvpMatrix, matrix));
						GLES20.glEnableVertexAttribArray(program.getAttribLocation("vertexPoint"));
						program.loadUniform4f("uColor", 0.5, 0.5, 1.0, this.getOpacity());
						// Under the current scale, a shift of 1/scale is one screen pixel left and
						// one up.
						matrix.multiplyAndSet(Matrix.fromTranslation(-1d * 1 / scale, 1d * 1 / scale, 0));

						Point position = new Point();
						position.set((int) viewport.width / 2, (int) viewport.height / 2);
						// This fills currentCenterPosition in place and refreshes the center
						// display strings on every drawn frame.
						dc.getView().computePositionFromScreenPoint(this.wwd.getModel().getGlobe(), position, currentCenterPosition );
						handleCursorPositionChangeCtr(currentCenterPosition);
						currentEyePosition = ((BasicView) dc.getView()).getCurrentEyePosition();
						((BasicView) dc.getView()).getTilt().getDegrees();
						this.wwd.getView().getHeading();

						// Example: SouthWest, border 20, height 10, scale 1. The label sits at x =
						// 20 + width/2 and y = 20 + 10·18 = 200, and drawHeartBeatLabel centers it
						// horizontally.
						if(heartBeat.getText() != null)
						     drawHeartBeatLabel(dc, heartBeat.getText(),
								locationSW.add3(new Vec4(viewport.width / 2f ,drawHeight * scale * 18, 0)),
								textScale);
					}
				}
			}
		}
		finally
		{
			// Restores depth testing and this blend function even when drawing throws.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * Returns the cached program, or builds and caches it. On failure the error is logged and null
	 * is returned, and nothing is cached, so the next call tries again.
	 */
	protected gov.nasa.worldwind.render.GpuProgram getGpuProgram(GpuResourceCache resourceCache, Object programKey,
			String vertexKey, String fragmentKey)
	{
		gov.nasa.worldwind.render.GpuProgram program = resourceCache.getProgram(programKey);

		if (program == null)
		{
			try
			{
				gov.nasa.worldwind.render.GpuProgram.GpuProgramSource source = gov.nasa.worldwind.render.GpuProgram.readProgramSource(vertexKey, fragmentKey);
				program = new gov.nasa.worldwind.render.GpuProgram(source);
				resourceCache.put(programKey, program);
			}
			catch (Exception e)
			{
				Logging.error(Logging.getMessage("GL.ExceptionLoadingProgram", vertexKey, fragmentKey));
			}
		}

		return program;
	}
	/**
	 * Meters per pixel = 2·tan(fov/2) / width · |distance|. Example: fov 45° (tan 22.5° ≈ 0.414),
	 * width 1000 and distance 1e6 m give about 828 m. A width of 0 or less is treated as 1.
	 */
	private double computePixelSizeAtDistance(double distanceFromEyePoint, Angle fieldOfView, Rect viewport)
	{
		if (fieldOfView == null)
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

		double viewportWidth = viewport.width > 0.0 ? viewport.width : 1.0;

		return 2.0 * fieldOfView.tanHalfAngle() / viewportWidth * Math.abs(distanceFromEyePoint);
	}


	/**
	 * Returns null when the ray through the viewport center does not hit the globe.
	 */
	private Position getViewportCenterPosition(DrawContext dc)
	{
		android.graphics.Point centerPoint = new android.graphics.Point(dc.getViewportWidth() / 2, dc.getViewportHeight() / 2);
		Position centerPosition = new Position();

		return dc.getView().computePositionFromScreenPoint(dc.getGlobe(), centerPoint, centerPosition) ? centerPosition
				: null;
	}

	/**
	 * The first strip draws an open U: top-left, bottom-left, bottom-right, top-right. The second
	 * draws a half-height tick at the midpoint.
	 */
	private void drawScale(DrawContext dc, double drawWidth, double drawHeight, int vertexPointLoc)
	{
		float[] verts = new float[12];
		verts[0] = 0;
		verts[1] = (float) drawHeight;
		verts[2] = 0;

		verts[3] = 0;
		verts[4] = 0;
		verts[5] = 0;

		verts[6] = (float) drawWidth;
		verts[7] = 0;
		verts[8] = 0;

		verts[9] = (float) drawWidth;
		verts[10] = (float) drawHeight;
		verts[11] = 0;

		GLES20.glVertexAttribPointer(vertexPointLoc, 3, GLES20.GL_FLOAT, false, 0, createBuffer(verts));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, verts.length / 3);

		verts = new float[6];
		verts[0] = (float) (drawWidth / 2.0);
		verts[1] = 0;
		verts[2] = 0;

		verts[3] = (float) (drawWidth / 2.0);
		verts[4] = (float) (drawHeight / 2.0);
		verts[5] = 0;

		GLES20.glVertexAttribPointer(vertexPointLoc, 3, GLES20.GL_FLOAT, false, 0, createBuffer(verts));
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, verts.length / 3);
	}

	protected FloatBuffer createBuffer(float[] arr)
	{
		// A direct buffer in native byte order, 4 bytes per float, so GL can read it. The rewind
		// sets the read position back to 0 for GL.
		FloatBuffer fb = ByteBuffer.allocateDirect(arr.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).rewind();
		return fb;
	}

	/**
	 * The renderer keeps the scale it was created with. Later scale arguments are ignored until
	 * setPaint clears it.
	 */
	private void drawLabel(DrawContext dc, String text, Vec4 textPoint, float scale)
	{
		if (this.textRenderer == null)
		{
			textRenderer = new TextRenderer(dc, this.defaultPaint, scale);
		}
		textRenderer.getBounds(text);

		int labelTileX = (int) (textPoint.x);
		int labelTileY = (int) (textPoint.y);
		this.textRenderer.setColor(this.color);
		this.textRenderer.draw(text, labelTileX, labelTileY);
	}

	private void drawHeartBeatLabel(DrawContext dc, String text, Vec4 textPoint, float scale)
	{
		if(text==null)return;
		if (this.textRenderer == null)
		{
			textRenderer = new TextRenderer(dc, this.defaultPaint, scale);
		}

		// Center the label horizontally on the given point.
		Rect bounds = textRenderer.getBounds(text);
		// Subtracting half the text width centers the label on textPoint.x.
		int labelTileX = (int) (textPoint.x) - ((int) bounds.width/2) ;
		int labelTileY = (int) (textPoint.y);
		this.textRenderer.setColor(this.heartBeat.getColor());
		this.textRenderer.draw(text, labelTileX, labelTileY);
	}


	/**
	 * Black at 70% for foregrounds with HSV value above 0.5, otherwise white at 70%. It writes the
	 * shared compArray, so call it only from the drawing thread.
	 */
	private float[] getBackgroundColor(float[] foregroundColor)
	{
		// Use black for bright foreground colors and white for dark ones.
		Color.RGBToHSV((int) (foregroundColor[0] * 255), (int) (foregroundColor[1] * 255),
				(int) (foregroundColor[2] * 255), this.compArray);
		if (this.compArray[2] > 0.5)
			return new float[] {0, 0, 0, .7f};
		else {
			return new float[] {1, 1, 1, .7f};
		}
	}

	// UTILITY METHODS
	private double computeScale(Rect viewport)
	{
		if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly"))
		{
			// Example: scale 0.2, viewport 500 and width 150 give 0.667. At viewport 1000 the
			// result, 1.333, is capped at 1.
			return Math.min(1, this.toViewportScale * viewport.width / this.size.width);
		}
		else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch"))
		{
			return (this.toViewportScale * viewport.width / this.size.width);
		}
		else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize"))
		{
			return 1;
		}
		else
		{
			// Default behavior
			return 1;
		}
	}

	/**
	 * Returns the lower-left corner in screen pixels. A non-null locationCenter overrides
	 * position, and locationOffset is added after either one.
	 */
	private Vec4 computeLocation(Rect viewport, double scale)
	{
		double width = this.size.width * scale;
		double height = this.size.height * scale;
		double x;
		double y;

		if (this.locationCenter != null)
		{
			x = this.locationCenter.x - width / 2;
			y = this.locationCenter.y - height / 2;
		}
		else
		{
			if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast"))
			{
				x = viewport.width - width - this.borderWidth;
				y = viewport.height - height - this.borderWidth;
			}
			else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast"))
			{
				x = viewport.width - width - this.borderWidth;
				y = 0 + this.borderWidth;
			}
			else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest"))
			{
				x = 0 + this.borderWidth;
				y = viewport.height - height - this.borderWidth;
			}
			else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest"))
			{
				x = 0 + this.borderWidth;
				y = 0 + this.borderWidth;
			}
			else
			// use North East as default
			{
				// An unrecognized position places the corner half a bar from the top right, not a
				// full bar as NorthEast does.
				x = viewport.width - width / 2 - this.borderWidth;
				y = viewport.height - height / 2 - this.borderWidth;
			}
		}
		if (this.locationOffset != null)
		{
			x += this.locationOffset.x;
			y += this.locationOffset.y;
		}

		return new Vec4(x, y, 0);
	}


	@Override
	public String toString()
	{
		return Logging.getMessage("layers.Earth.ScalebarLayer.Name");
	}

	/**
	 * A null pos leaves the previous strings. When viewType is not 3, the lat and lon strings
	 * become null.
	 */
	private void handleCursorPositionChangeCtr(Position pos){
		if(pos != null){
			// Display latitude and longitude.
			String latitude = null, longitude = null;
			if(viewType == 3) {
				latitude = String.format("Lat %,4.5f°", pos.latitude.getDegrees());
				longitude = String.format("Lon %,4.5f°", pos.longitude.getDegrees());
			}
			// Display elevation and heading feedback.
			double elevation = pos.elevation;
			String elevText;
			// Below 1000 m the value is shown in whole meters, and negative values stay in meters.
			// Example: 2500 m shows as "2.5km".
			if(elevation < 1e3) {
				elevText = String.format("%,4dm", (int) elevation);
			}
			else {
				elevText = String.format("%,3.1fkm", elevation / 1e3);
			}
			// Set strings to paint them.
			headingDisplay = String.format(" HDG %,3.1f°", wwd.getView().getHeading().getDegrees());
			latDisplay = latitude;
			lonDisplay = longitude;
			eleDisplay = elevText;
		}
	}

	private void handleCursorPositionChangeEye(Position pos, double centerAltitude){
		if(pos != null){
			// Display latitude and longitude.
			String latitude = null, longitude = null;
			if(viewType == 3) {
				latitude = String.format("Lat %,4.5f°", pos.latitude.getDegrees());
				longitude = String.format("Lon %,4.5f°", pos.longitude.getDegrees());
			}
			// Display elevation and heading feedback.
			double elevation = pos.elevation;
			// This is the eye height above the given center altitude, not above the ellipsoid.
			double depth = elevation - centerAltitude;
			String elevText;
			if(depth < 1e3) {
				elevText = String.format("%,4dm", (int) depth);
			}
			else {
				elevText = String.format("%,3.1fkm", depth / 1e3);
			}
			String headingText = String.format(" Heading %,3.1f°", wwd.getView().getHeading().getDegrees());

			// Set strings to paint them.

			latDisplayEye = latitude;
			lonDisplayEye = longitude;
			eleDisplayEye = elevText;
		}
	}

	@Override
	public void setOpacity(double d)
	{
		super.setOpacity(d);
	}


	void initDownloadTimer(){
		downloadTimer = new Timer();
		// The first run is immediate, then the task runs every 200 ms.
		downloadTimer.schedule(new UpdateNetworkStatusTask(),0,200);
	}

	/** Stops the timer and the check thread, for a map page whose view goes. */
	public void dispose(){
		downloadTimer.cancel();
		if(netCheckThread!=null) netCheckThread.interrupt();
	}

	public void setShowNetworkStatus(boolean show)
   {
	   showNetworkStatus.set(show);
	   if(show){
		   // The old check thread is interrupted before it is replaced, so only the latest thread
		   // is referenced. Hiding also clears the shared show flag.
		   if(netCheckThread!=null) netCheckThread.interrupt();
		   netCheckThread = startNetCheckThread();
	   }
	   else{
		   if(netCheckThread!=null) netCheckThread.interrupt();
		   netCheckThread = null;
	   }
   }

	protected NetworkCheckThread startNetCheckThread(){
		// The shared flags are passed to the thread. As a daemon it does not keep the JVM running.
		nct = new NetworkCheckThread(showNetworkStatus,isNetworkAvailable,null);
		nct.setDaemon(true);
		nct.start();
		return nct;
	}


	@Override
	public void moved(PositionEvent positionEvent)
	{
	}

	/**
	 * Label state written by the timer thread and read by the GL thread. The task always installs
	 * a new color array rather than changing the old one.
	 */
	class HeartBeat
	{
		String text;
		gov.nasa.worldwind.render.Color foreground = null;


		String getText()
		{
			return text;
		}

		void setText(String text)
		{
			this.text = text;
		}

		/**
		 * Alpha starts at 0, so the label is invisible until the first fade-in.
		 */
		private float[] color = new float[] { 1, 0, 0,0 };
		void setColor(float[] color)
		{
			this.color = color;
		}

		float[] getColor()
		{
			return color;
		}

		gov.nasa.worldwind.render.Color getForeground()
		{
			return foreground;
		}

		void setForeground(gov.nasa.worldwind.render.Color foreground)
		{
			this.foreground = foreground;
		}


	}

	/**
	 * Runs on the Timer thread. Each run advances the fade by one step and requests a redraw.
	 */
	class UpdateNetworkStatusTask extends TimerTask
	{
		private boolean listenersAdded;

		@Override
		public void run()
		{
			// When hidden, the text is cleared and the run ends before the fade, the thread check
			// and listener setup.
			if (!NetworkStatusBarLayer.this.showNetworkStatus.get())
			{
				if (heartBeat.getText() != null && heartBeat.getText().length() > 0)
					heartBeat.setText("");
				return;
			}
			// With no network, the label is solid red at MAX_ALPHA and no fade is applied.
			if (!isNetworkAvailable.get())
			{
				heartBeat.setText(Logging.getMessage("term.NoNetwork"));
				heartBeat.setColor(new float[] { 1, 0, 0,MAX_ALPHA/255f });
				return;
			}
			float[] colorRGBA = heartBeat.getColor();

			float newAlpha = MAX_ALPHA;
			// Fade-in goes 0 → 16 → 36 … and is capped at 254, about 12 ticks or 2.4 s. Fade-out
			// drops 20 per tick, about 13 ticks from 254 to 0. The text stays "Downloading" while
			// it fades out.
			float currentAlpha = colorRGBA!=null?colorRGBA[3]*255:MAX_ALPHA;
			if (isNetworkAvailable.get() && WorldWind.getRetrievalService().hasActiveTasks())
			{
				// Fade the label in while downloading.
				heartBeat.setText(Logging.getMessage("term.Downloading"));
				if(currentAlpha >= MAX_ALPHA)
				{
					newAlpha = MAX_ALPHA;
				}
				else
				{
					float minAlpha = 16;
					newAlpha = currentAlpha < minAlpha ? minAlpha : Math.min(MAX_ALPHA, currentAlpha +20 );
				}
			}
			else
			{
				// Fade the label out when idle.
				float minAlpha = 0;
				newAlpha = Math.max(minAlpha, currentAlpha - 20);
			}

			heartBeat.setColor(new float[] { 1, 0, 0,newAlpha/255f });

			// Starts a check thread on the first tick if none exists yet.
			if(nct==null)
			{
				netCheckThread = startNetCheckThread();
			}
			else{
				netCheckThread = nct;
			}

			// The flag belongs to this task instance. Because the layer schedules one task, the
			// listeners are added once.
			if (!listenersAdded)
			{
				listenersAdded = true;

				WorldWind.getNetworkStatus()
						.addPropertyChangeListener("gov.nasa.worldwind.util.NetworkStatus.HostUnavailable", new PropertyChangeListener()
						{
							@Override
							public void propertyChange(PropertyChangeEvent event)
							{
								Object o = event.getNewValue();
								String msg = Logging.getMessage("NetworkStatus.UnavailableHost",
										((o != null && o instanceof URL) ? ((URL) o).getHost() : "Unknown"));
							}
						});

				WorldWind.getNetworkStatus().addPropertyChangeListener("gov.nasa.worldwind.util.NetworkStatus.HostAvailable", new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent event)
					{
						Object o = event.getNewValue();
						String msg = Logging.getMessage("NetworkStatus.HostNowAvailable",
								((o != null && o instanceof URL) ? ((URL) o).getHost() : "Unknown"));
					}
				});
			}
			// A redraw on every tick is what makes the fade animate.
			if(NetworkStatusBarLayer.this.wwd!=null)
				NetworkStatusBarLayer.this.wwd.redraw();

		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ORDERED RENDERABLE //
	// ///////////////////////////////////////////////////////////////////////////////////
	private class OrderedIcon implements OrderedRenderable
	{
		@Override
		public Layer getLayer()
		{
			return NetworkStatusBarLayer.this;
		}

		@Override
		public void pick(DrawContext dc, Point pickPoint)
		{
			NetworkStatusBarLayer.this.draw(dc);
		}

		@Override
		public void render(DrawContext dc)
		{
			NetworkStatusBarLayer.this.draw(dc);
		}

		@Override
		public double getDistanceFromEye()
		{
			// Zero distance places this with the ordered renderables nearest the eye.
			return 0;
		}
	}

}
