/*
 * A graph held as raw lists of Edge and Vertice objects, later indexed by
 * ElderexNavGraphApi3Builder.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.elderex.indoorlocation.obfuscated.DeviceUtils;

import java.util.List;

public class ElderexNavGraphApi3 extends DeviceUtils
{
    public List<Edge> edges;

    public List<Vertice> vertices;
}
