package com.ixmetra.maps.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One XML element read through SAX. The reader hands it the events of its children, from the
 * element's start tag to its end tag. When doEndElement runs for a child, currentCharacters holds
 * that child's text.
 */
public class ElementParser {
	protected final String elementName;
	protected String currentCharacters;

	public ElementParser(String elementName) {
		this.elementName = elementName;
	}

	public void startElement(String uri, String lname, String qname,
			Attributes attributes) throws SAXException {
		this.currentCharacters = "";
		this.doStartElement(uri, lname, qname, attributes);
	}

	public void endElement(String uri, String lname, String qname)
			throws SAXException {
		this.doEndElement(uri, lname, qname);
	}

	public void characters(char[] data, int start, int length) {
		this.currentCharacters += new String(data, start, length);
	}

	public void doStartElement(String uri, String lname, String qname,
			Attributes attributes) throws SAXException {
	}

	public void doEndElement(String uri, String lname, String qname)
			throws SAXException {
	}
}
