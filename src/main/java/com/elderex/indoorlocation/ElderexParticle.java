package com.elderex.indoorlocation;

/**
 * Particle of the position particle filter.
 */
public interface ElderexParticle {
    int getId();

    ElderexPoint getPoint();

    double getWeight();
}
