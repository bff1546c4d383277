/*
 * Declares a search for points of interest by query string, which may throw NoItemException or
 * ServiceException.
 */
package com.ixmetra.maps.poi;

import com.ixmetra.maps.utils.NoItemException;
import com.ixmetra.maps.utils.ServiceException;

import java.util.List;

public interface Gazetteer {

	public List<PointOfInterest> findPlaces(String s) throws NoItemException, ServiceException;
}
