/*
 * Maps a TourML Property element to its required name attribute and its text content.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A named value: {@code <tourml:Property tourml:name="keycode">12</tourml:Property>}
 */
@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class Property {

	@Attribute
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String name;

	/**
	 * Optional, so an element without text still parses, and callers must allow for a missing
	 * value.
	 */
	@Text(required = false)
	protected String property;

	public String getName() {
		return name;
	}

	public String getProperty() {
		return property;
	}
}
