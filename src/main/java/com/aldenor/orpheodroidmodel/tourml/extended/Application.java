/*
 * Maps the root Application element with Simple XML: optional id and lastModified attributes, an
 * optional ApplicationMetadata child, and the TourRef and Asset elements listed directly under the
 * root. Unlike the TourML classes, it declares no namespace, and strict = false lets unknown
 * content through.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Asset;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/********************************************
 *
 * The root of the application document: its metadata (home, menu, config, languages,
 * servers, translations), its tours and its assets.
 *
 */

@Root(name = "Application", strict = false)
public class Application {

    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private String lastModified;

    @Element(name = "ApplicationMetadata", required = false)
    private ApplicationMetadata applicationMetadata;

    /**
     * Inline lists have no wrapper element and hold no entries when the document has none.
     */
    @ElementList(entry = "TourRef", inline = true, required = false)
    private List<TourRef> tourRefList;

    @ElementList(entry = "Asset", inline = true, required = false)
    private List<Asset> assetList;

    public String getId() {
        return id;
    }

    public String getLastModified() {
        return lastModified;
    }

    public ApplicationMetadata getApplicationMetadata() {
        return applicationMetadata;
    }

    public List<TourRef> getTourRefList() {
        return tourRefList;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }
}
