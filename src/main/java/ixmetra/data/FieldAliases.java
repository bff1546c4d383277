/*
 * Data holder with the same 28 String fields, accessor pairs and toString layout as Attributes,
 * field for field. Fields start null, since only the implicit no-argument constructor exists, and
 * each setter stores its argument unchanged with no validation. Nothing in the code links the two
 * classes: there is no shared base type, and no method copies or compares between them. A field
 * added to one must be added to the other by hand to keep them matching.
 */
package ixmetra.data;

public class FieldAliases
{
	/**
	 * Starts null; getComplexparentirwinid returns null until the setter runs.
	 */
	private String complexparentirwinid;

	private String objectid;

	private String incidentname;

	private String irwinmodifiedon;

	private String state;

	private String datecurrent;

	private String reportdatetime;

	private String firecause;

	private String pooownerunit;

	private String owneragency;

	/**
	 * Text, like every field here; nothing ties it to latitude or checks its range.
	 */
	private String longitude;

	private String pooresponsibleunit;

	/**
	 * Any string, including empty or null, is kept as given.
	 */
	private String acres;

	/**
	 * A String rather than a boolean, so its values are whatever text the caller stored.
	 */
	private String iscomplex;

	private String fireyear;

	/**
	 * Held as a plain string; nothing here checks its form.
	 */
	private String firediscoverydatetime;

	private String hotlink;

	private String status;

	private String localincidentidentifier;

	private String incidenttypecategory;

	private String complexname;

	/**
	 * Stored as text, so "50" and "50.0" are distinct values to equals.
	 */
	private String percentcontained;

	private String uniquefireidentifier;

	private String gacc;

	private String irwinid;

	private String perimexist;

	private String latitude;

	/**
	 * Listed last in both the declarations and toString.
	 */
	private String mapsymbol;

	public String getComplexparentirwinid ()
	{
		return complexparentirwinid;
	}

	public void setComplexparentirwinid (String complexparentirwinid)
	{
		this.complexparentirwinid = complexparentirwinid;
	}

	public String getIncidentname ()
	{
		return incidentname;
	}

	public void setIncidentname (String incidentname)
	{
		this.incidentname = incidentname;
	}

	public String getIrwinmodifiedon ()
	{
		return irwinmodifiedon;
	}

	public void setIrwinmodifiedon (String irwinmodifiedon)
	{
		this.irwinmodifiedon = irwinmodifiedon;
	}

	public String getState ()
	{
		return state;
	}

	public void setState (String state)
	{
		this.state = state;
	}

	public String getDatecurrent ()
	{
		return datecurrent;
	}

	public void setDatecurrent (String datecurrent)
	{
		this.datecurrent = datecurrent;
	}

	public String getReportdatetime ()
	{
		return reportdatetime;
	}

	public void setReportdatetime (String reportdatetime)
	{
		this.reportdatetime = reportdatetime;
	}

	public String getFirecause ()
	{
		return firecause;
	}

	public void setFirecause (String firecause)
	{
		this.firecause = firecause;
	}

	public String getPooownerunit ()
	{
		return pooownerunit;
	}

	public void setPooownerunit (String pooownerunit)
	{
		this.pooownerunit = pooownerunit;
	}

	public String getOwneragency ()
	{
		return owneragency;
	}

	public void setOwneragency (String owneragency)
	{
		this.owneragency = owneragency;
	}

	public String getLongitude ()
	{
		return longitude;
	}

	public void setLongitude (String longitude)
	{
		this.longitude = longitude;
	}

	public String getPooresponsibleunit ()
	{
		return pooresponsibleunit;
	}

	public void setPooresponsibleunit (String pooresponsibleunit)
	{
		this.pooresponsibleunit = pooresponsibleunit;
	}

	public String getAcres ()
	{
		return acres;
	}

	public void setAcres (String acres)
	{
		this.acres = acres;
	}

	public String getIscomplex ()
	{
		return iscomplex;
	}

	public void setIscomplex (String iscomplex)
	{
		this.iscomplex = iscomplex;
	}

	public String getFireyear ()
	{
		return fireyear;
	}

