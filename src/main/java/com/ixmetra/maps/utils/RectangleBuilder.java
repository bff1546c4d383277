/*
 * Projects rectangles given as screen points onto the globe and draws them as paths on a
 * renderable layer. addRectangles turns each rectangle's five screen points into globe positions
 * and stores them in that rectangle's own path. It then adds the path to the layer, either always
 * or, when trigger filtering is on, only if one of the enabled trigger kinds has fired for it.
 * Every processed path is also kept in a list until clear empties both that list and the layer.
 * The trigger flags are read during each addRectangles call, so they must be set before it.
 */
package com.ixmetra.maps.utils;

import android.graphics.Point;

import com.ixmetra.maps.data.Rectangle;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Path;

import java.util.ArrayList;

public class RectangleBuilder extends AVListImpl {

    private final WorldWindow wwd;
    private final RenderableLayer layer;
    /**
     * Paths of every rectangle passed to addRectangles, including ones the trigger filter kept off
     * the layer.
     */
    private final ArrayList<Path> rectangles = new ArrayList<Path>();
    /**
     * Master switch: when false, every rectangle is drawn and the three per-kind flags are
     * ignored.
     */
    public boolean useTriggers = false;
    boolean useTriggerCircle = false;
    boolean useTriggerRectangle = false;
    boolean useTriggerLine = false;
    public boolean isUseTriggers() {
        return useTriggers;
    }

    public void setUseTriggers(boolean useTriggers) {
        this.useTriggers = useTriggers;
    }

    public boolean isUseTriggerCircle() {
        return useTriggerCircle;
    }

    public void setUseTriggerCircle(boolean useTriggerCircle) {
        this.useTriggerCircle = useTriggerCircle;
    }

    public boolean isUseTriggerRectangle() {
        return useTriggerRectangle;
    }

    public void setUseTriggerRectangle(boolean useTriggerRectangle) {
        this.useTriggerRectangle = useTriggerRectangle;
    }

    public boolean isUseTriggerLine() {
        return useTriggerLine;
    }

    public void setUseTriggerLine(boolean useTriggerLine) {
        this.useTriggerLine = useTriggerLine;
    }

    public RenderableLayer getLayer() {
        return layer;
    }

    public ArrayList<Path> getRectangles() {
        return rectangles;
    }

    /**
     * Removes every renderable on the layer, not only the paths this builder added.
     */
    public void clear() {
        this.rectangles.clear();
        this.layer.removeAllRenderables();
    }

    public RectangleBuilder(WorldWindow wwd, RenderableLayer layer) {
        this.wwd = wwd;
        this.layer = layer;
    }

    public void addRectangles(ArrayList<Rectangle> ar) {
        Point thePoint = new Point();

        // The cast requires the window's view to be a BasicView; any other view type throws
        // ClassCastException here.
        BasicView view = ((BasicView) this.wwd.getView());
        int numRect = ar.size();
        for(int j=0;j<numRect;j++) {
            Position pos;
            ArrayList<Position> rectPos = new ArrayList<Position>();
            // Each rectangle is a closed path of five screen points projected onto the globe
            for (int i = 0; i < 5; i++) {

                // A fresh Position for each corner, because the projection fills in the object
                // passed to it and each one is kept in the list.
                pos = new Position();
                if(i==0){
                    view.computePositionFromScreenPoint(wwd.getModel().getGlobe(), ar.get(j).getPoint(i), pos);
                    view.computePositionFromScreenPoint(wwd.getModel().getGlobe(), ar.get(j).getPoint(i), pos);
                    view.computePositionFromScreenPoint(wwd.getModel().getGlobe(), ar.get(j).getPoint(i), pos);
                }
                view.computePositionFromScreenPoint(wwd.getModel().getGlobe(), ar.get(j).getPoint(i), pos);
                rectPos.add(pos);
            }
            // The positions go into the path owned by the rectangle, so that existing path object
            // is updated rather than a new one being created.
            ar.get(j).getPath().setPositions(rectPos);
            // With filtering on, a rectangle is drawn if any enabled kind matches, checked in the
            // order circle, rectangle, line; for example with only useTriggerLine set, a rectangle
            // whose isTriggeredLine is false is not drawn.
            if(useTriggers) {
                if (useTriggerCircle && ar.get(j).getProbabilites().isTriggeredCircle() ) {
                    layer.addRenderable(ar.get(j).getPath());
                }
                else if(useTriggerRectangle && ar.get(j).getProbabilites().isTriggeredRectangle()){
                    layer.addRenderable(ar.get(j).getPath());
                }
                else if(useTriggerLine && ar.get(j).getProbabilites().isTriggeredLine()){
                    layer.addRenderable(ar.get(j).getPath());
                }
            }else{
                layer.addRenderable(ar.get(j).getPath());
            }
        }
        // Paths are recorded after the loop whether drawn or not, so getRectangles can return
        // paths that are absent from the layer.
        int arSize = ar.size();
        for(int k=0;k<arSize;k++) {
            this.rectangles.add(ar.get(k).getPath());
        }
        // One redraw for the whole batch rather than one per rectangle.
        this.wwd.redraw();
    }


}
