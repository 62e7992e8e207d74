/*
 * Maps one tour reference with Simple XML. Description, Title, Id, Path and Image are optional
 * child elements. lastModified, lang, preloaded and ga_title are attributes on the element itself.
 * An optional PropertySet and inline AssetRef entries complete it. Every value is kept as read,
 * with no parsing or checks, and each field has a plain getter and setter.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/************************************************************************************
 *
 * This class represents an xml element used in the TourML structure.
 *
 */

@SuppressWarnings("ALL")
public class TourRef {

    @Element(name = "Description", required = false)
    private String Description;

    @Element(name = "Title", required = false)
    private String Title;

    @Element(name = "Id", required = false)
    private String Id;

    @Element(name = "Path", required = false)
    private String Path;

    @Element(name = "Image", required = false)
    private String Image;

    /**
     * lastModified is kept as the raw attribute string, with no date parsing.
     */
    @Attribute(required = false)
    private String lastModified;

    @Attribute(required = false)
    private String lang;


    @Element(name = "PropertySet", required = false)
    private PropertySet propertySet;

    @ElementList(entry = "AssetRef", inline = true, required = false)
    private List<AssetRef> assetRefList;

    /**
     * A primitive boolean, so it reads as false when the attribute is absent.
     */
    @Attribute(required = false)
    private boolean preloaded;

    /**
     * No name is given, so the XML attribute name comes from the field name, ga_title.
     */
    @Attribute(required = false)
    protected String ga_title;

    public String getDescription ()
    {
        return Description;
    }

    public void setDescription (String Description)
    {
        this.Description = Description;
    }

    public String getLastModified ()
    {
        return lastModified;
    }

    public void setLastModified (String lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getLang ()
    {
        return lang;
    }

    public void setLang (String lang)
    {
        this.lang = lang;
    }

    public String getImage ()
    {
        return Image;
    }

    public void setImage (String Image)
    {
        this.Image = Image;
    }

    public String getTitle ()
    {
        return Title;
    }

    public void setTitle (String Title)
    {
        this.Title = Title;
    }

    public String getPath ()
    {
        return Path;
    }

    public void setPath (String Path)
    {
        this.Path = Path;
    }

    public String getId() {
        return Id;
    }

    /**
     * The parameter is lowercase while the field is Id, so the assignment needs no this prefix.
     */
    public void setId(String id) {
        Id = id;
    }

    /**
     * Returns null when no AssetRef entries were read and no list was set.
     */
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

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    /**
     * Exposes the ga_title attribute; null when the attribute was absent.
     */
    public String getGATitle() { return  ga_title; }

    public void setGATitle(String title){
        ga_title = title;
    }

    /**
     * Prints only Description, lastModified, lang, Image, Title and Path; Id, preloaded, ga_title,
     * the PropertySet and the asset list are left out.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [Description = "+Description+", lastModified = "+lastModified+", lang = "+lang+", Image = "+Image+", Title = "+Title+", Path = "+Path+"]";
    }
}
