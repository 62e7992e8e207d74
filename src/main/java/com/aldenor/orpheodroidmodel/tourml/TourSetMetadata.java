/*
 * Metadata of a tour set, parsed by Simple XML: an optional property set, title and language, with
 * unknown elements ignored.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
public class TourSetMetadata {

	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;

	@Element(name="Title", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String title;

	@Element(name="Language", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String language;


	public PropertySet getPropertySet() {
		return propertySet;
	}

	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	/**
	 * Title and language have no setters and are filled only by deserialisation; each is null when
	 * its element is missing.
	 */
	public String getTitle() {
		return title;
	}

	public String getLanguage() {
		return language;
	}
}
