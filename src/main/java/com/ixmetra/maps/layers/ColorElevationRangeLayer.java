/*
 * Renders a tiled image layer that marks, in red, every tile pixel whose sampled terrain elevation
 * lies strictly between a configurable minimum and maximum. makeLevels fixes the tiling:
 * 128×128-pixel tiles, 12 levels, 36° level-zero tiles over the full sphere, with no expiry. For
 * each tile, createTileImage samples elevations at pixel centers through the window's elevation
 * model, paints the matching pixels onto the supplied bitmap and installs the result as the tile's
 * texture. The layer only renders at altitudes up to 5000.
 */
package com.ixmetra.maps.layers;

import android.graphics.Bitmap;
import android.graphics.Color;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.LatLonXY;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.render.GpuTextureTile;
import gov.nasa.worldwind.util.LevelSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorElevationRangeLayer extends ProceduralTiledImageLayer {

    protected static final LatLon DEFAULT_LEVEL_ZERO_TILE_DELTA = LatLon.fromDegrees(36, 36);






    /**
     * Default range is 0 to 15; because the comparisons are strict, elevations of exactly 0 or 15
     * are never marked.
     */
    double max = 15;
    double min = 0;







    int twidth;
    int theight;



    /**
     * Recomputed for every tile, and used only to decide whether the diagnostic lines are printed.
     */
    boolean latlonfoundc = false;

    /**
     * Degrees per pixel for the tile last processed; these fields are overwritten on each
     * createTileImage call.
     */
    double latStep;
    double lonStep;


    public ColorElevationRangeLayer() {
        super(makeLevels());
        this.setUseTransparentTextures(true);
        setMaxActiveAltitude(5000);
    }

    private static LevelSet makeLevels() {
        AVList params = new AVListImpl();
        params.setValue("gov.nasa.worldwind.avkey.TileWidthKey", 128);
        params.setValue("gov.nasa.worldwind.avkey.TileHeightKey", 128);
        params.setValue("gov.nasa.worldwind.avkey.DataCacheName", "Elevation Range/Color");
        params.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", "http://localhost");
        params.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "*");
        params.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".png");
        params.setValue("gov.nasa.worldwind.avkey.NumLevels", 12);
        params.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
        params.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", DEFAULT_LEVEL_ZERO_TILE_DELTA);
        params.setValue("gov.nasa.worldwind.avKey.Sector", Sector.FULL_SPHERE);

        LevelSet levelSet = new LevelSet(params);
        levelSet.setExpiryTime(0);
        return levelSet;
    }

    /**
     * No ordering check is made; if min is not below max, no pixel can satisfy the strict test and
     * every tile comes out unmarked.
     */
    public void setRange(double min, double max) {

        this.max = max;
        this.min = min;
    }


    @Override
    protected boolean createTileImage(GpuTextureTile tile, Bitmap bitmap) {

        // True only when the tile's sector strictly contains one fixed latitude/longitude point;
        // it affects nothing but the printed output.
        latlonfoundc = (tile.getSector().minLatitude.degrees < 36.837 && tile.getSector().maxLatitude.degrees > 36.837 && tile.getSector().minLongitude.degrees < -121.8 && tile.getSector().maxLongitude.degrees > -121.8)? true:false;
        if (latlonfoundc) System.out.println("ColorElevationRangeLayer.createTileImage() tile with specific point is 1:"+tile.getPath());

        twidth =  tile.getLevel().getTileWidth();
        theight =  tile.getLevel().getTileHeight();
        GpuTextureData gpuTD;
        boolean hasColorFound = false;
        double targetResolution = this.globe.getBestResolution(tile.getSector());
        List<LatLonXY> elevationGrid1= Collections.synchronizedList(new ArrayList<LatLonXY>());
        double el = 0;
        hasColorFound = false;
        // When wwd is null, nothing is sampled, and the untouched bitmap is still uploaded as the
        // texture, with false returned.
        if(wwd!=null)

        {
            // Sample the tile at the center of each pixel.
            latStep = (tile.getSector().getDeltaLatDegrees()) / theight;
            // For a 36° level-zero tile of 128 pixels, latStep = 36 / 128 = 0.28125°, so the first
            // sample sits 0.140625° in from the west and north edges.
            lonStep = (tile.getSector().getDeltaLonDegrees()) / twidth;

            double halfLat = latStep / 2;
            double halfLon = lonStep / 2;

            double startlon = tile.getSector().minLongitude.degrees + halfLon;
            double startLat = tile.getSector().maxLatitude.degrees - halfLat;

            for (int x = 0; x < twidth; x++) {
                double lon = startlon + (x * lonStep);
                for (int y = 0; y < theight; y++) {
                    LatLon latlon1 = new LatLon(Angle.fromDegrees(startLat - (y * latStep)), Angle.fromDegrees(lon));
                    elevationGrid1.add(new LatLonXY(latlon1, x, y));

                }
            }
            // Elevations are written into each LatLonXY entry; the returned value is only printed.
            el = wwd.getModel()
                    .getGlobe().getElevationModel().getElevationsXY(tile.getSector(),elevationGrid1, targetResolution, min, max);
            // Mark every pixel whose elevation lies strictly inside the range.
            for (int i = 0; i < elevationGrid1.size(); i++) {
                if (elevationGrid1.get(i).elevation>min && elevationGrid1.get(i).elevation<max)
                {
                    // Each entry carries its own x and y, so the column-major order of the list
                    // does not affect where pixels land.
                    bitmap.setPixel(elevationGrid1.get(i).x,elevationGrid1.get(i).y,Color.RED);

                    hasColorFound = true;
                }
            }

        }

        if(latlonfoundc) System.out.println("ColorElevationRangeLayer.createTileImage() for specific lat/long latlons found in range:"+hasColorFound+"/"+el);


            gpuTD = GpuTextureData.createTextureData(bitmap);

        tile.setTextureData(gpuTD);

        // Reports whether any pixel in this tile fell inside the range.
        return hasColorFound;
    }



    @Override
    public String toString() {

        return "Procedural Test Layer";
    }
}
