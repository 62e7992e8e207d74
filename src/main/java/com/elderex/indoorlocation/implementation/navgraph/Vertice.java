/*
 * A graph vertex holding a name, a location point and its outgoing edges keyed by target vertex
 * name. It orders by a private distance that starts at positive infinity, and equality compares
 * name and point.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.elderex.indoorlocation.ElderexPoint;

import java.util.HashMap;
import java.util.Map;

public class Vertice implements Comparable<Vertice>
{
    public String name;

    public double x;

    public double y;

    private double distance = Double.POSITIVE_INFINITY;

    ElderexPoint point;
    HashMap edgeMap;

    public Vertice()
    {

    }

    /**
     * Sets up the point and an empty edge map directly, the same state the Vertice JSON mapper
     * builds after parsing.
     */
    public Vertice(String name, Double x, Double y)
    {
        this.name = name;

        point = new ElderexPoint(x, y);

        edgeMap = new HashMap<String, Edge>();
    }

    @Override
    public int compareTo(Vertice another)
    {
        return Double.compare(distance, another.distance);
    }

    public ElderexPoint location()
    {
        return point;
    }

    public Map<String, Edge> getEdgesMap()
    {
        return edgeMap;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;

        if(getClass() != obj.getClass())
            return false;

        Vertice v = (Vertice) obj;

        if(!name.equals(v.name))
            return false;
        if(!point.equals(v.point))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public void addEdge(Edge e)
    {
        // Keys by the target's name, so a second edge to the same vertex replaces the first;
        // targetVertice must be set.
        edgeMap.put(e.targetVertice.name, e);
    }
}
