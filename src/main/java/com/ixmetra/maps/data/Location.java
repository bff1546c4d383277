/*
 * Describes one named place on a map: its coordinate, elevation, pitch, roll, yaw, zoom, view type
 * and selection state. It also holds two growable lists, one of map icons and one of GPX data. The
 * getters for the coordinate and for both lists hand back copies, so callers can't change what the
 * location holds through them. The setters, by contrast, store the caller's object directly.
 */
package com.ixmetra.maps.data;

import java.util.Vector;

public class Location {
	AstronomicalObject astronomicalObject;
	Coordinate coordinate;
	String description;
	double elevation = 0.0;
	String id;

	private double pitch = 0.0;

	private double roll = 0.0;
	boolean selected = false;
	String name;
	String type;
	/**
	 * Starts as "HYBRID" from the constructor, and setViewType can never make it null or blank.
	 */
	String viewType;

	Vector<GPXData> vecGPXs;
	Vector<MapIcon> vecMapIcons;

	private double yaw = 0.0;
	String zoom;

	/**
	 * Both lists are created empty here, so addMapIcon, addGPX and the list getters work before
	 * any list setter is called.
	 */
	public Location() {
		viewType = "HYBRID";
		vecMapIcons = new Vector<MapIcon>();
		vecGPXs = new Vector<GPXData>();
	}

	public AstronomicalObject getAstronomicalObject() {
		return astronomicalObject;
	}

	public void setAstronomicalObject(AstronomicalObject astronomicalObject) {
		this.astronomicalObject = astronomicalObject;
	}

	public double getElevation() {

		return elevation;
	}

	public void setElevation(double elevation) {

		this.elevation = elevation;
	}

	public double getRoll() {

		return roll;
	}

	public void setRoll(double roll) {

		this.roll = roll;
	}

	public double getYaw() {

		return yaw;
	}

	public void setYaw(double yaw) {

		this.yaw = yaw;
	}

	public boolean isSelected() {

		return selected;
	}

	public void setSelected(boolean selected) {

		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	/**
	 * Null, empty or whitespace-only input is ignored and the previous value is kept. Otherwise
	 * the trimmed text is stored, so "  X " becomes "X".
	 */
	public void setViewType(String viewType) {
		if (viewType != null && !viewType.trim().equals(""))
			this.viewType = viewType.trim();
	}

	public String getViewType() {
		return viewType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * Returns a clone, so changes to the result leave the stored coordinate alone. Coordinate's
	 * fields are primitives and Strings, so the shallow clone shares nothing mutable. If no
	 * coordinate was set, the clone call throws NullPointerException, which is caught and logged,
	 * and null is returned.
	 */
	public Coordinate getCoordinate() {
		
		Coordinate coordinateClone = null;
		try{
			coordinateClone = (Coordinate) coordinate.clone();
		} catch (Exception ex){
			System.out.println("Location.getCoordinate() ex:"+ex);
		}
		return coordinateClone;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public double getPitch() {

		return pitch;
	}

	public void setPitch(double pitch) {

		this.pitch = pitch;
	}

	public void addMapIcon(MapIcon mapIcon) {
		vecMapIcons.addElement(mapIcon);

	}

	/**
	 * Builds a new Vector holding the same icon objects. Adding to or removing from the result
	 * doesn't touch this location's list, but the icons themselves are shared.
	 */
	public Vector<MapIcon> getVecMapIcons() {
		Vector<MapIcon> vec = new Vector<MapIcon>();
		for(int i=0; i< vecMapIcons.size(); i++){
			vec.addElement(vecMapIcons.elementAt(i));
		}
		return vec;
	}

	/**
	 * Keeps the caller's Vector itself, so later changes made through it show up here. A null
	 * argument would make addMapIcon and getVecMapIcons throw.
	 */
	public void setVecMapIcons(Vector<MapIcon> vecMapIcons) {
		this.vecMapIcons = vecMapIcons;
	}
	
	public void addGPX(GPXData gpxData) {
		vecGPXs.addElement(gpxData);

	}

	public Vector<GPXData> getVecGPXs() {
		Vector<GPXData> vec = new Vector<GPXData>();
		for(int i=0; i< vecGPXs.size(); i++){
			vec.addElement(vecGPXs.elementAt(i));
		}
		return vec;
	}

	/**
	 * Keeps the caller's Vector itself, like setVecMapIcons.
	 */
	public void setVecGPXs(Vector<GPXData> vecGPXs) {
		this.vecGPXs = vecGPXs;
	}

	@Override
	public String toString(){
		
		return getName();
		
	}
}
