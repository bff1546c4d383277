package com.ixmetra.utils;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.formats.geojson.GeoJSONPoint;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a GeoJSON FeatureCollection and hands each Point feature, with its properties under their
 * JSON names, to addRenderableForPoint, which subclasses write. Features of other geometries are
 * skipped.
 */
public abstract class GeoJSONLoader {

    /**
     * Throws IOException when the source cannot be read and JSONException when it is not a
     * FeatureCollection, after handing on the points read before the fault.
     */
    public void addSourceGeometryToLayer(URL url, RenderableLayer layer) throws IOException, JSONException {
        JSONArray features = new JSONObject(IOUtils.toString(url, "UTF-8")).getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            JSONObject geometry = feature.optJSONObject("geometry");
            if (geometry == null || !geometry.optString("type").equals("Point")) {
                continue;
            }
            // Coordinates are longitude, latitude and an optional third value, kept as elevation.
            JSONArray coordinates = geometry.getJSONArray("coordinates");
            Position position = Position.fromDegrees(coordinates.getDouble(1), coordinates.getDouble(0), coordinates.optDouble(2, 0));

            AVList properties = new AVListImpl();
            JSONObject values = feature.optJSONObject("properties");
            if (values != null) {
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSON null is left out, so it reads back as null and not as JSONObject.NULL.
                    if (!values.isNull(key)) {
                        properties.setValue(key, values.get(key));
                    }
                }
            }
            addRenderableForPoint(new GeoJSONPoint(position), layer, properties);
        }
    }

    protected abstract void addRenderableForPoint(GeoJSONPoint point, RenderableLayer layer, AVList properties);
}
