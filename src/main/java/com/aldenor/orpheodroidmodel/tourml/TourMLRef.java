package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A tour entry of a TourSet; nothing reads its content yet.
 */
@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class TourMLRef {
}
