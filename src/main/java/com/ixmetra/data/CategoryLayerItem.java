/*
 * Pairs a category string with a WorldWind Layer through plain getters and setters.
 */
package com.ixmetra.data;

import gov.nasa.worldwind.layers.Layer;

public class CategoryLayerItem {
    String category;
    Layer layer;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }
}
