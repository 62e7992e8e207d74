/*
 * Maps a TourML PropertySet element to the Property children listed directly under it, in document
 * order, and holds no entries when none are present.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class PropertySet {

	@ElementList(entry="Property", inline=true, required=false)
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	private List<Property> list;

	public List<Property> getList() {
		return list;
	}
}
