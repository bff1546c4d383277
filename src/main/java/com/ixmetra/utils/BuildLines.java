/*
 * Loads GPX track files in the background and draws their points as red, ground-clamped lines on a
 * renderable layer. buildlines records the window and layer, adds the chosen file to the trail
 * list and starts a BuildLinesTask for that single file. On its worker thread the task reads each
 * file it was given and hands the points to a LineBuilder created for that file. Read or parse
 * errors are printed and end that file's processing, leaving whatever was already handed over in
 * place. The moved callback only prints positions.
 */
package com.ixmetra.utils;

import android.os.AsyncTask;

import com.ixmetra.maps.format.GpxReader;
import com.ixmetra.maps.utils.LineBuilder;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.tracks.Track;
import gov.nasa.worldwind.tracks.TrackPoint;
import gov.nasa.worldwind.tracks.TrackSegment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BuildLines implements PositionListener{


    WorldWindowGLSurfaceView wwd;
    RenderableLayer lineLayer;
    /**
     * Absolute paths of trail files; replaced by the caller's vector on each buildlines call that
     * gets past the null check.
     */
    Vector<String> trailFiles = new Vector<String>(1,1);

    /**
     * Only selectedFile is read. It is also appended to trailFiles, which becomes
     * this object's list.
     */
    public void buildlines(WorldWindowGLSurfaceView wwd, RenderableLayer lineLayer, File selectedFile, Vector<String> trailFiles) {
        this.wwd = wwd;
        this.lineLayer = lineLayer;
        // The window and layer are stored even when this early return is taken.
        if(trailFiles==null || selectedFile== null){
            return;
        }
            this.trailFiles = trailFiles;
            // The task gets a one-element vector, so only the newly chosen file is read, not the
            // whole trail list.
            Vector<String> newTrailFile = new Vector<String>(1,1);
            newTrailFile.add(selectedFile.getAbsolutePath());
            this.trailFiles.add(selectedFile.getAbsolutePath());

            BuildLinesTask bl = new BuildLines.BuildLinesTask();
            // AsyncTask runs doInBackground on a worker thread, so file reading and line building
            // happen off the calling thread.
            bl.execute(new Vector[]{newTrailFile});

    }

    public class BuildLinesTask extends AsyncTask<Vector<String>, Void, Vector<String>> {

        private Exception exception;

        /**
         * Replaced for each file, so after the task it refers to the builder of the last file
         * processed.
         */
        LineBuilder currLineBuilder;
        @Override
        protected Vector<String> doInBackground(Vector<String>... vectors) {
            Vector<String> strFileNames = vectors[0];
            int numVel = strFileNames.size();
            for(int i=0;i<numVel;i++){
                String fileName = strFileNames.get(i);
                buildTracksLine(fileName);
            }

            // The result is always null.
            return null;
        }

        protected void onPostExecute(String feed) {
        }

        @Override
        protected void onPostExecute(Vector<String> result) {
        }


        public void buildTracksLine(String fileLocation) {

            // One new path and builder per file, so each file becomes its own line on the layer.
            Path tmpLine = new Path();
            tmpLine.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
            Color color = Color.red();
            ArrayList<Position> positions = new ArrayList<Position>();

            currLineBuilder = new LineBuilder(BuildLines.this.wwd, BuildLines.this.lineLayer, tmpLine,color);

            try {
                GpxReader gpx = new GpxReader();
                // If reading fails, one of the catches below runs and no track of this file is
                // drawn.
                gpx.readFile(fileLocation);

                // Positions accumulate across tracks; each track redraws the whole line so far
                for (Track t : gpx.getTracks()) {
                    for (TrackSegment ts : t.getSegments()) {
                        for (TrackPoint tp : ts.getPoints()) {
                            // Altitude is fixed at 0; the path's clamp-to-ground mode places the
                            // points on the terrain.
                            positions.add(new Position(Angle.fromDegrees(tp.getLatitude()), Angle.fromDegrees(tp.getLongitude()), 0.0));
                        }
                    }
                    // Because positions carries over between tracks, for tracks of 1 and 3 points
                    // the first check fails and the second call passes all 4 points.
                    if(positions.size()>1) {
                        currLineBuilder.addPositions(positions);
                    }

                    currLineBuilder.addPropertyChangeListener(new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent arg0) {
                            if (arg0.getPropertyName().equals("LineBuilder.MouseReleased")) {

                            }

                        }
                    });


                    wwd.redraw();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }



    @Override
    public void moved(PositionEvent event) {
        // Prints the event position's latitude and longitude in degrees to standard output.
        System.out.println("Buildlines.moved() lat/long" + event.getPosition().getLatitude().degrees + "/" + event.getPosition().getLongitude().degrees);
    }
}
