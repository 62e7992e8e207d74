/*
 * Holds one particle: a point, a weight and an integer id, exposed through the
 * com.elderex.indoorlocation.ElderexParticle interface getters. Equality compares the id alone.
 */
package com.elderex.indoorlocation.implementation.particle;

import com.elderex.indoorlocation.ElderexPoint;

/**
 * Default implementation of the particle interface
 *
 */
public class ElderexParticle implements com.elderex.indoorlocation.ElderexParticle {
    /**
     * The constructor does not set this, so it stays 0 until assigned directly, and getId and
     * equals both read it.
     */
    public int particleId;
    public ElderexPoint point;
    public double weight;

    public ElderexParticle(ElderexPoint point, double weight) {
        this.point = point;
        this.weight = weight;
    }

    @Override
    public int getId() {
        return particleId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElderexParticle other = (ElderexParticle) obj;
        return this.particleId == other.particleId;
    }

    @Override
    public ElderexPoint getPoint() {
        return point;
    }

    @Override
    public double getWeight() {
        return weight;
    }

}
