/*
 * Defines the contract for a waypoint: latitude, longitude and elevation, either as separate
 * values or combined in a Position, plus name and comment accessors.
 */
package com.ixmetra.maps.format;

import gov.nasa.worldwind.geom.Position;

public interface WayPoint {

	public abstract double getLatitude();

	public abstract void setLatitude(double d);

	public abstract double getLongitude();

	public abstract void setLongitude(double d);

	public abstract double getElevation();

	public abstract void setElevation(double d);

	public abstract Position getPosition();

	public abstract void setPosition(Position position);

	public abstract String getName();

	public abstract void setName(String s);

	public abstract String getComment();

	public abstract void setComment(String s);

}
