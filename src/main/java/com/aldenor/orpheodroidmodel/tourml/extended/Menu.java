/*
 * Maps a menu element to the Block children listed directly under it, without a wrapper.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Menu {

    @ElementList(entry = "Block", inline = true, required = false)
    private List<Block> blocks;

    public List<Block> getBlocks() {
        return blocks;
    }
}
