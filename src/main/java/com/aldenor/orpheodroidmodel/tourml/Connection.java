/*
 * Maps a TourML connection element, read by the Simple XML framework, onto three string
 * attributes: source id, destination id and priority. All three attributes are required, while
 * strict = false lets unknown content be skipped.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class Connection {

	@Attribute
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String srcId;

	@Attribute
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String destId;

	/**
	 * Priority is kept as text, so any numeric ordering has to be parsed by the caller.
	 */
	@Attribute
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String priority;


	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

}
