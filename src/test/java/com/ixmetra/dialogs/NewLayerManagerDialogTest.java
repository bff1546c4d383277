/*
 * Checks the layer manager dialog's expandable list: the group titles in order, and each layer
 * row's check box and opacity bar acting on the matching map layer. The second test rebinds a row
 * view to another layer, as the list does when it recycles rows. It checks that the row then shows
 * and changes only its new layer.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import gov.nasa.worldwind.layers.Layer;

import org.junit.Test;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.views.WorldWindowFragment;

public class NewLayerManagerDialogTest extends AppTestBase {

    /** Opens the layer manager from the map page's options menu; its list's adapter. */
    private ExpandableListAdapter openLayers() {
        MainActivityEarth a = startApp(37.97, 23.72);
        openMapMenu(a, 4);
        ExpandableListView list = dialogView(fragment(a, "layerManagerDialog")).findViewById(R.id.simpleExpandableListView);
        // Returns the list's adapter, so tests can build group and child views directly.
        return list.getExpandableListAdapter();
    }

    /**
     * Looked up by name among the globe's layers; returns null when none matches.
     */
    private static Layer mapLayer(String name) {
        for (Layer layer : WorldWindowFragment.wwd.getModel().getLayers())
            if (layer.getName().equals(name)) return layer;
        return null;
    }

    @Test
    public void listsTheMapsLayersByCategoryAndSwitchesAndFadesThem() {
        ExpandableListAdapter ad = openLayers();
        String groups = "";
        for (int g = 0; g < ad.getGroupCount(); g++)
            groups += ((TextView) ad.getGroupView(g, false, null, null).findViewById(android.R.id.text1)).getText() + " ";
        assertEquals("Maps Lines Filters Icons Location Status ", groups);
        // Group 3 is Icons, and its second child is Earthquakes.
        View row = ad.getChildView(3, 1, false, null, null);
        CheckBox box = row.findViewById(R.id.toc_item_checkbox);
        SeekBar bar = row.findViewById(R.id.toc_item_seekbar);
        Layer quakes = mapLayer("Earthquakes");
        assertEquals("Earthquakes", box.getText().toString());
        assertTrue(box.isChecked() && bar.isEnabled());
        // Unticking disables both the layer and the opacity bar; ticking again brings both back.
        box.performClick();
        assertFalse(quakes.isEnabled() || bar.isEnabled());
        box.performClick();
        assertTrue(quakes.isEnabled() && bar.isEnabled());
        bar.setProgress(4);
        // Progress counts tenths: 4 sets opacity 0.4.
        assertEquals(0.4, quakes.getOpacity(), 1e-9);
    }

    @Test
    public void aRecycledRowShowsAndSwitchesOnlyItsNewLayer() {
        ExpandableListAdapter ad = openLayers();
        View row = ad.getChildView(3, 1, false, null, null);
        // Bound again to the elevation layer, which starts off
        ad.getChildView(0, 0, false, row, null);
        CheckBox box = row.findViewById(R.id.toc_item_checkbox);
        Layer quakes = mapLayer("Earthquakes"), elevation = mapLayer("Elevation range");
        assertEquals("Elevation range", box.getText().toString());
        assertFalse(box.isChecked() || row.findViewById(R.id.toc_item_seekbar).isEnabled());
        // Earthquakes is left as it was: the rebound row no longer acts on it.
        assertTrue(quakes.isEnabled());
        assertEquals(1.0, quakes.getOpacity(), 0);
        box.performClick();
        assertTrue(elevation.isEnabled());
        ((SeekBar) row.findViewById(R.id.toc_item_seekbar)).setProgress(3);
        assertEquals(0.3, elevation.getOpacity(), 1e-9);
        // The bar now drives only the elevation layer, at 0.3 for progress 3.
        assertEquals(1.0, quakes.getOpacity(), 0);
    }
}
