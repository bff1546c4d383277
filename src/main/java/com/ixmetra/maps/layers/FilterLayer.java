/*
 * Applies optional image filters to what is already drawn in the World Wind GL view. Each frame it
 * reads the viewport's pixels back, runs the enabled filters over that bitmap and draws the result
 * back as a textured quad that fills the viewport. The enable and set methods only store flags and
 * strengths in fields, and draw reads them on every frame, so a change shows on the next render.
 * Filters run in a fixed order (greyscale, sharpen, edge, blur, brightness, contrast), each taking
 * the previous stage's bitmap. Sharpen, edge and blur use RenderScript intrinsics with a Context
 * taken from the static view set by the constructor, while brightness, contrast and greyscale use
 * Android colour matrices.
 */
package com.ixmetra.maps.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;

import com.ixmetra.maps.utils.ColorFilterGenerator;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.WorldWindowImpl;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.GpuTexture;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.util.Logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Ενεργοποιεί το Filter του έδαφους της Οθόνης
 */
public class FilterLayer extends AbstractLayer {

    public native void initJNI();
    public native Bitmap getScreenshotJNI(int w,int h);
    public native Bitmap getScreenshotToGrayJNI(int w,int h);

    /**
     * Static, so it is shared by every instance and holds whichever view was passed to the most
     * recent constructor. The static blur method and createBitmap_convolve read the Context from
     * it, so a FilterLayer must be constructed before either runs.
     */
    public static WorldWindowGLSurfaceView wwd;

    // blur parameters
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * Applied to the bitmap after it is scaled down by BITMAP_SCALE, so it spreads over about 7.5
     * / 0.4 = 18.75 screen pixels. ScriptIntrinsicBlur only accepts radii above 0 and up to 25.
     */
    private static final float BLUR_RADIUS = 7.5f;

    boolean sample = true;
    Rect viewport;

    int imgWidth,imgHeight;
    int screenshotSize;

    // shader's name for texture rendering program
    protected static final String VERTEX_SHADER_PATH_TEXTURE = "shaders/FilterLayerTexture.vert";
    protected static final String FRAGMENT_SHADER_PATH_TEXTURE = "shaders/FilterLayerTexture.frag";
    /**
     * Identity key for the GpuResourceCache, made per instance, so each FilterLayer looks up and
     * stores its own compiled texture program.
     */
    protected final Object programTextureKey = new Object();

    // RenderScript used for blur function
    RenderScript renderScript;

    /**
     * Full opacity is set here. The quad is drawn straight with the bound texture, and nothing in
     * draw reads the layer opacity.
     */
    public FilterLayer(WorldWindowGLSurfaceView wwd) {
        FilterLayer.wwd = wwd;

        this.setOpacity(1.0);
    }

    /** @see gov.nasa.worldwind.layers.AbstractLayer#doRender(gov.nasa.worldwind.render.DrawContext) */
    @Override
    public void doRender(DrawContext dc)
    {
        // All work happens in draw, which does nothing unless at least one filter flag is set.
        this.draw(dc);
    }

    @Override
    public void setEnabled(boolean state){
        super.setEnabled(state);
        sample = true;
    }

    /**
     * Restores every flag and strength to the same values as the field initialisers. The kernel
     * arrays keep their old centre weights, but draw rewrites the centre from sharpenVal and
     * edgeVal before each use.
     */
    public void resetValues(){
        brighten = false;
        contrast = false;
        sharpen = false;
        edge = false;
        blur = false;
        grey = false;

        brightnessVal = 0.0f;
        contrastVal = 0;
        sharpenVal = 5.5f;
        edgeVal = 9.5f;
    }

    /**
     * The enable methods only set flags, and draw reads them on the next frame. Any mix may be on
     * at once and is applied in draw's fixed order.
     */
    public void enableBrightness(boolean val){
        brighten = val;
    }
    public boolean isBrightness(){
        return this.brighten;
    }

    public void enableSharpen(boolean val){
        sharpen = val;

    }
    public boolean isSharpen(){
        return this.sharpen;
    }

