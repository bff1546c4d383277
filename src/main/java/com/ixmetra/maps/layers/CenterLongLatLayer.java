package com.ixmetra.maps.layers;

import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLES20;
import android.text.TextPaint;

import gov.nasa.worldwind.BasicView;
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CenterLongLatLayer extends AbstractLayer implements PositionListener {

    /**
     * Indicates a Metric scale is displayed.
     */
    public static final String UNIT_METRIC = "gov.nasa.worldwind.ScalebarLayer.Metric";
    /**
     * Indicates a Nautical scale is displayed.
     */
    public static final String UNIT_NAUTICAL = "gov.nasa.worldwind.ScalebarLayer.Nautical";
    /**
     * Indicates an Imperial scale is displayed.
     */
    public static final String UNIT_IMPERIAL = "gov.nasa.worldwind.ScalebarLayer.Imperial";

    /**
     * The size of the drawn rectangle in pixels. This does not change when the rectangle is stretched to fit
     * the rendering area.
     */
    private Rect size = new Rect(0, 0, 150, 10);
    /**
     * The scale's color. The format is an array of floats with four elements: red, green, blue and alpha, in
     * that order. Values range between 0.0 and 1.0.
     */
    private float[] color = new float[]
            {
                    1, 0.270588f, 0, 1
            };
    /**
     * The scale's offset in pixels along the rendering area's X and Y axes from its final position. This offset
     * is computed using the specified screen position (position property) and border-width property. Default value is
     * (20, 20).
     */
    private int borderWidth = 20;
    /**
     * The size in meters of one pixel at the viewport center, as last computed by {@link #draw(DrawContext)}.
     */
    private double pixelSize;
    /**
     * The renderer for the status labels. Created lazily from the layer's paint.
     */
    private TextRenderer textRenderer;
    int viewportWidth;
    int viewportheight;
    float textscale = 3.0F;
    /**
     * Indicates the Layer's screen position. The screen position is specified relative to one of the Viewport's
     * corners. This may be one of <code>NorthEast<code>, <code>NorthWest<code>, <code>SouthEast<code> or
     * <code>SouthWest</code>. Default value is <code>SouthWest</code>.
     */
    private String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest";
    /**
     * Indicates the amount the scale stretches to fill the World Window viewport. The values are
     * <code>gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly</code>,
     * <code>gov.nasa.worldwind.CompassLayer.ResizeStretch</code> and
     * <code>gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize</code>. The default value is <code>ResizeShrinkOnly</code>.
     */
    private String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";
    /**
     * Indicates the form of the distance displayed in the scale rectangle.
     */

    private String unit = UNIT_METRIC;
    /**
     * Target bar width as a fraction of the viewport width, used by the ShrinkOnly and Stretch
     * behaviors.
     */
    private double toViewportScale = 0.2;
    private PickSupport pickSupport = new PickSupport();
    private Vec4 locationCenter = null;
    private Vec4 locationOffset = null;


    protected static final String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
    protected static final String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";



    protected final Object programColorKey = new Object();

    private String eleDisplay = "0";
    private String headingDisplay = "0";
    private String latDisplay = "Off Globe";
    private String lonDisplay = "Off Globe";
    private String statusLabel = new String();
    private String eleDisplayEye = "0";
    private String headingDisplayEye = "0";
    private String latDisplayEye = "Off Globe";
    private String lonDisplayEye = "Off Globe";
    private String statusLabelEye = new String();

    private Position currentCenterPosition = new Position();
    private Position currentEyePosition = new Position();
    private OrderedIcon orderedImage = new OrderedIcon();
    Point pt = new Point();
    /**
     * True until the first draw fixes pt at the viewport center.
     */
    boolean newcalc = true;
    /**
     * Scratch HSV output for getBackgroundColor.
     */
    private final float[] compArray = new float[3];
    int viewType = 3;

    WorldWindowGLSurfaceView wwd;
    private TextPaint defaultPaint;

    public CenterLongLatLayer(WorldWindowGLSurfaceView wwd) {

        this.wwd = wwd;

        setPickEnabled(false); // scalebar is indifferent to picking
        defaultPaint = new TextPaint();
        defaultPaint.setColor(Color.WHITE);
        newcalc = true;

    }






    /**
     * Zero until a draw finds the viewport center on the globe.
     */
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
        return color;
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
        return this.borderWidth;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


/**
     * Indicates the paint used for the labels.
     *
     * @return The paint. The default value is a white {@link TextPaint}.
     */


    public TextPaint getPaint()
    {
        return this.defaultPaint;
    }

    /**
     * Specifies the paint used for the labels.
     *
     * @param paint The desired paint.
     *
     * @throws IllegalArgumentException if the specified paint is <code>null</code>.
     */
    public void setPaint(TextPaint paint)
    {
        if (paint == null) {
            String msg = Logging.getMessage("nullValue.FontIsNull");
            Logging.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.defaultPaint = paint;
        // Dropping the renderer forces drawLabel to rebuild it with the new paint.
        this.textRenderer = null;
    }

    /**
     * Causes this layer to redraw when the rest of the World Window redraws.
     *
     * @param dc the current draw context.
     */
    @Override
    public void doRender(DrawContext dc) {
        dc.addOrderedRenderable(this.orderedImage);
    }

    /**
     * Causes this layer to redraw when it is picked.
     *
     * @param dc        the current draw context.
     * @param pickPoint the screen coordinate point being picked.
     */
    @Override
    public void doPick(DrawContext dc, Point pickPoint) {
        // Ordered renderables are already processed in the correct order for proper pick visibility, so the same
        // ordered image is added to the draw context's ordered renderable list.
        dc.addOrderedRenderable(this.orderedImage);
    }

    /**
     * Reports a distance of 0, so it sorts as nearest to the eye among the frame's ordered
     * renderables. Picking and rendering both run the full draw.
     */
    private class OrderedIcon implements OrderedRenderable {
        @Override
        public double getDistanceFromEye() {
            return 0;
        }

        @Override
        public void pick(DrawContext dc, Point pickPoint) {
            CenterLongLatLayer.this.draw(dc);
        }

        @Override
        public void render(DrawContext dc) {
            CenterLongLatLayer.this.draw(dc);
        }

        /**
         * Returns the object that independently represents this ordered renderable.
         *
         * @return the object that the ordered renderable represents.
         */
        @Override
        public Layer getLayer() {
            return CenterLongLatLayer.this;
        }
    }

    public void draw(DrawContext dc) {
        try {
            // Depth testing is off so the labels are never hidden behind terrain drawn earlier in
            // the frame.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            double radius = size.width;
            double radiusy = size.height;
            Rect VPO = dc.getView().getViewport();
            double Longwidth = VPO.width;


            float smallshrink = 2f;

            // Label shrink by viewport width: below 801 px gives 1.5, 801 to 1199 gives 2, 1200 to
            // 1599 gives 3, and 1600 or more keeps the default 2. The value reaches the text
            // renderer only when the renderer is first created, so later width changes have no
            // effect until setPaint clears it.
            if (Longwidth < 801) {
                smallshrink = 1.5f;

            }
            if (Longwidth > 800 && Longwidth < 1200) {

                smallshrink = 2f;


            }
            if (Longwidth > 1199 && Longwidth < 1600) {


                smallshrink = 3f;


            }
            // Compute a Z distance that offsets the scalebar above the globe.
            double zDistance;
            if (radius > radiusy) {
                zDistance = radius;
            } else {
                zDistance = radiusy;
            }

            // Draw with screen independent scale, size and location. The viewport rectangle is defined in model
            // coordinates, therefore use an orthographic projection to draw at the location specified in pixel
            // coordinates, with the origin at the bottom left corner. The arbitrary near and far clip distances
            // ensure everything is visible.
            Matrix matrixProjection = Matrix.fromIdentity();
            // The near and far planes are ±0.6 of the larger bar side, which is ±90 with the
            // default 150 × 10 size.
            matrixProjection.setOrthographic(0, VPO.width, 0, VPO.height, -0.6 * zDistance, 0.6 * zDistance);

            // Compute the scale transform to size the scale icon.
            Matrix matrixModel = Matrix.fromIdentity();
            // With ResizeShrinkOnly and the default 0.2, a 600 px viewport gives 0.2 × 600 / 150 =
            // 0.8. A 1000 px viewport gives 1.33, which is capped at 1.
            double scale = this.computeScale(VPO);
            Vec4 point = this.computeLocation(VPO, scale);
            matrixModel.multiplyAndSet(Matrix.fromTranslation(point.x, point.y, point.z));
            matrixModel.multiplyAndSet(Matrix.fromScale(scale, scale, 1));

            // Null when the viewport center misses the globe. Nothing is drawn in that case, and
            // pixelSize keeps its previous value.
            Position p = this.getViewportCenterPosition(dc);

            // Nothing is drawn when the viewport center is off the globe.
            if (p != null) {
                Vec4 p2 = dc.getGlobe().computePointFromPosition(p);
                double distanceTo3 = dc.getView().getEyePoint().distanceTo3(p2);

                this.pixelSize = this.computePixelSizeAtDistance(distanceTo3, dc.getView().getFieldOfView(),
                        dc.getView().getViewport());

                // Ground length covered by the scaled bar width. With 8.28 m per pixel, width 150
                // and scale 1 this is about 1242 m, which gives order of magnitude 3 and leading
                // digit 1.
                Double scaleLeng = pixelSize * radius * scale;// scalelength in meters

                int orderofmag = (int) Math.floor(Math.log10(scaleLeng));
                String orgScale = String.format("%.0f", scaleLeng);

                int firstPlaceScale = Integer.parseInt(orgScale.substring(0, 1));


                Double scaleEffective;

                if (firstPlaceScale >= 5) {
                    scaleEffective = Math.pow(10.0, (double) orderofmag);
                } else if (firstPlaceScale >= 2) {
                    scaleEffective = Math.pow(10.0, (double) orderofmag);

                } else {
                    scaleEffective = Math.pow(10.0, (double) orderofmag);
                }

                Double displayScale = scaleLeng;


                // Labels are drawn only in normal rendering; a pick pass draws nothing.
                if (!dc.isPickingMode()) {
                    // Enable blending for the label and background colors.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    GpuProgram gpuProgram = this.getGpuProgram(dc.getGpuResourceCache(), programColorKey,
                            VERTEX_SHADER_PATH_COLOR, FRAGMENT_SHADER_PATH_COLOR);


                    // If the shader program cannot be loaded, no labels are drawn this frame.
                    if (gpuProgram != null) {
                        float[] newcolor = this.getBackgroundColor(this.color);
                        gpuProgram.bind();
                        // Set the program uniform values. The colors are modulated by the layer's opacity.
                        gpuProgram.loadUniform1f("uOpacity", this.getOpacity());

                        gpuProgram.loadUniform4f("uColor", newcolor[0], newcolor[1], newcolor[2], newcolor[3]);

                        gpuProgram.loadUniformMatrix("mvpMatrix", Matrix.fromIdentity().multiplyAndSet(matrixProjection, matrixModel));

                        // Enable the vertex position array.
                        GLES20.glEnableVertexAttribArray(gpuProgram.getAttribLocation("vertexPoint"));

                        gpuProgram.loadUniform4f("uColor", 0.5, 0.5, 1.0, this.getOpacity());
                        matrixModel.multiplyAndSet(Matrix.fromTranslation(-1d / (scale), 1d / (scale), 0));

                        // The sampled screen point is fixed at the viewport center on the first
                        // draw only. Later viewport resizes do not move it, unlike the center
                        // found each frame by getViewportCenterPosition.
                        if (newcalc) {
                            pt.set((int) VPO.width / 2, (int) VPO.height / 2);

                            newcalc = false;
                        }

                        dc.getView().computePositionFromScreenPoint(this.wwd.getModel().getGlobe(), this.pt, this.currentCenterPosition);

                        handleCursorPositionChangeCtr(this.currentCenterPosition);

                        // Both casts require the view to be a BasicView; any other View type
                        // throws ClassCastException here.
                        this.currentEyePosition = ((BasicView) dc.getView()).getCurrentEyePosition();

                        double tiltDegrees = ((BasicView) dc.getView()).getTilt().getDegrees();

                        String tiltLabel = String.format(" Tilt %,3.1f\u00B0", tiltDegrees);
                        handleCursorPositionChangeEye(this.currentEyePosition);

                        // Above a range of 100000 the elevation parts are left out of both labels.
                        // The eye label keeps its tilt and the center label keeps its heading.
                        if (((BasicView) this.wwd.getView()).getRange() > 100000.0) {
                            this.statusLabelEye = statusLabelEye = "Eye: " + latDisplayEye + " " + lonDisplayEye + tiltLabel;
                            this.statusLabel = statusLabel = "Ctr: " + latDisplay + " " + lonDisplay + " " + headingDisplay;
                        } else {
                            this.statusLabelEye = statusLabelEye = "Eye: " + latDisplayEye + " " + lonDisplayEye + " " + eleDisplayEye + " " + tiltLabel;
                            this.statusLabel = statusLabel = "Ctr: " + latDisplay + " " + lonDisplay + " " + eleDisplay + " " + headingDisplay;
                        }


                        // The eye label sits 4.5 bar heights above the anchor and the center label
                        // one bar height above it, both 5 px to the right. With the default height
                        // 10 and scale 1 they are drawn 45 and 10 px above the anchor.
                        drawLabel(dc, statusLabelEye, point.add3(new Vec4(5d, 4.5 * radiusy * scale, 0d)), smallshrink);
                        drawLabel(dc, statusLabel, point.add3(new Vec4(5d, radiusy * scale, 0d)), smallshrink);

                        GLES20.glDisableVertexAttribArray(gpuProgram.getAttribLocation("vertexPoint"));


                    }

                }
            }

        } finally {
            // Runs even when the center is off the globe or drawing throws, so later renderables
            // get the default depth test and blend state back.
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

    }

    /**
     * Programs are cached per key in the GPU resource cache. If the shaders fail to load, the
     * error is logged and null is returned. Nothing is cached in that case, so the load is tried
     * again on the next call.
     */
    protected GpuProgram getGpuProgram(GpuResourceCache gpuResourceCache, Object programKey,
                                       String vertexShaderPath, String fragmentShaderPath) {
        GpuProgram program = gpuResourceCache.getProgram(programKey);
        if (program == null) {
            try {
                GpuProgram.GpuProgramSource programSource = GpuProgram.readProgramSource(vertexShaderPath, fragmentShaderPath);
                program = new GpuProgram(programSource);
                gpuResourceCache.put(programKey, program);

            } catch (Exception e) {
                Logging.error(Logging.getMessage("GL.ExceptionLoadingProgram", vertexShaderPath, fragmentShaderPath));
            }
        }

        return program;
    }

    /**
     * Ground size of one pixel at the given distance is distance × 2·tan(fov/2) / viewport width.
     * With a 45° field of view, a 1000 px viewport and 10000 m, that is 10000 × 0.8284 / 1000 ≈
     * 8.28 m per pixel. A width of zero or less is treated as 1, so there is no division by zero.
     */
    private double computePixelSizeAtDistance(double distance, Angle fov, Rect viewport) {
        if (fov == null) {
            String message = Logging.getMessage("nullValue.AngleIsNull");

            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        if (viewport == null) {
            String message = Logging.getMessage("nullValue.RectangleIsNull");

            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        double viewportWidth = viewport.width;
        if (viewportWidth <= 0.0) {
            viewportWidth = 1.0;
        }

        double pixelSize = 2.0 * fov.tanHalfAngle() / viewportWidth;

        return Math.abs(distance) * pixelSize;
    }

    private Position getViewportCenterPosition(DrawContext dc) {
        // Compute the globe intersection point corresponding to the viewports's centroid in screen coordinates
        Point centerPoint = new Point(dc.getViewportWidth() / 2, dc.getViewportHeight() / 2);
        Position centerPos = new Position();
        if (dc.getView().computePositionFromScreenPoint(dc.getGlobe(), centerPoint, centerPos)) {
            return centerPos;
        } else {
            return null;
        }
    }



    private void drawScale(DrawContext dc, double width, double height, int ptLocation) {
        float[] pointsScale = {0, (float) height, 0,
                0, 0, 0,
                (float) width, 0, 0,
                (float) width, (float) height, 0};
        GLES20.glVertexAttribPointer(ptLocation, 3, GLES20.GL_FLOAT, false, 0, createBuffer(pointsScale));
        int nbrTriangles = pointsScale.length / 3;
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, nbrTriangles);


        // Draw a line up the middle

        float[] pointsScale2 = {
                (float) (width / 2), 0, 0,

                (float) (width / 2), (float) (height / 2), 0,
        };
        GLES20.glVertexAttribPointer(ptLocation, 3, GLES20.GL_FLOAT, false, 0, createBuffer(pointsScale2));
        int nbrTriangles2 = pointsScale2.length / 3;
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, nbrTriangles2);

    }

    /**
     * Direct buffer in native byte order, 4 bytes per float, rewound so GL reads from the first
     * vertex.
     */
    protected FloatBuffer createBuffer(float[] points) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(points.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(points);
        ((Buffer) buffer).rewind();
        return buffer;
    }

    /**
     * The renderer is built once, using the shrink passed on that first call and a text scale of
     * 3. setPaint clears it so the next call rebuilds it with the new paint.
     */
    private void drawLabel(DrawContext dc, String text, Vec4 locationSW, float shrink) {
        if (this.textRenderer == null) {
            this.textRenderer = new TextRenderer(dc, this.defaultPaint, shrink);
            this.textRenderer.setTextScale(this.textscale);
        }

        this.textRenderer.getBounds(text);



        int xLoc = (int) locationSW.x;
        int yLoc = (int) locationSW.y;

        // Draw two offset copies in the background color as a shadow, then the text itself.
        this.textRenderer.setColor(getBackgroundColor(this.color));
        this.textRenderer.draw(text, xLoc + 2, yLoc - 2);

        this.textRenderer.setColor(getBackgroundColor(this.color));
        this.textRenderer.draw(text, xLoc + 1, yLoc - 1);

        this.textRenderer.setColor(this.color);
        this.textRenderer.draw(text, xLoc, yLoc);

    }


    /**
     * Uses HSV value, not luminance. A color whose value is above 0.5 gets a black backing at 0.7
     * alpha, otherwise a white one. The default color (1, 0.27, 0) has value 1, so its shadow is
     * black. The input alpha is ignored, and compArray is scratch space shared by every call.
     */
    private float[] getBackgroundColor(float[] color) {
        // Compute a background color based on the luminance of the textColor.
        Color.RGBToHSV((int) (color[0] * 255.0f), (int) (color[1] * 255.0f), (int) (color[2] * 255.0f), compArray);
        float[] backgroundColor;
        if (compArray[2] > 0.5) {
            backgroundColor = new float[]{0, 0, 0, 0.7f};
        } else {
            backgroundColor = new float[]{1, 1, 1, 0.7f};
        }
        return backgroundColor;
    }


    /**
     * Determines the amount to scale the scalebar.
     *
     * @param viewport the current viewport rectangle.
     *
     * @return the scale to apply.
     */
    private double computeScale(Rect viewport) {
        // resizeBehavior must not be null here, because setResizeBehavior does not check it. Any
        // unrecognized value draws at scale 1.
        if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly")) {
            return Math.min(1.0, this.toViewportScale * viewport.width / this.size.width);
        } else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch")) {
            return this.toViewportScale * viewport.width / this.size.width;
        } else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize")) {
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Computes the viewport rectangle's lower-left screen point. This point is based on a rectangle with dimensions
     * scaled according to the scale, and sized according to the target width and height in pixels. The target point is
     * relative to the World Window's viewport: specifying 0,0 indicates the lower-left corner, specifying width, height
     * indicates the upper right corner.
     *
     * @param viewport the current viewport rectangle.
     * @param scale    the scale to apply to the rectangle's dimensions.
     *
     * @return the screen coordinate point where the scalebar's rectangle should be drawn.
     */
    private Vec4 computeLocation(Rect viewport, double scale)
    {
        double width = this.size.width * scale;
        double height = this.size.height * scale;

        // Translate the rectangle relative to a screen corner.
        double x, y;

        // A locationCenter, when set, overrides the position corner and centers the rectangle on
        // that point.
        if (this.locationCenter != null) {
            x = this.locationCenter.x - width / 2;
            y = this.locationCenter.y - height / 2;
        } else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast")) {
            // With a 1000 × 800 viewport, scale 1 and the default border of 20, NorthEast gives
            // (830, 770) and SouthWest gives (20, 20).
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
        } else {
            // An unrecognized position puts the lower-left corner half a rectangle in from the
            // top-right corner, less the border.
            x = viewport.width - width / 2 - this.borderWidth;
            y = viewport.height - height / 2 - this.borderWidth;
        }

        // The offset is added after every placement, including locationCenter.
        if (this.locationOffset != null) {
            x += this.locationOffset.x;
            y += this.locationOffset.y;
        }

        return new Vec4(x, y, 0);
    }

    @Override
    public void setOpacity(double opacity) {
        super.setOpacity(opacity);
    }

    @Override
    public void moved(PositionEvent positionEvent) {
        // Do nothing
    }

    @Override
    public String toString() {
        return Logging.getMessage("layers.Earth.ScalebarLayer.Name");
    }

    /**
     * Updates the center fields only for a non-null position; otherwise they keep their earlier
     * text. Latitude and longitude are formatted only when viewType is 3 and are set to null
     * otherwise. Elevation is truncated to whole meters, so 1234.7 becomes " Elev 1,234m", and
     * 36.1234567 becomes "Lat 36.12346°".
     */
    private void handleCursorPositionChangeCtr(Position pos) {
        String latdisplay = null;
        String longdisplay = null;
        String eledisplay = null;
        String headingdisplay = null;


        if (pos != null) {
            if (this.viewType == 3) {
                latdisplay = String.format("Lat %,4.5f\u00B0", pos.latitude.degrees);
                longdisplay = String.format("Lon %,4.5f\u00B0", pos.longitude.degrees);
            }
            eledisplay = String.format(" Elev %,5dm", (int) pos.elevation);

            Angle heading = this.wwd.getView().getHeading();
            headingdisplay = String.format(" Heading %,3.1f\u00B0", heading.degrees);

            this.headingDisplay = headingdisplay;
            this.latDisplay = latdisplay;
            this.lonDisplay = longdisplay;
            this.eleDisplay = eledisplay;
        }

    }

    /**
     * Same rules as the center version, applied to the eye fields. The eye label shows tilt
     * instead of heading.
     */
    private void handleCursorPositionChangeEye(Position pos) {
        String eledisplay = null;
        String headingdisplay = null;


        String latdisplay = null;
        String longdisplay = null;


        if (pos != null) {
            if (this.viewType == 3) {
                latdisplay = String.format("Lat %,4.5f\u00B0", pos.latitude.degrees);
                longdisplay = String.format("Lon %,4.5f\u00B0", pos.longitude.degrees);
            }
            eledisplay = String.format(" Elev %,5dm", (int) pos.elevation);

            Angle heading = this.wwd.getView().getHeading();
            headingdisplay = String.format(" Heading %,3.1f\u00B0", heading.degrees);

            this.latDisplayEye = latdisplay;
            this.lonDisplayEye = longdisplay;
            this.eleDisplayEye = eledisplay;
        }

    }




}
