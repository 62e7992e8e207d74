package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/********************************************
 *
 * This class represents an xml element used in the TourML structure.
 *
 */

public class Block {
    /**
     * Repeated AssetRef siblings collected without a wrapper element; the field stays null if none
     * appear.
     */
    @ElementList(entry = "AssetRef", inline = true, required = false)
    private List<AssetRef> assetRefList;

    @Element(name = "PropertySet", required = false)
    private PropertySet propertySet;

    /**
     * Returns null, not an empty list, when no AssetRef entries were read and no list was set.
     */
    public List<AssetRef> getAssetRefList() {
        return assetRefList;
    }

    public void setAssetRefList(List<AssetRef> assetRefList) {
        this.assetRefList = assetRefList;
    }


    /**
     * Null when the element carried no PropertySet child.
     */
    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }
}