    public void enableEdge(boolean val){
        edge = val;
    }
    public boolean isEdge(){
        return this.edge;
    }

    public void enableContrast(boolean val){
        contrast = val;
    }
    public boolean isContrast(){
        return this.contrast;
    }

    public void enableGrey(boolean val){
        grey = val;
    }
    public boolean isGrey(){
        return this.grey;
    }

    public void enableBlur(boolean val){
        blur = val;
    }
    public boolean isBlur(){
        return this.blur;
    }

    /**
     *
     * @param value Η Ποσότητα της Φωτεινότητας
     */
    public void setBrightness(float value){
        // The value is passed as is to ColorFilterGenerator.adjustBrightness when the brightness
        // stage runs. No range is checked here.
        brightnessVal = value;
    }

    public float getBrightness(){
        return brightnessVal;
    }
    /**
     *
     * @param value Το Σύνολο του Contrast
     */
    public void setContrast(int value){
        // The value is passed as is to ColorFilterGenerator.adjustContrast. No range is checked
        // here.
        contrastVal = value;
    }

    public int getContrast(){
        return contrastVal;
    }

    /**
     *
     * @param value Ο Συντελεστής Όξυτητας
     */
    public void setSharpen(float value){
        // Becomes the centre weight of the sharpen kernel on the next frame, so it sets how much
        // the pixel itself counts against its four neighbours.
        sharpenVal = value;
    }

    public float getSharpen(){
        return sharpenVal;
    }

    /**
     *
     * @param value Ο Συντελεστής Ακμών
     */
    public void setEdge(float value){
        // Becomes the centre weight of the edge kernel on the next frame, balanced against its
        // eight neighbours at weight -1.
        edgeVal = value;
    }

    public float getEdge(){
        return edgeVal;
    }

