/*
 * Declares callbacks for a missing GPS update and for closing GPS settings with a permission
 * result.
 */
package com.ixmetra.maps.layers;

public interface OnGpsCloseListener
{
	void onNoGpsUpdate();
	void onCloseGpsSettings(boolean permissionGranted);
}
