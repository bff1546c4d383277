/*
 * Declares a public class with no fields or methods of its own.
 */
package com.ixmetra.maps.format;

import gov.nasa.worldwind.tracks.Track;
import gov.nasa.worldwind.tracks.TrackPoint;
import gov.nasa.worldwind.tracks.TrackSegment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a GPX file: the trk elements as tracks of segments of points, and the wpt elements as
 * GpxWayPoints, each filled by its own SAX callbacks. Every readFile call adds to both lists.
 */
public class GpxReader {
	private final ArrayList<Track> tracks = new ArrayList<Track>();
	private final ArrayList<GpxWayPoint> waypoints = new ArrayList<GpxWayPoint>();

	public void readFile(String path) throws ParserConfigurationException,
			SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// GpxWayPoint matches local names, which a parser gives only when namespace aware.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new File(path), new Handler());
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public ArrayList<GpxWayPoint> getWaypoints() {
		return waypoints;
	}

	class Handler extends DefaultHandler {
		GpxTrack track;
		GpxTrackSegment segment;
		GpxWayPoint waypoint;

		@Override
		public void startElement(String uri, String lname, String qname,
				Attributes attributes) throws SAXException {
			// An open waypoint takes every nested start tag, so a trk inside a wpt is handed to
			// the waypoint and is not read as a track.
			if (waypoint != null) {
				waypoint.startElement(uri, lname, qname, attributes);
			} else if (lname.equals("wpt")) {
				waypoint = new GpxWayPoint(uri, lname, qname, attributes);
			} else if (lname.equals("trk")) {
				track = new GpxTrack();
				tracks.add(track);
			} else if (lname.equals("trkseg") && track != null) {
				segment = new GpxTrackSegment();
				track.segments.add(segment);
			} else if (lname.equals("trkpt") && segment != null) {
				// A missing lat or lon gives null, and parseDouble throws NullPointerException on
				// it. A non-numeric value throws NumberFormatException. Either one ends readFile.
				segment.points.add(new GpxTrackPoint(
						Double.parseDouble(attributes.getValue("lat")),
						Double.parseDouble(attributes.getValue("lon"))));
			}
		}

		@Override
		public void endElement(String uri, String lname, String qname)
				throws SAXException {
			if (waypoint != null) {
				// Only the end tag with the waypoint's element name closes it and adds it to the
				// list. Other end tags go to the waypoint, so its doEndElement sees each child's
				// text.
				if (lname.equals(waypoint.elementName)) {
					waypoints.add(waypoint);
					waypoint = null;
				} else {
					waypoint.endElement(uri, lname, qname);
				}
			} else if (lname.equals("trkseg")) {
				// Clearing segment means later trkpt elements are ignored until the next trkseg
				// opens.
				segment = null;
			} else if (lname.equals("trk")) {
				track = null;
			}
		}

		@Override
		public void characters(char[] data, int start, int length) {
			// Text outside a waypoint is dropped, because track points are read only from their
			// attributes.
			if (waypoint != null)
				waypoint.characters(data, start, length);
		}
	}

	static class GpxTrack implements Track {
		final ArrayList<TrackSegment> segments = new ArrayList<TrackSegment>();

		public List<TrackSegment> getSegments() {
			return segments;
		}
	}

	static class GpxTrackSegment implements TrackSegment {
		final ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();

		public List<TrackPoint> getPoints() {
			return points;
		}
	}

	static class GpxTrackPoint implements TrackPoint {
		final double latitude;
		final double longitude;

		GpxTrackPoint(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}
}
