/*
 * Describes one file of an asset as parsed from TourML by Simple XML. Its uri, format and
 * lastModified are required attributes, while part, language, file size and a property set are
 * optional. The file size is read from a separate extension namespace rather than the TourML one.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class Source {

	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;


	/**
	 * Being a primitive int, filesize stays 0 when the attribute is absent, so a stated size of 0
	 * and a missing size look the same.
	 */
	@Attribute(required=false)
	@Namespace(prefix = "aldenor", reference = "http://cms.aldenor.com/AldeNorTourMLExtensions")
	protected int filesize;

	/**
	 * This attribute uses the prefix "part" but is bound to the TourML namespace URI, the same URI
	 * that other attributes bind to "tourml".
	 */
	@Attribute(required=false)
	@Namespace(prefix = "part", reference = "http://tapintomuseums.org/TourML")
	protected String part;

	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String format;

	/**
	 * The last-modified value is kept as the raw attribute text; no date parsing happens here.
	 */
	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String lastModified;

	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String uri;

	@Attribute(required=false)
	@Namespace(prefix = "xml", reference = "")
	protected String lang;
	
	public Source() {
		super();
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public PropertySet getPropertySet() {
		return propertySet;
	}

	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
}
