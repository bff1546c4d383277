/*
 * Holds one record: a long id, a string of probability values and an x/y pixel location whose
 * coordinates start at 0. The accessors store and return values without checks.
 */
package com.ixmetra.data;

public class AIGridImpl {

    long id;
    String ProbVals;
    int x1PixelLoc=0;
    int y1PixelLoc=0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProbVals() {
        return ProbVals;
    }

    public void setProbVals(String probVals) {
        ProbVals = probVals;
    }

    public int getX1PixelLoc() {
        return x1PixelLoc;
    }

    public void setX1PixelLoc(int x1PixelLoc) {
        this.x1PixelLoc = x1PixelLoc;
    }

    public int getY1PixelLoc() {
        return y1PixelLoc;
    }

    public void setY1PixelLoc(int y1PixelLoc) {
        this.y1PixelLoc = y1PixelLoc;
    }
}
