/*
 * Top-level TourML tour set that Simple XML fills in: an inline list of tour references, optional
 * set metadata and the xsi:schemaLocation attribute. DataSharedPrefPersistence also stores it as
 * JSON through Gson, which uses the field names as keys, so renaming a field leaves previously
 * saved JSON unmapped.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
@Root(strict = false)
public class TourSet {

	@ElementList(entry="TourMLRef", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<TourMLRef> list;

	@Attribute(required = false)
	@Namespace(prefix = "xsi",reference="http://www.w3.org/2001/XMLSchema-instance")
	protected String schemaLocation;

	@Element(name="TourSetMetadata", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private TourSetMetadata tourSetMetaData;


	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	/**
	 * Returns null when the document has no TourMLRef entries; with no setter, the list is set
	 * only by deserialisation.
	 */
	public List<TourMLRef> getListTour() {
		return list;
	}

	public TourSetMetadata getTourSetMetadata() {
		return tourSetMetaData;
	}

}
