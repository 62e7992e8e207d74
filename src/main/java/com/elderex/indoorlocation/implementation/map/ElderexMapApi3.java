/*
 * Holds a parsed ElderexNavGraphApi3, and initialize puts it in the inherited navGraph before the
 * parent's setup runs.
 */
package com.elderex.indoorlocation.implementation.map;

import com.elderex.indoorlocation.implementation.navgraph.ElderexNavGraphApi3;

public class ElderexMapApi3 extends ElderexMap
{
    public ElderexNavGraphApi3 nav_graph;

    @Override
    final void initialize()
    {
        navGraph = nav_graph;
        super.initialize();
    }
}
