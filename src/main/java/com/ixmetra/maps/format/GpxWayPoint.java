/*
 * Represents one GPX waypoint, built either directly by the public constructors or from a SAX
 * parse of a wpt element. When parsing, the attribute constructor takes lat and lon from the start
 * tag, and doEndElement copies the text of the ele, sym, name, cmt and desc children into fields
 * as each child closes, so a parsed point is complete only after its children have ended. Besides
 * GPX data it carries display settings such as icon, scale and text color, a crowdistance value
 * that drives sorting, and optional earthquake details.
 */
package com.ixmetra.maps.format;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.util.Logging;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Instances sort by crowdistance through compareTo, so a caller sets that field on each point
 * before sorting a list to get the nearest points first.
 */
public class GpxWayPoint extends ElementParser
		implements WayPoint, Comparable<GpxWayPoint> {
	private String acres;
	private String comment;
	public double crowangle;
	/**
	 * Sole sort key for compareTo; nothing in this class computes it, so it stays 0.0 until a
	 * caller sets it.
	 */
	public double crowdistance;
	public Date date;
	public String file;
	private float scale;
	/**
	 * Starts as an empty string rather than null, so getState returns a non-null value until
	 * setState stores something else.
	 */
	public String state = "";
	private String status;
	private String symbol;
	private Color textColor;
	public String track;
	public double traildistance;
	/**
	 * Starts true, so a point counts as meeting the magnitude test until a caller clears it.
	 */
	private boolean meetsMagnitudeCriteria = true;
	public boolean shortest = false;
	public int shortestPosition = 0;
	private String name;
	private double latitude;
	private double longitude;
	private double elevation;
	private String description;
	private Number earthquakeMagnitude;
	String place;

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * Leaves description, icon, comment and symbol null and scale at 0.0f.
	 */
	public GpxWayPoint(String name, double latitude, double longitude,
			double elevation) {
		super("wpt");
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
	}

	public GpxWayPoint(String name, String description, String icon,
			double latitude, double longitude, double elevation) {
		super("wpt");
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
	}

	/**
	 * Earthquake form: elevation is not set and stays 0.0, icon stays null, and depth is kept
	 * separately in earthquakeDepth.
	 */
	public GpxWayPoint(String name, String place, String description,
			double latitude, double longitude, Number earthquakeMagnitude,
			Number earthquakeTime, double earthquakeDepth, String earthquakeAlert) {
		super("wpt");
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.earthquakeMagnitude = earthquakeMagnitude;
		this.place = place;
		this.earthquakeTime = earthquakeTime;
		this.description = description;
		this.earthquakeDepth = earthquakeDepth;
		this.earthquakeAlert = earthquakeAlert;
	}

	/**
	 * The only constructor that sets scale; every other constructor leaves it at 0.0f.
	 */
	public GpxWayPoint(String name, String description, String icon,
			float scale, double latitude, double longitude, double elevation) {
		super("wpt");
		this.name = name;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
		this.icon = icon;
		this.scale = scale;
	}

	/**
	 * Used when a parser opens a wpt element; the given element name goes to ElementParser, and
	 * the public four-argument constructor below always passes wpt.
	 */
	protected GpxWayPoint(String elementName, String namespaceURI,
			String localName, String qName, Attributes attributes) {
		super(elementName);

		// Checked up front because the loop below reads from attributes on every pass.
		if (attributes == null) {
			String message = Logging
					.getMessage("nullValue.org.xml.sax.AttributesIsNull");
			throw new IllegalArgumentException(message);
		}

		// Read the lat and lon attributes of the wpt element.
		for (int i = 0; i < attributes.getLength(); i++) {
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			// Names match ignoring case and any other attribute is skipped; a missing lat or lon
			// leaves 0.0, and non-numeric text makes parseDouble throw NumberFormatException.
			// Unlike setLatitude and setLongitude, no range check is applied here.
			if (attrName.equalsIgnoreCase("lat"))
				this.latitude = Double.parseDouble(attrValue);
			else if (attrName.equalsIgnoreCase("lon"))
				this.longitude = Double.parseDouble(attrValue);
		}
	}

	public GpxWayPoint(String namespaceURI, String localName, String qName,
			Attributes attributes) {
		this("wpt", namespaceURI, localName, qName, attributes);
	}

	public String getAcres() {
		return acres;
	}

	public void setAcres(String acres) {
		this.acres = acres;
	}

	/**
	 * Stores the text held in currentCharacters, inherited from ElementParser, into the field
	 * named by the closing child; unknown names are ignored. Fields are written directly, so the
	 * null checks in setName, setComment and setSymbol do not run here.
	 */
	@Override
	public void doEndElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		if (localName == null) {
			String message = Logging.getMessage("nullValue.LNameIsNull");
			throw new IllegalArgumentException(message);
		}

		if (localName.equalsIgnoreCase("ele")) {
			// parseDouble accepts surrounding whitespace but throws NumberFormatException for
			// non-numeric text, which ends the parse of this point.
			this.elevation = Double.parseDouble(this.currentCharacters);
		}
		if (localName.equalsIgnoreCase("sym"))
			this.symbol = this.currentCharacters;
		if (localName.equalsIgnoreCase("name"))
			this.name = this.currentCharacters.trim();
		if (localName.equalsIgnoreCase("cmt")) {
			this.comment = this.currentCharacters.trim();
		}
		if (localName.equalsIgnoreCase("desc")) {
			description = this.currentCharacters.trim();
		}
	}

	/**
	 * Nothing is needed at child start tags, because every value is taken when its element ends.
	 */
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
	}

	public String getDescription() {
		return this.description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		// Both ends are inclusive: 90.0 is stored, while 90.0001 throws.
		if (latitude > 90.0 || latitude < -90.0) {
			String message = Logging.getMessage("generic.AngleOutOfRange",
					Double.valueOf(latitude));
			throw new IllegalArgumentException(message);
		} else {
			this.latitude = latitude;
		}
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		// Both ends are inclusive: -180.0 is stored, while -180.5 throws.
		if (longitude > 180.0 || longitude < -180.0) {
			String message = Logging.getMessage("generic.AngleOutOfRange",
					Double.valueOf(longitude));
			throw new IllegalArgumentException(message);
		} else {
			this.longitude = longitude;
		}
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	/**
	 * Builds a new Position on every call from the stored degrees and elevation, so later setter
	 * calls do not change a Position already returned.
	 */
	public Position getPosition() {
		return Position.fromDegrees(latitude, longitude, elevation);
	}

	public void setPosition(Position position) {
		if (position == null) {
			String message = Logging.getMessage("nullValue.PositionIsNull");
			throw new IllegalArgumentException(message);
		} else {
			// Angles are read back as degrees to match the stored fields; this path skips the
			// range checks of the single-value setters.
			latitude = position.getLatitude().getDegrees();
			longitude = position.getLongitude().getDegrees();
			elevation = position.elevation;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Rejects null so getName only returns null if no name was given at construction or parse
		// time.
		if (name == null) {
			String message = Logging.getMessage("nullValue.NameIsNull");
			throw new IllegalArgumentException(message);
		} else {
			this.name = name;
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		if (comment == null) {
			String message = Logging.getMessage("nullValue.CommentIsNull");
			throw new IllegalArgumentException(message);
		} else {
			this.comment = comment;
			return;
		}
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		if (symbol == null) {
			String message = Logging.getMessage("nullValue.NameIsNull");
			throw new IllegalArgumentException(message);
		} else {
			this.symbol = symbol;
		}
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * Ascending by crowdistance: 2.5 against 10.0 gives a negative result, so the 2.5 point sorts
	 * first; Double.compareTo places NaN after every other value.
	 */
	public int compareTo(GpxWayPoint other) {
		return new Double(this.crowdistance).compareTo(other.crowdistance);
	}

	public String toString() {
		// Example: latitude 45.5, longitude -122.25, elevation 30 and name Camp give "(
		// 45.500000°, -122.250000°,      30.00 m, Camp)", since %10.4g prints 30 with four
		// significant digits.
		return String.format("(%10.6f\u00b0, %11.6f\u00b0, %10.4g m, %s)",
				latitude, longitude, elevation, name, comment, description);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String icon;
	private Number earthquakeTime;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Number getEarthquakeMagnitude() {
		return earthquakeMagnitude;
	}

	public void setEarthquakeMagnitude(Number earthquakeMagnitude) {
		this.earthquakeMagnitude = earthquakeMagnitude;
	}

	public Number getEarthquakeTime() {
		return earthquakeTime;
	}

	public void setEarthquakeTime(Number earthquakeTime) {
		this.earthquakeTime = earthquakeTime;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public double getCrowdistance() {
		return crowdistance;
	}

	public void setCrowdistance(double crowdistance) {
		this.crowdistance = crowdistance;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isMeetsMagnitudeCriteria() {
		return meetsMagnitudeCriteria;
	}

	public void setMeetsMagnitudeCriteria(boolean meetsMagnitudeCriteria) {
		this.meetsMagnitudeCriteria = meetsMagnitudeCriteria;
	}

	private double earthquakeDepth;
	private String earthquakeAlert;

	public double getEarthquakeDepth() {
		return earthquakeDepth;
	}

	public void setEarthquakeDepth(double earthquakeDepth) {
		this.earthquakeDepth = earthquakeDepth;
	}

	public String getEarthquakeAlert() {
		return earthquakeAlert;
	}

	public void setEarthquakeAlert(String earthquakeAlert) {
		this.earthquakeAlert = earthquakeAlert;
	}

}
