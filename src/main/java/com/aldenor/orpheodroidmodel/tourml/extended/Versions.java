/*
 * Maps a versions element holding repeated Version entries and an optional CurrentVersionID. The
 * list starts empty. Each of the four constructors sets some subset of the two fields.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Versions {
    /**
     * Starts as an empty list, so getVersion is non-null unless a constructor or setter passes
     * null.
     */
    @ElementList(entry = "Version", inline = true, required = false)
    protected List<Version> versions=new ArrayList<Version>();

    @Element(name = "CurrentVersionID", required = false)
    protected String currentVersionID;

    public Versions(){
    }

    public Versions(String currentVersionID) {
        this.currentVersionID=currentVersionID;
    }

    /**
     * Keeps the given list itself by assignment, so later changes to it show through getVersion.
     */
    public Versions(List<Version> version) {
        this.versions=version;
    }

    public Versions(String currentVersionID,List<Version> version) {
        this.currentVersionID=currentVersionID;
        this.versions=version;
    }

    public List<Version> getVersion() {
        return versions;
    }

    public void setVersion(List<Version> version) {
        this.versions = version;
    }

    /**
     * Null unless the XML held a CurrentVersionID or a constructor or setter supplied one.
     */
    public String getCurrentVersionID() {
        return currentVersionID;
    }

    public void setCurrentVersionID(String currentVersionID) {
        this.currentVersionID = currentVersionID;
    }
}
