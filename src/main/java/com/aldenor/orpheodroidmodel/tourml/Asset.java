/*
 * Maps a TourML asset element through Simple XML: its required id attribute, an optional type, any
 * Source children and an optional PropertySet.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unknown elements and attributes through instead of failing the read.
 */
@Root(strict = false)
@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
public class Asset {

	/**
	 * Required, so an asset without an id fails to deserialize.
	 */
	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String id;

	@Attribute(required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String type;

	/**
	 * Inline: the Source elements sit directly under the asset, with no wrapper element.
	 */
	@ElementList(entry="Source", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<Source> sourceList;

	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public List<Source> getSourceList() {
		return sourceList;
	}

	public PropertySet getPropertySet() {
		return propertySet;
	}
}
