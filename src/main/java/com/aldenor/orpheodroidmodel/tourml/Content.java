/*
 * Holds one TourML content block that Simple XML fills in: an optional property set, data text,
 * and the xml:lang and part attributes. Every element and attribute here is optional, so any of
 * them may be null.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class Content {



	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;

	@Element(name="Data", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String data;

	@Attribute(required=false)
	@Namespace(prefix = "xml", reference = "")
	protected String lang;

	@Attribute(required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String part;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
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



	/**
	 * When the data ends with a newline, every newline is removed, not only the last, and the
	 * field itself is overwritten. For example, "a\nb\n" becomes "ab", while "a\nb" is returned
	 * unchanged.
	 */
	public String getData() {
		if (data != null && data.endsWith("\n")) {
			data = data.replace("\n", "");
		}

		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
