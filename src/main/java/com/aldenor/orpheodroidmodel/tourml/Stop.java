/*
 * Models one TourML stop. The id and view attributes are required, while a ga_title attribute,
 * title, description, inline asset references and a property set are optional. Identity rests on
 * the id alone, so stops compare equal and hash alike whenever their ids match.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;

@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
public class Stop {

	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String id;

	/**
	 * This attribute has no namespace annotation and is read under the plain name ga_title;
	 * getGATitle and setGATitle expose it.
	 */
	@Attribute(required=false)
	protected String ga_title;

	@Attribute
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	protected String view;

	@Element(name="Title", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String title;

	@Element(name="Description", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private String description;

	/**
	 * Inline means AssetRef elements sit directly inside the stop without a wrapper element; the
	 * list stays null, not empty, when none appear.
	 */
	@ElementList(entry="AssetRef", inline=true, required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private List<AssetRef> assetRefList;

	@Element(name="PropertySet", required=false)
	@Namespace(prefix = "tourml", reference = "http://tapintomuseums.org/TourML")
	private PropertySet propertySet;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<AssetRef> getAssetRefList() {
		return assetRefList;
	}

	public void setAssetRefList(List<AssetRef> assetRefList) {
		this.assetRefList = assetRefList;
	}

	public PropertySet getPropertySet() {
		return propertySet;
	}

	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	public String getGATitle() {
		return ga_title;
	}

	public void setGATitle(String GATitle) {
		this.ga_title = GATitle;
	}

	/**
	 * Only id is compared, so two stops with different titles but the same id are equal, and two
	 * stops with null ids are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Stop stop = (Stop) o;
		return Objects.equals(id, stop.id);
	}

	/**
	 * Hashes the id alone, consistent with equals, so stops behave correctly as keys in hash sets
	 * and maps.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