    /**
     * Draw the layer's image
     *
     * @param dc Current draw context.
     */
    private void draw(DrawContext dc)
    {

        // This return comes before the try block, so with every filter off no pixels are read back
        // and no GL state is changed.
        if (!sharpen &&
            !grey &&
            !contrast &&
            !blur &&
            !brighten &&
            !edge) return;

        try
        {
                // Cleared every frame so that each stage's null test sees only this frame's
                // output. A stage uses dstImg once an earlier stage has produced it, and otherwise
                // the raw screenshot in imgDraw.
                dstImg = null;
                // The quad is drawn over the whole viewport, so the depth left by the globe would
                // otherwise reject its fragments. The finally block turns depth testing back on.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                WorldWindowImpl.glCheckError("glDisable(GL_DEPTH_TEST)");



                attribsPushed = false;
                modelviewPushed = false;
                projectionPushed = false;

               // A return here still runs the finally block, so depth testing and blend state are
               // restored even when the viewport is empty.
               viewport = dc.getView().getViewport();
                if (!(viewport.width > 0.0)) return;

                    // Greyscale must be first because it replaces the starting image. With grey
                    // on, the screenshot goes straight into dstImg, so every later stage works on
                    // the grey copy.
                    if (!grey) {
                        imgDraw = getScreenshot((int) viewport.width, (int) viewport.height);
                    }
                    else
                        dstImg =  toGrayscale(getScreenshot((int) viewport.width, (int) viewport.height));

                    if (sharpen) {
                        // The centre weight is copied in each frame so slider changes take effect.
                        // With 7.0, a flat area of value 100 becomes (7 - 4) * 100 = 300, which is
                        // clamped to 255 in 8-bit channels.
                        matrix_sharpen[4] = sharpenVal;
                        if (dstImg != null) {
                            dstImg = createBitmap_convolve(dstImg, matrix_sharpen);
                        }
                        else if (imgDraw != null) {
                            dstImg = createBitmap_convolve(imgDraw, matrix_sharpen);
                        }
                    }

                    if (edge) {
                        matrix_edge[4] = edgeVal;
                        if (dstImg != null) {
                            dstImg = createBitmap_convolve(dstImg, matrix_edge);
                        }
                        else if (imgDraw != null) {
                            dstImg = createBitmap_convolve(imgDraw, matrix_edge);
                        }
                    }

                    if (blur) {
                        if (dstImg != null) {
                            // Blur returns a bitmap at 0.4 of the input size, so brightness and
                            // contrast then work on the smaller image. The quad stretches it back
                            // over the viewport.
                            dstImg = blur(dstImg);
                        }
                        else if (imgDraw != null) {
                            dstImg = blur(imgDraw);
                        }
                    }

                    if (brighten) {

                        if (dstImg != null) {
                            dstImg = changeBitmapBrightness(dstImg,brightnessVal);
                        }
                        else if (imgDraw != null) {
                            dstImg = changeBitmapBrightness(imgDraw,brightnessVal);
                        }
                    }

                    if (contrast) {
                        if (dstImg != null) {
                            dstImg = changeBitmapContrast(dstImg,contrastVal);
                        }
                        else if (imgDraw != null) {
                            dstImg = changeBitmapContrast(imgDraw,contrastVal);
                        }
                    }

                    // The translation by zero and the scale by one below leave the matrices at
                    // identity. In effect mvpMatrix is ortho times scale(width, height).
                    Matrix mvpMatrix = Matrix.fromIdentity();
                    Matrix model = Matrix.fromIdentity();

                    Matrix modelView = Matrix.fromIdentity();
                    Matrix transformMatrix = Matrix.fromTranslation(0,0,0);
                    modelView.multiplyAndSet(transformMatrix);

                    transformMatrix = Matrix.fromScale(1,1,1);
                    modelView.multiplyAndSet(transformMatrix);

                    model.multiplyAndSet(modelView);

                    // Maps the unit quad (0,0) to (1,1) onto viewport pixels. With an 800 by 600
                    // viewport, corner (1,1) becomes (800,600).
                    transformMatrix = Matrix.fromScale(viewport.width,viewport.height,1);
                    model.multiplyAndSet(transformMatrix);

                    // Maps the pixel range 0 to width and 0 to height onto clip space -1 to 1, so
                    // the scaled quad covers exactly the viewport.
                    Matrix ortho = Matrix.fromIdentity().setOrthographic(0,viewport.width, 0, viewport.height, -1, 1);
                    mvpMatrix.multiplyAndSet(ortho,model);

                    GpuTexture tex;

                    // A filtered result takes priority. The raw screenshot is drawn only when no
                    // stage has produced one.
                    if (dstImg != null)
                        tex = GpuTexture.createTexture(GpuTextureData.createTextureData(dstImg));
                    else
                        tex = GpuTexture.createTexture(GpuTextureData.createTextureData(imgDraw));

                    // Retrieve (or create) the texutring shader program.
                    GpuResourceCache cache = dc.getGpuResourceCache();
                    // Returns null when the shader sources cannot be read. The quad is then not
                    // drawn, and the load is tried again on the next frame because nothing is
                    // cached.
                    GpuProgram program = this.getGpuProgram(cache, programTextureKey, VERTEX_SHADER_PATH_TEXTURE,
                            FRAGMENT_SHADER_PATH_TEXTURE);


                    // Bind WW GLSL program.
                    if (tex != null && program != null) {
                        program.bind();

                        // The uniform and attribute names here must match those declared in the
                        // shader files named by the path constants.
                        program.loadUniformMatrix("mvpMatrix", mvpMatrix);

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        WorldWindowImpl.glCheckError("glActiveTexture");
                        tex.bind();

                        // Sampler unit 0 matches the texture unit made active just above.
                        program.loadUniformSampler("sTexture", 0);

                        GLES20.glEnable(GLES20.GL_BLEND);
                        WorldWindowImpl.glCheckError("glEnable: GL_BLEND");
                        // Premultiplied-alpha blending. A texel with alpha 1 fully replaces the
                        // framebuffer pixel, so an opaque screenshot covers the scene below it.
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        WorldWindowImpl.glCheckError("glBlendFunc");

                        //Изображение будет растянуто
                        float[] textureCoo = { 0, 0, 1, 0, 1, 1, 0, 1 };
                        int textureCooHandle = program.getAttribLocation("vertexPoint");
                        GLES20.glEnableVertexAttribArray(textureCooHandle);
                        WorldWindowImpl.glCheckError("glEnableVertexAttribArray");
                        // GL reads client-side attribute arrays straight from memory, so the
                        // floats go into a direct buffer in native byte order, rewound to position
                        // 0 before the pointer is set.
                        FloatBuffer textureCooBuffer = ByteBuffer.allocateDirect(textureCoo.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        textureCooBuffer.put(textureCoo);
                        textureCooBuffer.rewind();
                        // Two floats per vertex, with stride 0 meaning tightly packed. This gives
                        // four vertices, drawn as a fan to form the quad.
                        GLES20.glVertexAttribPointer(textureCooHandle, 2, GLES20.GL_FLOAT, false, 0, textureCooBuffer);
                        WorldWindowImpl.glCheckError("glVertexAttribPointer");

                        // The t coordinate is flipped relative to the positions: the bottom-left
                        // vertex (0,0) samples t = 1. Bitmap row 0 is the top of the image and
                        // lands at t = 0, so the picture appears upright.
                        float[] textureTexCoo = { 0, 1, 1, 1, 1, 0, 0, 0 };
                        int textureTexCooHandle = program.getAttribLocation("aTextureCoord");
                        GLES20.glEnableVertexAttribArray(textureTexCooHandle);
                        WorldWindowImpl.glCheckError("glEnableVertexAttribArray");
                        FloatBuffer textureTexCooBuffer = ByteBuffer.allocateDirect(textureTexCoo.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        textureTexCooBuffer.put(textureTexCoo);
                        textureTexCooBuffer.rewind();
                        GLES20.glVertexAttribPointer(textureTexCooHandle, 2, GLES20.GL_FLOAT, false, 0, textureTexCooBuffer);
                        WorldWindowImpl.glCheckError("glVertexAttribPointer");

                        // two floats per vertex
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, textureCoo.length / 2);
                        WorldWindowImpl.glCheckError("glDrawArrays");

                        // Both attribute arrays are disabled again so later layers do not read
                        // these client buffers after this method returns.
                        GLES20.glDisableVertexAttribArray(textureCooHandle);
                        WorldWindowImpl.glCheckError("glDisableVertexAttribArray");
                        GLES20.glDisableVertexAttribArray(textureTexCooHandle);
                        WorldWindowImpl.glCheckError("glDisableVertexAttribArray");
                        GLES20.glUseProgram(0);
                        WorldWindowImpl.glCheckError("glUseProgram");

                        // A new texture is uploaded every frame, so the previous one is released
                        // here rather than kept.
                        tex.dispose();

                    }

            }
            finally
            {
                // Restore the WW drawing state.
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                WorldWindowImpl.glCheckError("glEnable(GL_DEPTH_TEST)");

                // The texture unbinding and blend-function reset run only outside picking mode.
                if (!dc.isPickingMode())
                {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    WorldWindowImpl.glCheckError("glBindTexture");
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    WorldWindowImpl.glCheckError("glBlendFunc");
                }
            }

        // Releases the pixel memory of this frame's final bitmaps. The texture built from them has
        // already been disposed, so they are no longer needed.
        if (dstImg != null) dstImg.recycle();
        if (imgDraw != null) imgDraw.recycle();

    }
    /**
     * Working images for one frame. imgDraw holds the raw screenshot and dstImg the latest filter
     * output, and draw chains the stages through them.
     */
    Bitmap imgDraw = null;
    Bitmap dstImg = null;

    ColorFilterGenerator colorFilterGenerator;

    boolean brighten = false;
    boolean sharpen = false;
    boolean contrast = false;
    boolean grey = false;
    boolean edge = false;
    boolean blur = false;

    /**
     * Defaults matching resetValues. The kernel arrays below read sharpenVal and edgeVal once,
     * when the instance is built.
     */
    public float brightnessVal = 0.0f;
    public int contrastVal = 0;
    public float sharpenVal = 5.5f;
    public float edgeVal = 9.5f;

    /**
     * The kernel weights sum to sharpenVal - 4. With 5.5 that is 1.5, so flat areas come out 1.5
     * times brighter, not unchanged. draw sets the centre from sharpenVal each frame.
     */
    float[] matrix_sharpen = { 0,-1,0,
            -1, sharpenVal, -1,
            0, -1, 0};
    /**
     * The weights sum to edgeVal - 8. With 9.5 that is 1.5, so flat areas are brightened by half
     * and edges stand out against them.
     */
    float[] matrix_edge = { -1,-1,-1,
            -1, edgeVal, -1,
            -1, -1, -1};

    boolean attribsPushed = false;
    boolean modelviewPushed = false;
    boolean projectionPushed = false;

    protected int borderWidth = 20;
    Bitmap bitmap = null;

    /**
     * Draws the source onto a new bitmap of the same size through a colour matrix. The source is
     * left unchanged, and the caller gets a separate bitmap to recycle.
     */
    public Bitmap changeBitmapBrightness(Bitmap bmpSrc, float brightnessValue) {
        ColorMatrix cmSrc = new ColorMatrix();
        ColorFilterGenerator.adjustBrightness(cmSrc, brightnessValue);

        Bitmap.Config config = bmpSrc.getConfig();
        // getConfig returns null for formats outside the public Config values. ARGB_8888 is then
        // used, so createBitmap never receives a null config.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bmpNew = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), config);
        Canvas canvasNew = new Canvas(bmpNew);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cmSrc));
        canvasNew.drawBitmap(bmpSrc, 0, 0, paint);

