/*
 * A graph in compact form, with vertex coordinate rows and edge rows of vertex indexes, linked
 * later by ElderexNavGraphApi4Builder.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.elderex.indoorlocation.obfuscated.DeviceUtils;

import java.util.List;

public class ElderexNavGraphApi4 extends DeviceUtils
{
    public List<Integer[]> edgesVerticesIndexes;

    public List<Double[]> verticesCoords;
}
