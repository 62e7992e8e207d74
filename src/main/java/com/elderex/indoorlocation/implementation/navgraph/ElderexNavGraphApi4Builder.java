/*
 * Turns the compact rows of an ElderexNavGraphApi4 into Vertice objects named by position and into
 * undirected edges, then sets graphFullyReady. The raw lists are left in place.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.elderex.indoorlocation.obfuscated.GeoMath;

import java.util.HashMap;

final class ElderexNavGraphApi4Builder implements Runnable {
    private ElderexNavGraphApi4 graph;

    ElderexNavGraphApi4Builder(ElderexNavGraphApi4 graph) {
        this.graph = graph;
    }

    @Override
    public final void run() {
        this.graph.verticesMap = new HashMap<>();
        int i = 0;
        for (Double[] v : this.graph.verticesCoords) {
            // Names are row positions as text, so the third row becomes vertex "2" with x = v[0]
            // and y = v[1].
            String verticeName = String.valueOf(i);
            this.graph.verticesMap.put(verticeName, new Vertice(verticeName, v[0], v[1]));
            i++;
        }
        for (Integer[] edge : this.graph.edgesVerticesIndexes) {
            String a = String.valueOf(edge[0]);
            String b = String.valueOf(edge[1]);
            Vertice va = this.graph.getVerticeByName(a);
            Vertice vb = this.graph.getVerticeByName(b);
            double dist = GeoMath.distance(va.location(), vb.location());
            // Each row adds an Edge in both directions with the same GeoMath.distance weight; row
            // [0, 2] links "0" to "2" and "2" to "0".
            va.addEdge(new Edge(vb, Double.valueOf(dist)));
            vb.addEdge(new Edge(va, Double.valueOf(dist)));
        }
        this.graph.graphFullyReady = true;
    }
}
