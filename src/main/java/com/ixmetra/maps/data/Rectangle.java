/*
 * Pairs a World Wind Path that follows and clamps to the terrain with a closed five-point outline
 * in pixel coordinates and a Probabilities score holder. The two setPositions overloads are
 * unrelated: the list one only stores geographic positions, while the int one only fills the pixel
 * outline.
 */
package com.ixmetra.maps.data;

import android.graphics.Point;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Path;

import java.util.ArrayList;

public class Rectangle {

    Probabilities probabilities;

    double X1PixelLoc = 0.0;
    double Y1PixelLoc = 0.0;

    ArrayList<Position> positions;
    Path path;
    /**
     * Five slots that stay null until setPositions(int, int, int, int) fills them.
     */
    Point[] points;
    public Rectangle() {
        path = new Path();
        points = new Point[5];
        probabilities = new Probabilities();
        // The altitude mode is passed as World Wind's string key for clamping to the ground.
        path.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
        path.setFollowTerrain(true);

    }


    public double getX1PixelLoc() {
        return X1PixelLoc;
    }

    public void setX1PixelLoc(double x1PixelLoc) {
        X1PixelLoc = x1PixelLoc;
    }

    public double getY1PixelLoc() {
        return Y1PixelLoc;
    }

    public void setY1PixelLoc(double y1PixelLoc) {
        Y1PixelLoc = y1PixelLoc;
    }

    /**
     * Null until the list setter is called. Storing the list does not pass it to the path.
     */
    public ArrayList<Position> getPositions() {

        return positions;

    }

    public void setPositions(ArrayList<Position> positions) {

        this.positions = positions;

    }


    public Path getPath() {

        return path;

    }

    public void setPath(Path path) {

        this.path = path;

    }



    /**
     * Reapplies the constructor's terrain settings so a path swapped in through setPath gets them
     * too, then gives it the positions.
     */
    void createPath(ArrayList<Position> positions) {
        path.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
        path.setFollowTerrain(true);
        path.setPositions(positions);
    }

    /**
     * Delegates to Probabilities.setTriggerLevel, which also recomputes its three flags.
     */
    public void setProbLevel(double d) {
        probabilities.setTriggerLevel(d);

    }


    /**
     * Corners go top-left, top-right, bottom-right, bottom-left, then top-left again. For example,
     * x=10, y=20, w=30, h=40 gives (10,20), (40,20), (40,60), (10,60), (10,20).
     */
    public void setPositions(int x, int y, int w, int h) {
        // generate points
        Point p = new Point();
        p.set(x,y);
        points[0] = p;
        // Each corner needs its own Point, because reusing one object would leave every slot on
        // the last corner set.
        p = new Point();
        p.set(x+w,y);
        points[1] = p;
        p = new Point();
        p.set(x+w,y+h);
        points[2] = p;
        p = new Point();
        p.set(x,(y+h));
        points[3] = p;
        p = new Point();
        p.set(x,y); // complete rectangle
        points[4] = p;

    }

    /**
     * Valid for i from 0 to 4. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public Point getPoint(int i){
        return points[i];
    }

    /**
     * Replaces the holder, so later setProbLevel calls act on this new object.
     */
    public void setProbabilites(Probabilities probabilities) {
        this.probabilities = probabilities;

    }

    public Probabilities getProbabilites() {
        return probabilities;
    }

    public void setPathVisible(boolean b){
        path.setVisible(b);
    }

}
