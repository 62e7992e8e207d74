/*
 * Base class for navigation graphs. Once verticesMap is filled and graphFullyReady is set, lookups
 * snap points to the nearest vertex and path runs an A* search between snapped vertices. Until
 * then, snapping returns the input point and path returns null. Both the heuristic and the
 * snapping use GeoMath.distance between vertex locations, while edge costs come from Edge.weight.
 * getDeviceName is a separate static helper.
 */
package com.elderex.indoorlocation.obfuscated;

import android.os.Build;

import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.implementation.navgraph.Edge;
import com.elderex.indoorlocation.implementation.navgraph.Vertice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Base of the navigation graphs (closest vertice, A* path), plus the device name.
 */
public abstract class DeviceUtils {
    public HashMap<String, Vertice> verticesMap;
    /**
     * Declared volatile so that a write from one thread is seen by every thread that reads it.
     * Every graph lookup checks this flag first.
     */
    public volatile boolean graphFullyReady;

    public Vertice getVerticeByName(String name) {
        return verticesMap.get(name);
    }

    public boolean isGraphFullyReady() {
        return graphFullyReady;
    }

    public ElderexPoint getClosestVerticePosition(ElderexPoint point) {
        Vertice closest = closestVertice(point);
        // Falls back to the input point when the graph is not ready or has no vertices.
        return closest != null ? closest.location() : point;
    }

    public List<ElderexPoint> path(ElderexPoint from, ElderexPoint to) {
        // Both ends are snapped to vertices, so the returned path starts and ends at vertices, not
        // at from and to.
        Vertice start = closestVertice(from);
        Vertice goal = closestVertice(to);
        if (start == null || goal == null) {
            return null;
        }
        // The queue is ordered by cost plus the straight-line distance to the goal, the A*
        // f-score.
        PriorityQueue<PathNode> open = new PriorityQueue<>(16,
                (a, b) -> Double.compare(a.cost + a.heuristic, b.cost + b.heuristic));
        HashMap<String, PathNode> nodes = new HashMap<>();
        HashSet<String> closed = new HashSet<>();
        PathNode first = new PathNode(start, 0, GeoMath.distance(start.location(), goal.location()));
        nodes.put(start.name, first);
        open.add(first);
        while (!open.isEmpty()) {
            PathNode node = open.poll();
            // A vertex can be queued several times when a cheaper route is found later. Only its
            // first pop, the cheapest one, is expanded, and later pops are discarded here.
            if (!closed.add(node.vertice.name)) {
                continue;
            }
            if (node.vertice == goal) {
                List<ElderexPoint> path = new ArrayList<>();
                // Follows the previous links back to the start and then reverses them. When start
                // and goal are the same vertex, the path is a single point.
                for (PathNode n = node; n != null; n = n.previous) {
                    path.add(n.vertice.location());
                }
                Collections.reverse(path);
                return path;
            }
            for (Edge edge : node.vertice.getEdgesMap().values()) {
                Vertice next = edge.targetVertice;
                if (closed.contains(next.name)) {
                    continue;
                }
                double cost = node.cost + edge.weight;
                PathNode known = nodes.get(next.name);
                // A known vertex is requeued only when the new route is strictly cheaper; the
                // older queue entry then goes stale.
                if (known == null || cost < known.cost) {
                    PathNode nextNode = new PathNode(next, cost, GeoMath.distance(next.location(), goal.location()));
                    nextNode.previous = node;
                    nodes.put(next.name, nextNode);
                    open.add(nextNode);
                }
            }
        }
        // Reached when the goal cannot be reached from the start.
        return null;
    }

    private Vertice closestVertice(ElderexPoint point) {
        if (!graphFullyReady || point == null) {
            return null;
        }
        Vertice closest = null;
        double closestDistance = Double.MAX_VALUE;
        // Linear scan over every vertex on each call. On a tie the first vertex in HashMap
        // iteration order is kept.
        for (Vertice vertice : verticesMap.values()) {
            double distance = GeoMath.distance(vertice.location(), point);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = vertice;
            }
        }
        return closest;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer: "Acme" with "X1" gives "Acme X1", while a model that
        // is already "Acme X1" is kept as it is. The prefix check is case-sensitive.
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }
}
