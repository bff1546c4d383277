package com.ixmetra.maps.data;

import java.util.StringTokenizer;

/**
 * Holds one position as decimal degrees and as a degrees/minutes/seconds split. srcFormat decides
 * which of the two getLat and getLng read.
 */
public class Coordinate implements Cloneable {
	// 3 = decimal degrees held in lat/lng, otherwise derived from degrees, minutes, seconds
	int srcFormat = 3;
	/**
	 * -400 lies outside both valid ranges (±90 latitude, ±180 longitude).
	 */
	double lat = -400.0;
	double lng = -400.0;
	int latDeg;
	public String latDegDecString = "00000";
	int latMin;
	String latMinDecString;
	int latSec;
	int lngDeg;
	public String lngDegDecString = "00000";
	int lngMin;
	String lngMinDecString;
	int lngSec;

	public void setFormat(int format) {
		srcFormat = format;
	}

	public int getFormat() {
		return srcFormat;
	}

	public int getLatDeg() {

		return latDeg;
	}

	public void setLatDeg(int latDeg) {

		this.latDeg = latDeg;
	}

	public int getLatMin() {

		return latMin;
	}

	public void setLatMin(int latMin) {

		this.latMin = latMin;
	}

	public int getLatSec() {

		return latSec;
	}

	public void setLatSec(int latSec) {

		this.latSec = latSec;
	}

	public int getLngDeg() {

		return lngDeg;
	}

	public void setLngDeg(int lngDeg) {

		this.lngDeg = lngDeg;
	}

	public int getLngMin() {

		return lngMin;
	}

	public void setLngMin(int lngMin) {

		this.lngMin = lngMin;
	}

	public int getLngSec() {

		return lngSec;
	}

	public void setLngSec(int lngSec) {

		this.lngSec = lngSec;
	}

	public double getLat() {

		// With any format other than 3, the value is rebuilt from the parts and the sign comes
		// from the degrees, or from lat when a value between 0 and -1 leaves the degrees 0. For
		// example, 45° 30' 36" gives 45 + (30 + 36/60)/60 = 45.51.
		if (srcFormat == 3) {
			return lat;
		} else {
			if (latDeg < 0 || (latDeg == 0 && lat < 0 && lat > -1)) {
				return (double) latDeg - ((latMin + (latSec / 60.0)) / 60.0);
			} else {
				return (double) latDeg + ((latMin + (latSec / 60.0)) / 60.0);
			}
		}
	}

	/**
	 * Sets the decimal value and refreshes the split parts. The part setters like setLatDeg never
	 * update lat.
	 */
	public void setLat(double lat) {
		this.lat = lat;
		setDegreesLat(lat);
	}

	public void setLng(double lng) {
		this.lng = lng;
		setDegreesLng(lng);
	}

	public double getLng() {

		if (srcFormat == 3) {
			return lng;
		} else {
			if (lngDeg < 0 || (lngDeg == 0 && lng < 0 && lng > -1)) {
				return (double) lngDeg - ((lngMin + (lngSec / 60.0)) / 60.0);
			} else {
				return (double) lngDeg + ((lngMin + (lngSec / 60.0)) / 60.0);
			}
		}
	}

	/**
	 * Unlike setDegreesLng, this also overwrites lng, and lngDeg keeps its sign from getMantissa.
	 */
	public void setDegreesLngOld(double dd) {
		lng = dd;
		lngDeg = getMantissa(dd);
		String ddStr = String.valueOf(dd);
		int pos = ddStr.indexOf(".");
		lngDegDecString = ddStr.substring((pos+1));
		
		double remainder = 0.0;
		remainder = Math.abs(dd-lngDeg)*60.0;
		lngMin   = Math.abs(getMantissa(remainder));
		
		int remDec = Math.abs(getMantissa(((Math.abs(dd-lngDeg)*60.0)-lngMin)*1000.0)); // multiplied 60 minutes by 1000 to get 3 dec places
		// keep at most three digits
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		double secRem = (Math.abs(dd-lngDeg)*60.0)-lngMin;
		lngSec = Math.abs(getMantissa(secRem*60.0));
		lngMinDecString = String.valueOf(remDec);
	}
	
