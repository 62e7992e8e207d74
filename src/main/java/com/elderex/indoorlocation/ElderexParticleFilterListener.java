package com.elderex.indoorlocation;

import java.util.List;

/**
 * Receives the particles of the particle filter after each update.
 */
public interface ElderexParticleFilterListener {
    void didUpdateParticles(List<ElderexParticle> particles);
}
