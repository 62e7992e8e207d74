package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A reference from the tour metadata to an asset that the app uses (id and usage, as an AssetRef).
 */
@Root(strict = false)
@Namespace(reference = "http://tapintomuseums.org/TourML", prefix = "tourml")
public class AppResource extends AssetRef {
}
