package com.ixmetra.dialogs;

import gov.nasa.worldwind.layers.Layer;

/**
 * A row of the layer manager's list: one layer and its 1-based place in its group.
 */
public class ChildInfo {
	private String sequence;
	private Layer layer;

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}
}