	/**
	 * Splits degDec into parts without touching lat. For example, 10.255 gives latDeg 10, latMin
	 * 15 (0.255*60 = 15.3), latSec 18 (0.3*60), latDegDecString "255" and latMinDecString "300".
	 */
	public void setDegreesLat(double degDec) {
		String ddFull = String.valueOf(degDec);
		int pos =ddFull.indexOf(".");
		// Double.toString writes magnitudes below 1e-3 in E notation, so the tail then carries the
		// exponent.
		latDegDecString = ddFull.substring((pos+1));
		double latDegAbs = Math.abs(degDec);
		latDeg = (int)latDegAbs; // mantisa
		double remainder = 0.0;
		remainder = (latDegAbs-latDeg)*60.0; // multiply decimal by 60 to get minutes and seconds
		latMin = (int)remainder; // strip of mins and use remainder to derive seconds
		double secRem = (remainder-latMin); // decimal remainder*60 gives secs
		latSec = (int)(secRem*60.0);
		// The sign is restored only after the split, so minutes and seconds always come from the
		// absolute value and stay non-negative.
		if(degDec<0){
			latDeg = -latDeg;
		}
		
		int remDec = Math.abs(getMantissa(((Math.abs(degDec-latDeg)*60.0)-latMin)*1000.0)); // multiplied 60 minutes by 1000 to get 3 dec places
		// keep at most three digits
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		latMinDecString = String.valueOf(remDec);
	}
	public void setDegreesLng(double degDec) {
		String ddFull = String.valueOf(degDec);
		int pos =ddFull.indexOf(".");
		lngDegDecString = ddFull.substring((pos+1));
		double lngDegAbs = Math.abs(degDec);
		lngDeg = (int)lngDegAbs; // mantisa
		double remainder = 0.0;
		remainder = (lngDegAbs-lngDeg)*60.0; // multiply decimal by 60 to get minutes and seconds
		lngMin = (int)remainder; // strip of mins and use remainder to derive seconds
		double secRem = (remainder-lngMin); // decimal remainder*60 gives secs
		lngSec = (int)(secRem*60.0);
		if(degDec<0){lngDeg = -lngDeg;}
		int remDec = Math.abs(getMantissa(((Math.abs(degDec-lngDeg)*60.0)-lngMin)*1000.0)); // multiplied 60 minutes by 1000 to get 3 dec places
		// keep at most three digits
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		lngMinDecString = String.valueOf(remDec);
	}

	/**
	 * Also overwrites lat, and writes its intermediate values to standard output.
	 */
	public void setDegreesLatOld(double dd) {
		lat = dd;
		latDeg = getMantissa(dd);
		String ddStr = String.valueOf(dd);
		int pos = ddStr.indexOf(".");
		latDegDecString = ddStr.substring((pos+1));

		double remainder = 0.0;
		remainder = Math.abs(dd-latDeg)*60.0;
		latMin   = Math.abs(getMantissa(remainder));
		
		int remDec = Math.abs(getMantissa(((Math.abs(dd-latDeg)*60.0)-latMin)*1000.0)); // multiplied 60 minutes by 1000 to get 3 dec places
		// keep at most three digits
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		if(remDec>999){
			remDec = remDec / 10; // truncate
		}
		

		double secRem = 0.0;
		if(dd<0){
			secRem = (((latDeg-dd)*60.0)-latMin)*60.0;
		}else{
			secRem = (((dd-latDeg)*60.0)-latMin)*60.0;
		}
		System.out.println("Coordinate.setDegreesLat dd/latDeg/latMin:"+dd+"/"+latDeg+"/"+latMin);
		latSec = Math.abs(getMantissa(secRem));
		System.out.println("Coordinate.setDegreesLat latSec/secRem:"+latSec+"/"+secRem);
		
		latMinDecString = String.valueOf(remDec);
	}

	/**
	 * Reads the integer part as text, truncating toward zero: -3.7 gives -3 and NaN gives 0.
	 * Values of 1e7 or more print in E notation, so only the digit before '.' is read (1.0E7 gives
	 * 1).
	 */
	int getMantissa(double remainder) {

		int mantissa = 0;
		StringTokenizer st = new StringTokenizer(Double.toString(remainder), ".");
		int count = 0;

		while (st.hasMoreElements()) {
			if (count == 0) {
				String str = (String) st.nextElement();
				if (!str.equals("NaN")) {
					mantissa = Integer.parseInt(str);
				}else{
					System.out.println("Coordinate.setDegreesLat() NaN encountered str/val:" + str+"/"+remainder);
				}
			} else {
				st.nextElement();

			}
			count++;
		}
		return mantissa;
		
	}

	int getRemainder(double dd) {
		return 0;

	}

	public String getLatDegDec() {
		return latDegDecString;
	}

	public void setLatDegDec(String latDegDecString) {
		this.latDegDecString = latDegDecString;
	}

	public String getLatMinDec() {
		return latMinDecString;
	}

	public void setLatMinDec(String latMinDecString) {
		this.latMinDecString = latMinDecString;
	}

	public String getLngDegDec() {
		return lngDegDecString;
	}

	public void setLngDegDec(String lngDegDecString) {
		this.lngDegDecString = lngDegDecString;
	}

	public String getLngMinDec() {
		return lngMinDecString;
	}

	public void setLngMinDec(String lngMinDecString) {
		this.lngMinDecString = lngMinDecString;
	}

	/**
	 * Field copy only. All fields are primitives or immutable Strings, so the clone shares nothing
	 * that can change.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
