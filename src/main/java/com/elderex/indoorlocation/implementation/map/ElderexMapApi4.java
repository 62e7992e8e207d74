/*
 * Holds a parsed ElderexNavGraphApi4; when initialized, it sets navGraph to it first and then runs
 * the parent's setup.
 */
package com.elderex.indoorlocation.implementation.map;

import com.elderex.indoorlocation.implementation.navgraph.ElderexNavGraphApi4;

public class ElderexMapApi4 extends ElderexMap
{
    public ElderexNavGraphApi4 nav_graph;

    @Override
    final void initialize()
    {
        navGraph = nav_graph;
        super.initialize();
    }
}
