/*
 * Finds which of a set of positions or GPX waypoints lies nearest a given position, using geodesic
 * lengths from WorldWind's LengthMeasurer. Each search measures a two-point path from current to
 * each candidate in turn and keeps the best match in the shared fields shortPos, shortest and
 * gpxWayPoint. These fields carry over between calls, so a search replaces the stored result only
 * when it finds something nearer than all earlier calls. clear resets shortPos and the distance
 * but not gpxWayPoint or shortestPosition. The waypoint searches also write each qualifying
 * waypoint's distance, elevation and bearing back into it.
 */
package com.ixmetra.maps.utils;

import com.ixmetra.maps.format.GpxWayPoint;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.util.measure.LengthMeasurer;

import java.util.ArrayList;
import java.util.Vector;

public class Measure {
    LengthMeasurer lengthMeasurer = new LengthMeasurer();
    boolean followTerrain =false;
    Path line =new Path();
    public Position shortPos=null;
    /**
     * Running minimum distance; it starts at a large value so the first measured candidate
     * replaces it.
     */
    double shortest=10000000000.0;
    public int shortestPosition=0;
    void Measure()
    {

    }
    void Measure(boolean followTerrain)
    {
       lengthMeasurer.setFollowTerrain(followTerrain);
    }
    public void clear()
    {
        shortPos=null;
        shortest=10000000000.0;
    }
    public Position getShortestDistance(Globe globe, Position current, ArrayList<Position> p)
    {
        // Reused two-point path: index 0 stays at current and index 1 is swapped for each
        // candidate before measuring.
        ArrayList<Position> pos =new ArrayList<>();
        pos.add(current);
        pos.add(current);
        for(int i=0;i<p.size();i++)
        {
            Position next = p.get(i); //assign

            pos.set(1,next);
            lengthMeasurer.setPositions(pos);
            double d =lengthMeasurer.getLength(globe);
            // The strict comparison keeps the earlier of two equally distant candidates. Example:
            // if an earlier call left shortest at 500, candidates at 800 and 600 leave shortPos
            // unchanged, and the earlier call's point is returned.
            if(d<shortest) //if new value is shorter, replace
            {
                shortPos=next;
                shortest=d;


            }


        }
        // Null only when nothing has been accepted since construction or the last clear.
        return shortPos;
    }

    public Position getShortestDistance(Globe globe, Position current, ArrayList<Position> p, int maxvalue)
    {
        ArrayList<Position> pos =new ArrayList<>();
        pos.add(current);
        pos.add(current);
        for(int i=0;i<p.size();i++)
        {
            Position next = p.get(i); //assign

            pos.set(1,next);
            lengthMeasurer.setPositions(pos);
            double d =lengthMeasurer.getLength(globe);
            // maxvalue is an upper bound: candidates at or beyond it are never accepted, even when
            // they are nearer than the stored minimum.
            if(d<shortest && d<maxvalue) //if new value is shorter, replace
            {
                shortPos=next;
                shortest=d;


            }


        }
        return shortPos;
    }

