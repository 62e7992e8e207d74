/*
 * Maps an element whose only value read is an optional id attribute.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Attribute;

public class FileInfos {

    @Attribute(required = false)
    private String id;

    public String getId() {
        return id;
    }
}