	public void setFireyear (String fireyear)
	{
		this.fireyear = fireyear;
	}

	public String getFirediscoverydatetime ()
	{
		return firediscoverydatetime;
	}

	public void setFirediscoverydatetime (String firediscoverydatetime)
	{
		this.firediscoverydatetime = firediscoverydatetime;
	}

	public String getHotlink ()
	{
		return hotlink;
	}

	public void setHotlink (String hotlink)
	{
		this.hotlink = hotlink;
	}

	public String getStatus ()
	{
		return status;
	}

	public void setStatus (String status)
	{
		this.status = status;
	}

	public String getLocalincidentidentifier ()
	{
		return localincidentidentifier;
	}

	public void setLocalincidentidentifier (String localincidentidentifier)
	{
		this.localincidentidentifier = localincidentidentifier;
	}

	public String getIncidenttypecategory ()
	{
		return incidenttypecategory;
	}

	public void setIncidenttypecategory (String incidenttypecategory)
	{
		this.incidenttypecategory = incidenttypecategory;
	}

	public String getComplexname ()
	{
		return complexname;
	}

	public void setComplexname (String complexname)
	{
		this.complexname = complexname;
	}

	public String getPercentcontained ()
	{
		return percentcontained;
	}

	public void setPercentcontained (String percentcontained)
	{
		this.percentcontained = percentcontained;
	}

	public String getUniquefireidentifier ()
	{
		return uniquefireidentifier;
	}

	public void setUniquefireidentifier (String uniquefireidentifier)
	{
		this.uniquefireidentifier = uniquefireidentifier;
	}

	public String getGacc ()
	{
		return gacc;
	}

	public void setGacc (String gacc)
	{
		this.gacc = gacc;
	}

	public String getIrwinid ()
	{
		return irwinid;
	}

	public void setIrwinid (String irwinid)
	{
		this.irwinid = irwinid;
	}

	public String getPerimexist ()
	{
		return perimexist;
	}

	public void setPerimexist (String perimexist)
	{
		this.perimexist = perimexist;
	}

	public String getLatitude ()
	{
		return latitude;
	}

	/**
	 * Does no parsing; "abc" is accepted the same as a number.
	 */
	public void setLatitude (String latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * Returns text, so if ids are compared as Strings, "10" sorts before "9".
	 */
	public String getObjectid ()
	{
		return objectid;
	}

	public void setObjectid (String objectid)
	{
		this.objectid = objectid;
	}

	/**
	 * Sits after objectid's accessors, out of declaration order, but behaves like the rest.
	 */
	public String getMapsymbol() {
		return mapsymbol;
	}

	public void setMapsymbol(String mapsymbol) {
		this.mapsymbol = mapsymbol;
	}

	/**
	 * The output format matches Attributes.toString exactly, including the fixed "ClassPojo"
	 * prefix, so a logged line does not show which of the two classes produced it. With every
	 * field unset it prints each name followed by "= null", ending "objectid = null, mapsymbol =
	 * null]".
	 */
	@Override
	public String toString()
	{
		return "ClassPojo [complexparentirwinid = "+complexparentirwinid+", incidentname = "+incidentname+", irwinmodifiedon = "+irwinmodifiedon+", state = "+state+", datecurrent = "+datecurrent+", reportdatetime = "+reportdatetime+", firecause = "+firecause+", pooownerunit = "+pooownerunit+", owneragency = "+owneragency+", longitude = "+longitude+", pooresponsibleunit = "+pooresponsibleunit+", acres = "+acres+", iscomplex = "+iscomplex+", fireyear = "+fireyear+", firediscoverydatetime = "+firediscoverydatetime+", hotlink = "+hotlink+", status = "+status+", localincidentidentifier = "+localincidentidentifier+", incidenttypecategory = "+incidenttypecategory+", complexname = "+complexname+", percentcontained = "+percentcontained+", uniquefireidentifier = "+uniquefireidentifier+", gacc = "+gacc+", irwinid = "+irwinid+", perimexist = "+perimexist+", latitude = "+latitude+", objectid = "+objectid+", mapsymbol = "+mapsymbol+"]";
	}
}
