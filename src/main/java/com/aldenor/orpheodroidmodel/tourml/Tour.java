/*
 * Maps a TourML Tour element with Simple XML: its id and optional attributes, its metadata, and
 * the inline lists of stops, assets and connections. Once an instance is filled, Simple XML calls
 * the @Commit method. That method orders the connections by numeric priority, so every later
 * reader of getConnectionList sees them sorted.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Tour", strict = false)
@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
public class Tour {

	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String id;

	@Attribute(required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String lastModified;

	/**
	 * Read from the xml-prefixed lang attribute rather than a tourml one.
	 */
	@Attribute(required=false)
	@Namespace(prefix = "xml", reference = "")
	protected String lang;

	/**
	 * Read without any namespace, unlike the tourml attributes.
	 */
	@Attribute(required=false)
	protected String ga_title;

	@Element(name="TourMetadata", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private TourMetadata tourMetaData;

	@ElementList(entry="Stop", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<Stop> stopList;

	@ElementList(entry="Asset", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<Asset> assetList;

	@ElementList(entry="Connection", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<Connection> connectionList;

	public String getId() {
		return id;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLang() {
		return lang;
	}

	public String getGATitle() {
		return ga_title;
	}

	public TourMetadata getTourMetaData() {
		return tourMetaData;
	}

	public List<Stop> getStopList() {
		return stopList;
	}

	public List<Asset> getAssetList() {
		return assetList;
	}

	public List<Connection> getConnectionList() {
		return connectionList;
	}

	/** Puts the connections in their priority order, which orders the stops that follow a stop. */
	@Commit
	private void sortConnections() {
		// A tour without connections skips the sort.
		if (connectionList != null) {
			// Priorities compare as numbers, so "2", "10", "1" sort to 1, 2, 10 rather than in
			// text order. The sort is stable, so equal priorities keep document order. A priority
			// that is not an integer throws NumberFormatException and the read fails.
			Collections.sort(connectionList, Comparator.comparingInt(connection -> Integer.parseInt(connection.getPriority())));
		}
	}
}
