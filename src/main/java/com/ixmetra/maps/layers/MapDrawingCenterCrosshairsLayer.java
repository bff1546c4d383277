/*
 * Draws an orange-red crosshair on the screen point under the viewport center, sized like a scale
 * bar, and tells registered PositionListeners when that center has moved far enough across the
 * globe. Each frame, doRender and doPick queue one inner OrderedIcon, whose render and pick both
 * call draw, so drawing and picking share one path. draw finds the globe position under the
 * viewport center and compares it with the last reported position. It then measures the ground
 * distance covered by the bar width, rounds it down to a 1, 2 or 5 step, and converts that step
 * back to pixels to get the arm length. The shader program is cached under programColorKey, and a
 * finally block resets depth testing and blending whatever path draw takes.
 */
package com.ixmetra.maps.layers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLES20;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.measure.LengthMeasurer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class MapDrawingCenterCrosshairsLayer extends RenderableLayer {

	/**
	 * These unit keys are compared with equals in draw; any other string leaves the scale distance
	 * in the unconverted units that computePixelSizeAtDistance produces.
	 */
	public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
	public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";
	public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";

	protected static final String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
	protected static final String FRAGMENT_SHADER_PATH_COLOR =  "shaders/uniform_color_frag.glsl";

	/**
	 * Reference rectangle for sizing: its width is the bar width in pixels before scaling, and the
	 * larger of width and height sets the orthographic depth range (150 gives ±90).
	 */
	private Rect size = new Rect(0, 0, 150, 10);
	private float[] color = {1, 1, 0, 1};
	/**
	 * Inset in pixels from the viewport edges, used by computeLocation for the corner anchors.
	 */
	private int borderWidth = 60;
	private String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast";
	private String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
	private String unit = UNIT_METRIC;
	/**
	 * Fraction of the viewport width that the reference width should span under the stretch and
	 * shrink-only resize behaviors.
	 */
	private double toViewportScale = 0.2;

    /**
     * Ground distance covered by one pixel at the center point. It is updated on each draw that
     * reaches the scale computation and is zero until then.
     */
    private double pixelSize;
    private TextRenderer textRenderer;
    private PickSupport pickSupport = new PickSupport();

    /**
     * Screen-space override for computeLocation: when set, the rectangle is centered here and the
     * position key is ignored.
     */
    private Vec4 locationCenter = null;
    private Vec4 locationOffset = null;
    protected final Object programColorKey = new Object();
    /**
     * When false, draw still tracks the center and notifies listeners, but draws no arms.
     */
    public boolean drawCrosshair = true;;
    
WorldWindowGLSurfaceView wwd;
    
    /**
     * One ordered renderable, reused every frame, that reports distance 0 from the eye.
     */
    private OrderedIcon orderedImage = new OrderedIcon();
    
    LengthMeasurer lengthMeasurer = new LengthMeasurer();
    double length;
    /**
     * Reused two-element list fed to lengthMeasurer; it is cleared before each measurement so
     * stale positions never count.
     */
    ArrayList<Position> checkPos = new ArrayList<Position>();
  
    private Position currentCenterPosition;
    /**
     * currentCenterPosition is recomputed on each draw, while lastCenterPosition only advances
     * when an event is sent, so small moves add up until they reach freeHandMinSpacing.
     */
    private Position lastCenterPosition;
    
    /**
     * Scratch HSV output for getBackgroundColor, shared between calls so no array is allocated per
     * frame.
     */
    private final float[] compArray = new float[3];
    
    private class OrderedIcon implements OrderedRenderable {

        public Layer getLayer() {
            return MapDrawingCenterCrosshairsLayer.this;
        }

        public double getDistanceFromEye() {
            return 0;
        }

     /**
      * Picking draws exactly the same geometry as rendering.
      */
     public void pick(DrawContext dc, Point pickPoint) {
         MapDrawingCenterCrosshairsLayer.this.draw(dc);
     }

     public void render(DrawContext dc) {
         MapDrawingCenterCrosshairsLayer.this.draw(dc);
     }
 }
	
	 protected List<PositionListener> positionListeners = new ArrayList<PositionListener>();
	  /**
	   * Minimum distance along the globe, in the units LengthMeasurer.getLength returns, between
	   * the last reported center and the current one before a PositionEvent is sent.
	   */
	  protected double freeHandMinSpacing = 100;
	  
	public MapDrawingCenterCrosshairsLayer(WorldWindowGLSurfaceView wwd) {
		super();
		
		this.wwd = wwd;
		
		 this.setPickEnabled(false); // render only
		 this.defaultPaint = new Paint();
	        this.defaultPaint.setColor(Color.WHITE);
	}

	public double getPixelSize() {
		return pixelSize;
	}

	public Rect getSize() {
		return size;
	}

	public void setSize(Rect size) {
		
		if (size == null)
        {
            String message = Logging.getMessage("nullValue.DimensionIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }
		
		this.size = size;
	}

	public float[] getColor() {
		return color;
	}

	public void setColor(float[] color) {
		
		 if (color == null)
	        {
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
		
		 if (position == null)
	        {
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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	private Paint defaultPaint; 

    public Paint getPaint() {
        return this.defaultPaint;
    }

    public void setPaint(Paint paint) {
        if (paint == null) {
            String message = Logging.getMessage("nullValue.FontIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        this.defaultPaint = paint;
        // Drops any text renderer built for the previous paint, so a later use has to build one
        // from the new paint.
        this.textRenderer = null;
    }

	@Override
	public void doRender(DrawContext dc) {
		// Queued before the superclass renders its own renderables, so the crosshair is drawn in
		// the ordered pass rather than the normal layer pass.
		dc.addOrderedRenderable(this.orderedImage);
		super.doRender(dc);
	}
	
	 public void doPick(DrawContext dc, Point pickPoint) {
         // Pick support relies on the same rendering logic that's used to draw the icon. If we "pick" and "draw" the
         // icon separately, we create the possibility that these two behaviors will differ. To eliminate the chance for
         // such a difference, we simply add the icon as an ordered renderable in "pick" mode, then let it render itself
         // normally.
         dc.addOrderedRenderable(this.orderedImage);
     }
	 
	 public void draw(DrawContext dc){
		 try {
		    // Depth testing is off so terrain never hides the crosshair; the finally block turns
		    // it back on.
		    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		    
		    double width = this.size.width;
	        double height = this.size.height;
	        Rect viewport = dc.getView().getViewport();
		    double depth = width > height ? width : height;
	        Matrix matrix = Matrix.fromIdentity()
			     .setOrthographic(0, viewport.width, 0, viewport.height, -0.6 * depth, 0.6 * depth);
	        Matrix modelMatrix= Matrix.fromIdentity();

	        // Example: shrink-only, toViewportScale 0.2, a viewport 1000 wide and width 150 give
	        // min(1, 200/150) = 1.
	        double scale = computeScale(viewport);
	        
	        
	        Point point = new Point();
	        
	        point.set((int)viewport.width/2, (int)viewport.height/2);
	        currentCenterPosition = getViewportCenterPosition(dc);
	        // Returning here skips all drawing and notification when the viewport center does not
	        // resolve to a globe position; the finally block still restores the GL state.
	        if (currentCenterPosition == null) return;
	        
	        dc.getView().computePositionFromScreenPoint(wwd.getModel().getGlobe(), point, currentCenterPosition);
	        // Screen coordinates of that position at its terrain elevation; its x and y become the
	        // crosshair origin.
	        Vec4 currentCenterPoint = computeScreenPointFromPosition(dc, currentCenterPosition);
	   
	        // Notify listeners once the view center has moved at least freeHandMinSpacing
	        if(lastCenterPosition != null) {
	         checkPos.clear();
	         // Positions with identical latitude and longitude are skipped, so no measurement or
	         // event happens while the view is still.
	         if(!(lastCenterPosition.getLatitude() == currentCenterPosition.getLatitude() &&
	          lastCenterPosition.getLongitude() == currentCenterPosition.getLongitude())) {
	          checkPos.add(currentCenterPosition);
	          checkPos.add(lastCenterPosition);
	          lengthMeasurer.setPositions(checkPos);
	          // Distance along the globe between the two centers.
	          length = lengthMeasurer.getLength(wwd.getModel().getGlobe());
	          if(length >= freeHandMinSpacing) {
	           // The event carries the old position as previous and the new one as current;
	           // lastCenterPosition then moves, so the next event is measured from here.
	           sendPositionEvent(new PositionEvent(this, point, lastCenterPosition, currentCenterPosition));
	           lastCenterPosition = currentCenterPosition;
	          }
	         }
	        } else {
	         // The first frame with a valid center only records it, so no event fires until the
	         // view has moved.
	         lastCenterPosition = currentCenterPosition;
	        }
	        getViewportCenterPosition(dc);

	        if (currentCenterPosition != null) {
	            Vec4 point3D = dc.getGlobe().computePointFromPosition(currentCenterPosition);
	            
	            // Translate to the projected center, then scale x and y, so crosshair coordinates
	            // are pixels relative to the center multiplied by scale.
	            modelMatrix.multiplyAndSet(Matrix.fromTranslation(currentCenterPoint.x, currentCenterPoint.y, currentCenterPoint.z));
		        modelMatrix.multiplyAndSet(Matrix.fromScale(scale, scale, 1));

	            // Example: a 45° field of view gives tan(22.5°) ≈ 0.414. With a viewport 1000
	            // wide, each pixel then spans 0.000828 of the eye distance, so at 1,000,000 that
	            // is about 828 per pixel.
	            this.pixelSize = computePixelSizeAtDistance(dc.getView().getEyePoint().distanceTo3(point3D),
	                dc.getView().getFieldOfView(), dc.getView().getViewport());
	            // Ground distance under the scaled reference width; continuing the example, 828 ×
	            // 150 × 1 ≈ 124,200.
	            Double scaleDistance = this.pixelSize * width * scale;

	            // In metric, values above 10,000 are divided by 1000, so 124,200 becomes 124.2.
	            // The pixel length computed later depends only on where the value falls within its
	            // power of ten.
	            if (this.unit.equals(UNIT_METRIC)) {
	                if (scaleDistance > 10000) {
	                    scaleDistance = scaleDistance / 1000;
	                }
	            } else if (this.unit.equals(UNIT_IMPERIAL)) {
	                // 3.280839895 converts metres to feet; above 5280 feet the value becomes
	                // miles.
	                scaleDistance = scaleDistance * 3.280839895;

	                if (scaleDistance > 5280) {
	                    scaleDistance = scaleDistance / 5280;
	                }
	            } else if (this.unit.equals(UNIT_NAUTICAL)) {
	                // Same feet conversion; above 6076 feet the value is divided into nautical
	                // miles.
	                scaleDistance = scaleDistance * 3.280839895;

	                if (scaleDistance > 6076) {
	                    scaleDistance = scaleDistance / 6076;
	                }
	            }

	            // degree is the power of ten of scaleDistance. A zero distance gives -Infinity and
	            // a negative one gives NaN, and either ends the draw with nothing drawn.
	            double degree = Math.floor(Math.log10(scaleDistance));
	            if (Double.isNaN(degree) || Double.isInfinite(degree)) return;

	            // Only the leading digit is kept, so 3400 becomes 3 and 0.3 becomes 3; the small
	            // term keeps 2.9999... at 3.
	            int valueFormatted = (int) Math.floor(scaleDistance / Math.pow(10, degree) + 1e-9);
	            double scaleDistanceNice = valueFormatted * Math.pow(10, degree);

	            // Leading digits 5 to 9 become 5, 2 to 4 become 2, and 1 stays 1, so the rounded
	            // value is 1, 2 or 5 times a power of ten; for example, 124.2 gives degree 2,
	            // leading digit 1 and 100.
	            if (valueFormatted >= 5) {
	                valueFormatted = 5;
	                scaleDistanceNice = valueFormatted * Math.pow(10, degree);
	            } else if (valueFormatted >= 2) {
	                valueFormatted = 2;
	                scaleDistanceNice = valueFormatted * Math.pow(10, degree);
	            }
	            // Pixel length of the rounded value: 100 × 150 / 124.2 ≈ 120.8. It stays at or
	            // below about width, because rounding only moves the value down.
	            double scaleSize = (scaleDistanceNice * width) / (scaleDistance);

	            // Setup the GL state for the new scalebar
		    	GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 
    			// A null program, from a load failure, skips drawing, but the finally block still
    			// runs.
    			GpuProgram program = this.getGpuProgram(dc.getGpuResourceCache(), programColorKey, VERTEX_SHADER_PATH_COLOR, FRAGMENT_SHADER_PATH_COLOR);
        		if (program != null)
        		{
        		       	
        	        // Only the alpha of this derived color, 0.7, is used below.
        	        float[] backColor = this.getBackgroundColor(this.color);
           
        			program.bind();
        			program.loadUniform1f("uOpacity", getOpacity());
        			
		        	int vertexPointLocation = program.getAttribLocation("vertexPoint");
					GLES20.glEnableVertexAttribArray(vertexPointLocation);
                    program.loadUniform4f("uColor", 0.5, 0.5, 1.0, backColor[3]);
                    modelMatrix.multiplyAndSet(Matrix.fromTranslation(0, 0, 0));

                    // The MVP uniform is loaded as projection times the model matrix as it stands
                    // at this point.
                    program.loadUniformMatrix("mvpMatrix", Matrix.fromIdentity().multiplyAndSet(matrix, modelMatrix));
                    
                    // This uColor load replaces the one above, so the arms are drawn orange-red at
                    // the layer's opacity.
                    program.loadUniform4f("uColor", 1, 0.270588f, 0f, this.getOpacity());
                    modelMatrix.multiplyAndSet(Matrix.fromTranslation(-1/scale, 1/scale, 0));
                    // Draw crosshairs
                    if (this.drawCrosshair)
                    {
                    	// Arm length is 0.75 of scaleSize before the model scale is applied, so
                    	// 120.8 gives about 90.6.
                    	this.drawCrosshairs(dc, scaleSize, height, vertexPointLocation);	
                    }
        		}
	 	    }
		 } finally {
		 // Runs even on an early return or an exception, so depth testing is always left on and the
		 // blend function at GL_ONE, GL_ONE_MINUS_SRC_ALPHA.
		 GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		 GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		 }
	 }
	
	/**
	 * Compiles and caches the program on first use of each key. A load failure is only logged and
	 * returns null, and because nothing is cached, the next call tries to load it again.
	 */
	protected GpuProgram getGpuProgram(GpuResourceCache cache, Object key, String vertexShaderPath, String fragmentShaderPath)
    {
        GpuProgram program = cache.getProgram(key);
        if (program == null)
        {
            try
            {
                GpuProgram.GpuProgramSource src = GpuProgram.readProgramSource(vertexShaderPath, fragmentShaderPath);
                program = new GpuProgram(src);
                cache.put(key, program);
            }
            catch (Exception e)
            {
                String msg = Logging.getMessage("GL.ExceptionLoadingProgram", vertexShaderPath, fragmentShaderPath);
                Logging.error(msg);
            }
        }

        return program;
    }
	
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

        // A zero or negative viewport width is treated as 1 to keep the division finite.
        double viewportWidth = viewport.width > 0 ? viewport.width : 1;
        double tanHalfFov = fov.tanHalfAngle();

        double pixelSize = tanHalfFov * 2 / viewportWidth;

        // The distance is taken as an absolute value, so the result is never negative.
        return Math.abs(distance) * pixelSize;
    }
	
	private Position getViewportCenterPosition(DrawContext dc)
    {
        // Integer division: a viewport 1001 pixels wide gives center x 500.
        Point center = new Point(dc.getViewportWidth()/2, dc.getViewportHeight()/2);
        Position pos = new Position();

        // Returns null when the view cannot map the center pixel to a globe position, which draw
        // treats as nothing to draw.
        if (dc.getView().computePositionFromScreenPoint(dc.getGlobe(), center, pos)) {
			return pos;
        } else {
			return null;
        }
    }
	 
	private void drawCrosshairs(DrawContext dc, double scaleSize, double height, int vertexPointLocation)
    {

		// This line width is left in place after the method returns.
		GLES20.glLineWidth(3);

		float[] arr = null;
		FloatBuffer fb = null;
		
        double circleRadius = scaleSize*.75;

		// Right arm: the repeated vertices form zero-length segments in the strip, so only the
		// span from the origin to (radius, 0) shows.
		arr = new float[]{
					 0f, 0f, 0,
					 0f, 0f, 0,
					 (float)circleRadius,0,0,
					 (float)circleRadius,0,0
            };
		fb = createBuffer(arr);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0, fb);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, arr.length/3);
		
		// The up, down and left arms follow, each a two-vertex strip starting at the origin.
		arr = new float[]{
				 0f, 0f, 0,
				 0f, (float)circleRadius,0
	    	 	};
		fb = createBuffer(arr);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0, fb);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, arr.length/3);
		
		arr = new float[]{
				 0f, 0f, 0,
				 0f, (float)-circleRadius,0
	    	 	};
		fb = createBuffer(arr);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0, fb);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, arr.length/3);
		
		arr = new float[]{
				 0f, 0f, 0,
				 (float)-circleRadius,0,0
	    	 	};
		fb = createBuffer(arr);
		GLES20.glVertexAttribPointer(vertexPointLocation, 3, GLES20.GL_FLOAT, false, 0, fb);
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, arr.length/3);
    }
	
	 protected FloatBuffer createBuffer(float[] arr)
	    {
	        FloatBuffer fb;
	        // Direct buffer in native byte order for GL client-side vertex arrays; rewind after
	        // put resets the position to 0 so the draw reads from the first vertex.
	        fb = ByteBuffer.allocateDirect(arr.length * Float.BYTES)
	            .order(ByteOrder.nativeOrder()).asFloatBuffer();
	        fb.put(arr);
	        fb.rewind();
	        
	        return fb;
	    }
	
	 private float[] getBackgroundColor(float[] color)
    {
        // If the color is dark then use a lighter shadow, otherwise use a darker shadow.
        
        Color.RGBToHSV((int)(color[0]*255), (int)(color[1]*255), (int)(color[2]*255), compArray);
        
        // A value (V) above 0.5 counts as bright; the default yellow (1, 1, 0) has V = 1 and gets
        // translucent black.
        if (compArray[2] > 0.5d)
        {
            return new float[] {0.0f, 0.0f, 0.0f, 0.7f};
        }
        


        return new float[] {1.0f, 1.0f, 1.0f, 0.7f};
    }
	 
	private double computeScale(Rect viewport)
    {
        // Compute the current scale factor to apply to the scalebar image. The scale factor is computed dependeing on
        // the scale-to-viewport attribute and the reference viewport size.
        if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly"))
        {
            // Shrink-only never enlarges: a viewport 500 wide gives 0.2 × 500 / 150 ≈ 0.67, while
            // one 1000 wide is capped at 1.
            return Math.min(1, (this.toViewportScale * viewport.width) / this.size.width);
        }
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch"))
        {
            return (this.toViewportScale * viewport.width) / this.size.width;
        }
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize"))
        {
            return 1;
        }
        else
        {
            // Fixed size and any unrecognized behavior both use scale 1.
            return 1;
        }
    }
	
	/**
	 * Projects pos, at the terrain elevation under it, into screen coordinates; pos must not be
	 * null, since its latitude and longitude are read after the message is printed.
	 */
	private Vec4 computeScreenPointFromPosition(DrawContext dc, Position pos) {
	 if(pos == null) {
	  System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
	 }
	 Vec4 pp = new Vec4();
	 Globe globe = dc.getGlobe();
	 double elevation = globe.getElevation(pos.latitude, pos.longitude);
	 View view = dc.getView();
	 Vec4 pp0 = globe.computePointFromPosition(pos.latitude, pos.longitude, elevation);
	 view.project(pp0, pp);
	 return pp;
	}
	private Vec4 computeLocation(Rect viewport, double scale)
    {
        // Compute the location from the layer's screen location specifier, the viewport, the reference viewport size,
        // and the scale-to-viewport setting.
        double borderWidth = this.borderWidth;
        double x, y;

        // Places a rectangle of size × scale: SouthEast in a 1000 × 800 viewport with scale 1 and
        // border 60 gives x = 1000 − 150 − 60 = 790 and y = 60.
        double width = this.size.width * scale;
        double height = this.size.height * scale;

        if (this.locationCenter != null)
        {
            x = this.locationCenter.x - width/2;
            y = this.locationCenter.y - height/2;
        }
        else if (position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast"))
        {
            x = viewport.width - width - borderWidth;
            y = viewport.height - height - borderWidth;
        }
        else if (position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast"))
        {
            x = viewport.width - width - borderWidth;
            y = 0 + borderWidth;
        }
        else if (position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest"))
        {
            x = 0 + borderWidth;
            y = viewport.height - height - borderWidth;
        }
        else if (position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest"))
        {
            x = 0 + borderWidth;
            y = 0 + borderWidth;
        }
        else // position is unrecognized
        {
            // Unrecognized keys subtract only half the width and height, placing the rectangle's
            // center near the top-right inset.
            x = viewport.width - width/2 - borderWidth;
            y = viewport.height - height/2 - borderWidth;
        }

        // The offset is added after any anchor, including locationCenter.
        if (this.locationOffset != null)
        {
            x = x + this.locationOffset.x;
            y = y + this.locationOffset.y;
        }

        return new Vec4(x, y, 0);
    }
	
	@Override
    public void setOpacity(double opacity)
    {
        super.setOpacity(opacity);
    }
  /**
   * Null is rejected; the same listener can be added more than once and is then notified once per
   * entry.
   */
  public void addPositionListener(PositionListener listener) {
   if(listener == null) {
    String msg = Logging.getMessage("nullValue.ListenerIsNull");
    Logging.error(msg);
    throw new IllegalArgumentException(msg);
   }

   this.positionListeners.add(listener);
  }
	 
  public void removePositionListener(PositionListener listener) {
   if(listener == null) {
    String msg = Logging.getMessage("nullValue.ListenerIsNull");
    Logging.error(msg);
    throw new IllegalArgumentException(msg);
   }

   // Removes one matching entry; a listener that is not present leaves the list unchanged.
   this.positionListeners.remove(listener);
  }

  /**
   * Listeners run in the order added, on the thread that calls draw. A listener that adds or
   * removes listeners inside moved makes the for-each iterator throw
   * ConcurrentModificationException.
   */
  protected void sendPositionEvent(PositionEvent event) {
   for(PositionListener l : this.positionListeners) {
    l.moved(event);
   }
  }
  
  public double getFreeHandMinSpacing() {
   return this.freeHandMinSpacing;
  }

  /**
   * There is no range check: zero or a negative value makes every frame with a changed center send
   * an event.
   */
  public void setFreeHandMinSpacing(double freeHandMinSpacing) {
   this.freeHandMinSpacing = freeHandMinSpacing;
  }
}
