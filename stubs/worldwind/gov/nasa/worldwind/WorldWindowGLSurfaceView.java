// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.OrderedRenderable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The globe window. It starts no GL thread: redraw() posts one frame (onDrawFrame) to the UI
 * thread. A frame draws every layer, then the ordered renderables the layers queued, then tells
 * the position listeners when the position under the viewport centre changed.
 */
public class WorldWindowGLSurfaceView extends GLSurfaceView implements WorldWindow, GLSurfaceView.Renderer
{
    protected final Model model = new BasicModel();
    protected final BasicView view = new BasicView();
    protected final GpuResourceCache gpuResourceCache = new GpuResourceCache();
    protected final List<PositionListener> positionListeners = new CopyOnWriteArrayList<PositionListener>();
    protected volatile Position currentPosition;
    protected boolean viewportSet;
    protected final AtomicBoolean redrawPosted = new AtomicBoolean();
    protected final Runnable redrawTask = new Runnable()
    {
        public void run()
        {
            redrawPosted.set(false);
            onDrawFrame(null);
        }
    };
    // Track playback: steps of animators played together, the steps in sequence, on the Looper that started them.
    protected List<Animator> animationSteps = new ArrayList<Animator>();
    protected volatile AnimatorSet animationSet;
    protected Handler animationHandler;

    public WorldWindowGLSurfaceView(Context context)
    {
        super(context);
        this.view.wwd = this;
    }

    public WorldWindowGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.view.wwd = this;
    }

    public Model getModel()
    {
        return this.model;
    }

    public View getView()
    {
        return this.view;
    }

    public void redraw()
    {
        // Unlike GLSurfaceView.requestRender, this posts a frame to the view's own handler; the
        // flag keeps at most one frame pending and is cleared again if the post fails.
        if (this.isAttachedToWindow() && this.redrawPosted.compareAndSet(false, true) && !this.post(this.redrawTask))
            this.redrawPosted.set(false);
    }

    /** Runs the task on the thread that draws the frames: here the UI thread, where redraw() posts them. */
    @Override
    public void queueEvent(Runnable r)
    {
        // GLSurfaceView.queueEvent runs the task on its GL rendering thread; this override posts
        // it to the main Looper instead.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void addPositionListener(PositionListener listener)
    {
        this.positionListeners.add(listener);
    }

    public Position getCurrentPosition()
    {
        return this.currentPosition;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        this.viewportSet = true;
        this.view.setViewport(width, height);
        GLES20.glViewport(0, 0, width, height);
    }

    public void onDrawFrame(GL10 gl)
    {
        // No renderer is registered through setRenderer, so GLSurfaceView itself never calls
        // onSurfaceChanged; until something does, the viewport is taken from the view's own size.
        if (!this.viewportSet && this.getWidth() > 0 && this.getHeight() > 0)
            this.view.setViewport(this.getWidth(), this.getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        DrawContext dc = new DrawContext();
        dc.setView(this.view);
        dc.setGlobe(this.model.getGlobe());
        dc.setGpuResourceCache(this.gpuResourceCache);
        for (Layer layer : this.model.getLayers())
        {
            try
            {
                dc.setCurrentLayer(layer);
                layer.render(dc);
            }
            catch (Exception e)
            {
                Logger.getLogger("gov.nasa.worldwind").log(Level.SEVERE, "Exception while rendering layer " + layer, e);
            }
        }
        for (OrderedRenderable or = dc.pollOrderedRenderable(); or != null; or = dc.pollOrderedRenderable())
        {
            try
            {
                dc.setCurrentLayer(or.getLayer());
                or.render(dc);
            }
            catch (Exception e)
            {
                Logger.getLogger("gov.nasa.worldwind").log(Level.SEVERE, "Exception while rendering " + or, e);
            }
        }

        Rect viewport = this.view.getViewport();
        Point center = new Point((int) viewport.width / 2, (int) viewport.height / 2);
        Position position = new Position();
        if (!this.view.computePositionFromScreenPoint(this.model.getGlobe(), center, position))
            position = null;
        Position previous = this.currentPosition;
        if (position == null ? previous != null : previous == null
            || position.latitude.degrees != previous.latitude.degrees || position.longitude.degrees != previous.longitude.degrees)
        {
            this.currentPosition = position;
            for (PositionListener listener : this.positionListeners)
                listener.moved(new PositionEvent(this, center, previous, position));
        }
    }

    /** Starts a new list of animation steps. */
    public void configAnimationSet()
    {
        this.animationSteps = new ArrayList<Animator>();
    }

    /** Adds one step per index of the lists; a step plays its four animators together. */
    public void addAnimations(ArrayList<Animator> positions, ArrayList<Animator> headings, ArrayList<Animator> ranges,
        ArrayList<Animator> tilts)
    {
        for (int i = 0; i < positions.size(); i++)
        {
            AnimatorSet step = new AnimatorSet();
            step.playTogether(positions.get(i), headings.get(i), ranges.get(i), tilts.get(i));
            this.animationSteps.add(step);
        }
    }

    /** Plays the steps in sequence on the calling thread's Looper. */
    public void startAnimationSet()
    {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(this.animationSteps);
        this.animationHandler = new Handler(Looper.myLooper());
        this.animationSet = set;
        set.start();
    }

    public boolean isPlayingAnimations()
    {
        AnimatorSet set = this.animationSet;
        return set != null && set.isRunning() && !set.isPaused();
    }

    public void pauseAnimations()
    {
        this.onAnimationThread(new Runnable()
        {
            public void run()
            {
                animationSet.pause();
            }
        });
    }

    public void resumeAnimations()
    {
        this.onAnimationThread(new Runnable()
        {
            public void run()
            {
                animationSet.resume();
            }
        });
    }

    /** Stops and drops the set and its steps. */
    public void clearAnimationSet()
    {
        final AnimatorSet set = this.animationSet;
        this.animationSet = null;
        this.animationSteps = new ArrayList<Animator>();
        if (set != null)
        {
            this.animationHandler.post(new Runnable()
            {
                public void run()
                {
                    set.cancel();
                }
            });
        }
    }

    /** Animators are changed on the thread that runs them. */
    protected void onAnimationThread(final Runnable task)
    {
        if (this.animationSet != null)
            this.animationHandler.post(new Runnable()
            {
                public void run()
                {
                    if (animationSet != null)
                        task.run();
                }
            });
    }
}
