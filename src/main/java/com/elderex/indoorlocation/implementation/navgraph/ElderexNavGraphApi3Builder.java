/*
 * Indexes the vertices of a parsed ElderexNavGraphApi3 by name. It sets each edge's weight to the
 * GeoMath.distance between its endpoints and attaches the edge to its from-vertex only, giving
 * directed edges. It then clears and nulls both raw lists and sets graphFullyReady only after all
 * of that.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.elderex.indoorlocation.obfuscated.GeoMath;

import java.util.HashMap;

final class ElderexNavGraphApi3Builder implements Runnable {
    private ElderexNavGraphApi3 graph;

    ElderexNavGraphApi3Builder(ElderexNavGraphApi3 graph) {
        this.graph = graph;
    }

    @Override
    public final void run() {
        this.graph.verticesMap = new HashMap<>();
        for (Vertice v : this.graph.vertices) {
            this.graph.verticesMap.put(v.name, v);
        }
        for (Edge e : this.graph.edges) {
            Vertice a = this.graph.getVerticeByName(e.from);
            Vertice b = this.graph.getVerticeByName(e.to);
            e.weight = GeoMath.distance(a.location(), b.location());
            e.targetVertice = this.graph.getVerticeByName(e.to);
            a.addEdge(e);
        }
        this.graph.vertices.clear();
        this.graph.vertices = null;
        this.graph.edges.clear();
        this.graph.edges = null;
        this.graph.graphFullyReady = true;
    }
}
