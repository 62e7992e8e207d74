/*
 * Holds a tour's metadata section parsed by Simple XML: title, description, a root stop reference,
 * a property set, and inline lists of app resources and asset references, all optional. Unknown
 * elements are skipped because the root is not strict.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
public class TourMetadata {

	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;

	@Element(name="Title", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String title;

	/**
	 * Optional like the other elements, so rootStopRef is null when the metadata has no
	 * RootStopRef element.
	 */
	@Element(name="RootStopRef", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private RootStopRef rootStopRef;

	@Element(name="Description", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String description;

	/**
	 * The field is named appResource but holds the whole list, exposed through getAppResourceList
	 * and setAppResourceList; it stays null when no AppResource entries appear.
	 */
	@ElementList(entry="AppResource", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<AppResource> appResource;

	/**
	 * Unlike the other members, this list has no per-field namespace annotation; like the app
	 * resource list, it is null when no AssetRef entries appear.
	 */
	@ElementList(entry="AssetRef", inline=true, required=false)
	private List<AssetRef> assetRefList;


	public PropertySet getPropertySet() {
		return propertySet;
	}

	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public RootStopRef getRootStopRef() {
		return rootStopRef;
	}

	public void setRootStopRef(RootStopRef rootStopRef) {
		this.rootStopRef = rootStopRef;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<AppResource> getAppResourceList() {
		return appResource;
	}

	public void setAppResourceList(List<AppResource> appResourceList) {
		this.appResource = appResourceList;
	}

	public List<AssetRef> getAssetRefList() {
		return assetRefList;
	}

	public void setAssetRefList(List<AssetRef> assetRefList) {
		this.assetRefList = assetRefList;
	}
}
