package com.elderex.indoorlocation.implementation.navgraph;

/**
 * Navigation graph edge: its end vertice names (from JSON), weight and target vertice.
 */
public class Edge {
    public String from;
    public String to;
    public double weight;
    public Vertice targetVertice;

    public Edge() {
    }

    public Edge(Vertice targetVertice, Double weight) {
        this.targetVertice = targetVertice;
        this.weight = weight;
    }
}
