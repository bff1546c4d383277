/*
 * Feeds GeoJSON files from a temporary folder to GeoJSONLoader. An overridden
 * addRenderableForPoint records each point and its property list instead of building a renderable.
 * One test checks that only Point features are passed on, in order, with their coordinates and
 * typed properties; the other checks that broken JSON throws JSONException and a missing file
 * throws IOException.
 */
package com.ixmetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.formats.geojson.GeoJSONPoint;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoJSONLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final List<GeoJSONPoint> points = new ArrayList<>();
    final List<AVList> properties = new ArrayList<>();
    /**
     * Both lists are filled in step, so index i of each belongs to the same feature.
     */
    final GeoJSONLoader loader = new GeoJSONLoader() {
        protected void addRenderableForPoint(GeoJSONPoint point, RenderableLayer layer, AVList values) {
            points.add(point);
            properties.add(values);
        }
    };

    /**
     * Each call makes a new uniquely named file in the rule's folder, removed after the test, and
     * returns its file URL because the loader takes a URL.
     */
    private URL file(String json) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f.toURI().toURL();
    }

    @Test
    public void handsOnEachPointWithItsProperties() throws Exception {
        loader.addSourceGeometryToLayer(file("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"mag\":4.3,\"time\":1700000000000,\"place\":\"5 km SW of Volcano, Hawaii\",\"alert\":null},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[-155.28,19.41,0.6]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"mag\":9},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0,0],[1,1]]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"mag\":1,\"time\":1700000600000,\"place\":\"Aguanga, CA\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[-116.79,33.49]}}]}"), new RenderableLayer());
        // The LineString feature between the two points is not passed on, so the second point
        // lands at index 1.
        assertEquals("the line is skipped", 2, points.size());
        // GeoJSON order is longitude, latitude, elevation: -155.28 is the longitude and 19.41 the
        // latitude.
        assertEquals(19.41, points.get(0).getPosition().latitude.degrees, 1e-9);
        assertEquals(-155.28, points.get(0).getPosition().longitude.degrees, 1e-9);
        assertEquals(0.6, points.get(0).getPosition().elevation, 1e-9);
        assertEquals(4.3, ((Number) properties.get(0).getValue("mag")).doubleValue(), 0);
        // 1700000000000 is beyond int range, so it is read as a long.
        assertEquals(1700000000000L, ((Number) properties.get(0).getValue("time")).longValue());
        assertEquals("5 km SW of Volcano, Hawaii", properties.get(0).getValue("place"));
        // A JSON null property comes back as null.
        assertNull(properties.get(0).getValue("alert"));
        assertEquals(1, ((Number) properties.get(1).getValue("mag")).intValue());
        assertEquals("Aguanga, CA", properties.get(1).getValue("place"));
        // A point given only two coordinates gets elevation 0.
        assertEquals(0, points.get(1).getPosition().elevation, 0);
    }

    @Test
    public void throwsOnABrokenOrMissingSource() throws Exception {
        try {
            // The JSON is cut off mid-object; a null layer is enough because the parse fails
            // before any layer is used.
            loader.addSourceGeometryToLayer(file("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":"), null);
            fail("broken JSON");
        } catch (JSONException expected) {
        }
        try {
            loader.addSourceGeometryToLayer(new File(tmp.getRoot(), "missing.geojson").toURI().toURL(), null);
            fail("missing file");
        } catch (IOException expected) {
        }
    }
}