        return bmpNew;
    }

    /**
     * Works the same way as changeBitmapBrightness, with the matrix built by
     * ColorFilterGenerator.adjustContrast instead.
     */
    public Bitmap changeBitmapContrast(Bitmap bmpSrc, int contrastValue) {
        ColorMatrix cmSrc = new ColorMatrix();
        ColorFilterGenerator.adjustContrast(cmSrc, contrastValue);

        Bitmap.Config config = bmpSrc.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bmpNew = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), config);
        Canvas canvasNew = new Canvas(bmpNew);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cmSrc));
        canvasNew.drawBitmap(bmpSrc, 0, 0, paint);

        return bmpNew;
    }



    /**
     * Saturation 0 turns each pixel into its luminance in all three colour channels. The output is
     * always ARGB_8888, which is the 4-byte layout the later RenderScript stages expect.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int height;
        height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    // Layer Position
    String position = "gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest";
    protected Vec4 locationCenter = null;
    protected Vec4 locationOffset = null;

    public String getPosition(){
        return this.position;
    }

    /**
     * A null position is logged and rejected with IllegalArgumentException, so getPosition never
     * returns null.
     */
    public void setPosition(String position){
        if (position == null)
        {
            String msg = Logging.getMessage("nullValue.PositionIsNull");
            Logging.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.position = position;
    }

    public Vec4 getLocationCenter(){
        return this.locationCenter;
    }

    public void setLocationCenter(Vec4 locationCenter){
        this.locationCenter = locationCenter;
    }

    public Vec4 getLocationOffset(){
        return this.locationOffset;
    }

    public void setLocationOffset(Vec4 locationOffset){
        this.locationOffset = locationOffset;
    }

    /**
     * Returns a GLSL program.
     *
     * @param cache       GPU resource cache.
     * @param programKey  Key associated with the program.
     * @param vertexPath  Path to the vertex-shader source file.
     * @param fragmentPath Path to the fragment-shader source file.
     *
     * @return GPU program. Returns null if the binary data cannot be read.
     */
    protected GpuProgram getGpuProgram(GpuResourceCache cache, Object programKey, String vertexPath, String fragmentPath)
    {
        // The program is compiled only once per key. Later frames get the cached instance.
        GpuProgram gpuProgram = cache.getProgram(programKey);
        if (gpuProgram == null)
        {
            try
            {
                // Read GPU program source from the files.
                // Create GPU program from the source and put it in GPU resource cache.
                GpuProgram.GpuProgramSource source = GpuProgram.readProgramSource(vertexPath, fragmentPath);
                gpuProgram = new GpuProgram(source);
                cache.put(programKey, gpuProgram);
            }
            catch (Exception e)
            {
                // Source file may be missing, but this layer is still otherwise functional.
                String msg = Logging.getMessage("GL.ExceptionLoadingProgram", vertexPath, fragmentPath);
                Logging.error(msg);
            }
        }

        return gpuProgram;
    }


    /**
     * Applies a 3x3 kernel to every pixel with RenderScript's convolve intrinsic. The output has
     * the source's size and config. The U8_4 element expects four bytes per pixel, which holds for
     * the screenshot and the greyscale output that reach this method.
     */
    private Bitmap createBitmap_convolve(Bitmap src,float[] matrix) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        //Create renderscript
        RenderScript rs = RenderScript.create(wwd.getContext().getApplicationContext());
        //Create allocation from Bitmap
        Allocation allocationA = Allocation.createFromBitmap(rs, src);
        Allocation allocationOut = Allocation.createFromBitmap(rs, dest);
        //Create script
        ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        //Set input for script
        convolution.setInput(allocationA);
        // The nine coefficients are read row by row, with the centre at index 4, which is the slot
        // draw overwrites.
        convolution.setCoefficients(matrix);
        //Call script for output allocation
        convolution.forEach(allocationOut);
        //Copy script result into bitmap
        allocationOut.copyTo(dest);
        rs.destroy();
        //Return convolved bitmap
        return dest;
    }

    /**
     * Reads the current framebuffer, so the result holds only what earlier layers have drawn in
     * this frame. The buffer needs 4 bytes per pixel, which is 1920000 bytes for an 800 by 600
     * viewport.
     */
    public Bitmap getScreenshot(int w, int h) {
        int size = w * h;
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int b[] = new int[size];
        buffer.asIntBuffer().get(b);
        //remember, that OpenGL bitmap is incompatible with Android bitmap
        //and so, red and blue channels need to be swapped.
        for (int i = 0; i < size; i++)
        {
            // On a little-endian device, the RGBA bytes 11 22 33 44 read as 0x44332211. Keeping
            // alpha and green and swapping the low and high bytes gives 0x44112233, which is
            // Android's ARGB order.
            b[i] = (b[i] & 0xff00ff00) | ((b[i] & 0xff) << 16) | ((b[i] & 0xff0000) >> 16);
        }
        Bitmap sb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // negative stride flips the rows, since OpenGL's origin is bottom-left
        sb.setPixels(b, size - w, -w, 0, 0, w, h);
        return sb;
    }

    /**
     * Blurs a 0.4-scale copy of the source, which needs less work per pixel and widens the blur in
     * screen terms. A 1000 by 600 input returns a 400 by 240 bitmap. The source itself is not
     * modified.
     */
    public static Bitmap blur(Bitmap src) {
        // Create a scaled-down copy of the source
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, Math.round(src.getWidth()  * BITMAP_SCALE),
                Math.round(src.getHeight() * BITMAP_SCALE), false);


        // Gives the output allocation the scaled size. Its pixels are overwritten by copyTo after
        // the script runs.
        Bitmap dest = Bitmap.createBitmap(scaledBitmap);
        RenderScript rs = RenderScript.create(wwd.getContext().getApplicationContext());

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the input/output Allocations
        Allocation allocationA = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation allocationOut = Allocation.createFromBitmap(rs, dest);

        // Set the blur radius
        blurScript.setRadius(BLUR_RADIUS);

        // Start the ScriptIntrinisicBlur
        blurScript.setInput(allocationA);
        blurScript.forEach(allocationOut);

        // Copy the output to the blurred bitmap
        allocationOut.copyTo(dest);
        // The per-call RenderScript context is released before returning, as in
        // createBitmap_convolve.
        rs.destroy();
        return dest;
    }
}