    public GpxWayPoint gpxWayPoint = null;
    public GpxWayPoint getShortestWaypointDistance(Globe globe, Position current, ArrayList<GpxWayPoint> gpxWayPoints)
    {
        Vector<Position> positionVector = new Vector<>();
        ArrayList<Position> pos =new ArrayList<>();
        pos.add(current);
        pos.add(current);
        //convert to position vector
        for(int i=0;i<gpxWayPoints.size();i++) {
            Position position = new Position();
            position.setDegrees(gpxWayPoints.get(i).getLatitude(),gpxWayPoints.get(i).getLongitude());
            positionVector.add(position);
        }
        //find shortest
        for(int i=0;i<positionVector.size();i++)
        {
            // Waypoints failing isMeetsMagnitudeCriteria are skipped entirely and keep their
            // previous distance, elevation and bearing.
            if(gpxWayPoints.get(i).isMeetsMagnitudeCriteria()){
                Position next = positionVector.get(i); //assign
                pos.set(1,next);
                lengthMeasurer.setPositions(pos);
                double d =lengthMeasurer.getLength(globe);
                //setting here to avoid processing later
                gpxWayPoints.get(i).crowdistance = d;
                gpxWayPoints.get(i).setElevation(globe.getElevation(next.latitude, next.longitude));
                //getBearing from current to gpx position
                Position p1 = new Position();
                p1.setDegrees(gpxWayPoints.get(i).getLatitude(),gpxWayPoints.get(i).getLongitude());

                double angle = LatLon.greatCircleAzimuth(current, p1).degrees;
                // Shifts negative azimuths into the 0 to 360 range, so -30 becomes 330.
                if(angle<0.0)
                { angle =360.0+angle;}

                gpxWayPoints.get(i).crowangle = angle;
                // A waypoint at zero distance, exactly on current, still gets its fields filled
                // but is never chosen as nearest.
                if(d!=0.0) {
                    if (d < shortest ) //if new value is shorter, replace
                    {
                        shortPos = next;
                        shortest = d;
                        gpxWayPoint = gpxWayPoints.get(i);
                    }
                }
            }

        }
        // This may be a waypoint from an earlier call, or null, when no candidate here beats the
        // stored minimum.
        return gpxWayPoint ;
    }


    public GpxWayPoint getShortestWaypointDistance(Globe globe, Position current, ArrayList<GpxWayPoint> gpxWayPoints, int maxdistance)
    {
        Vector<Position> positionVector = new Vector<>();
        ArrayList<Position> pos =new ArrayList<>();
        pos.add(current);
        pos.add(current);
        //convert to position vector
        for(int i=0;i<gpxWayPoints.size();i++) {
            Position position = new Position();
            position.setDegrees(gpxWayPoints.get(i).getLatitude(),gpxWayPoints.get(i).getLongitude());
            positionVector.add(position);
        }
        //find shortest
        for(int i=0;i<positionVector.size();i++)
        {
            // Same as the search above, except that candidates must also be nearer than
            // maxdistance to become the stored result.
            if(gpxWayPoints.get(i).isMeetsMagnitudeCriteria()){
                Position next = positionVector.get(i); //assign
                pos.set(1,next);
                lengthMeasurer.setPositions(pos);
                double d =lengthMeasurer.getLength(globe);
                gpxWayPoints.get(i).crowdistance = d;
                gpxWayPoints.get(i).setElevation(globe.getElevation(next.latitude, next.longitude));
                //getBearing from current to gpx position
                Position p1 = new Position();
                p1.setDegrees(gpxWayPoints.get(i).getLatitude(),gpxWayPoints.get(i).getLongitude());

                double angle = LatLon.greatCircleAzimuth(current, p1).degrees;
                if(angle<0.0)
                { angle =360.0+angle;}

                gpxWayPoints.get(i).crowangle = angle;
                if(d!=0.0) {
                    if (d < shortest && d<maxdistance) //if new value is shorter, replace
                    {
                        shortPos = next;
                        shortest = d;
                        gpxWayPoint = gpxWayPoints.get(i);

                    }
                }
            }

        }
        return gpxWayPoint;
    }


    public double getShortestDistance()
    {
        return shortest;
    }

    /**
     * Returns true at the first candidate nearer than the stored minimum, updating that minimum
     * without checking the rest. It tells whether any point beats the earlier result rather than
     * finding the nearest one.
     */
    public boolean isShortestSegmentDistance(Globe globe, Position current, ArrayList<Position> p)
    {
        ArrayList<Position> pos =new ArrayList<>();
        pos.add(current);
        pos.add(current);
        for(int i=0;i<p.size();i++)
        {
            Position next = p.get(i); //assign

            pos.set(1,next);
            lengthMeasurer.setPositions(pos);
            double d =lengthMeasurer.getLength(globe);
            if(d<shortest) //if new value is shorter, replace
            {
                shortPos=next;
                shortest=d;
                return true;

            }


        }
        return false;
    }
}
