package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class AppResource {

	@Attribute
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String id;

	@Attribute(required = false)
	@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
	protected String usage;

	public String getId() {
		return id;
	}

	public String getUsage() {
		return usage;
	}
}
