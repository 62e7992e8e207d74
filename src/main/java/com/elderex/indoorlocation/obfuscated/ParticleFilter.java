package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.implementation.particle.ElderexParticle;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps a cloud of weighted particles around a position. update weighs them by distance to a
 * measurement, and resample reseeds from the heaviest.
 */
public class ParticleFilter
{

    private final Random random = new Random();

    /**
     * update and resample lock on this list, but getEstimate, reset and the constructor do not.
     */
    public final ArrayList particles = new ArrayList();
    public ElderexPoint estimate;

    private double noise;


    public ParticleFilter(ElderexPoint origin, double noise)
    {
        this.noise = noise;

        // Starts with 20 particles scattered around origin, using noise as sigma.
        this.replaceParticles(createParticles(origin, noise, 20));
        this.reindexParticles();
    }


    /*
        Gets point estimate drawn form all the particles.
     */
    public final ElderexPoint getEstimate()
    {
        // Unweighted mean of all particle positions. An empty list gives 0/0, which is NaN for
        // both coordinates.
        double x = 0;
        double y = 0;
        int size = 0;

        for (Object particle : particles)
        {
            x += ((ElderexParticle) particle).getPoint().x;
            y += ((ElderexParticle) particle).getPoint().y;
            size++;
        }

        return new ElderexPoint(x / (double) size, y / (double) size);
    }



    /**
     * Helper method to reindex particles
     */
    private void reindexParticles()
    {
        // Ids follow list order, from 0 to size-1, so they change after every replacement.
        int counter = 0;
        for (Object particle : particles)
        {

            ((ElderexParticle) particle).particleId = counter;
            counter++;
        }
    }


    /**
     * Helper method to reinitialize particles
     *
     * @param newParticles - array of new [Particle] instances
     */
    private void replaceParticles(ArrayList newParticles)
    {

        particles.clear();
        particles.addAll(newParticles);

        reindexParticles();
    }


    /**
     * Helper method responsible for particle filter initialization
     * All the particles are drawn with Gaussian distribution from the starting position
     *
     * @param origin - pixel starting coordinates
     * @param sigma  - sigma of Gaussian distribution
     * @param n      - number  of particles to be created
     * @return an array of particles
     */
    private ArrayList createParticles(ElderexPoint origin, double sigma, int n)
    {
        if (origin == null)
        {
            return null;
        }

        ArrayList result = new ArrayList();

        for (int i = 0; i < n; i++)
        {
            // Each coordinate gets an independent Gaussian offset scaled by sigma.
            double x = this.random.nextGaussian() * sigma;
            double y = this.random.nextGaussian() * sigma;

            ElderexPoint point = new ElderexPoint(origin.x + x, origin.y + y);

            double weight = 1 / n;
            result.add(new ElderexParticle(point, weight));
        }

        return result;
    }

    /**
     * Helper method to update particle weights according to current user position measurement
     *
     * @param elderexPosition - measured position
     */
    public final void update(ElderexPoint elderexPosition)
    {

        synchronized (this.particles)
        {
            double sum = 0;

            for (Object particle : particles)
            {
                double distance = GeoMath.distance(((ElderexParticle) particle).getPoint(), elderexPosition);
                // The weight falls off with distance from the measurement, with noise as sigma.
                double weight = GeoMath.gaussian(distance, this.noise);
                ((ElderexParticle) particle).weight = weight;
                sum += weight;
            }

            // Dividing by the sum makes the weights total 1. If every weight is 0 the sum is 0,
            // and the weights become NaN.
            for (Object particle : particles)
            {
                ((ElderexParticle) particle).weight = ((ElderexParticle) particle).getWeight() / sum;
            }

            // Leaves the heaviest particle first.
            sortByWeight(this.particles);
        }
    }

    /**
     * Particle resampling called when all the current particles and their weights are created based on
     * currently present user position measurement
     * <p>
     * Vast majority of the particles with low weights are being eliminated from the particles list.
     * For the top 5 particles new particles are being drawn
     * with Gaussian distribution form their current points
     *
     * @param sigma - sigma of Gaussian distribution for the new particles
     */
    public final void resample(double sigma)
    {
        synchronized (this.particles)
        {
            sortByWeight(this.particles);

            // With more than five particles, each of the top five seeds 4 new ones, giving 20
            // again. Otherwise 20 are drawn around the best one, which requires at least one
            // particle.
            if (this.particles.size() > 5)
            {
                ArrayList newParticles = new ArrayList();
                for (int i = 0; i < 5; i++)
                {
                    newParticles.addAll(this.createParticles(((ElderexParticle) this.particles.get(i)).getPoint(), sigma, 4));
                }

                this.replaceParticles(newParticles);

            }
            else
            {
                this.replaceParticles(createParticles(((ElderexParticle) this.particles.get(0)).getPoint(), sigma, 20));
            }
        }
    }

    /**
     * Sorts particles to simple bubble sort
     *
     * @param list - particle array
     * @return an array of particles sorted by their weights
     */
    private static ArrayList sortByWeight(ArrayList list)
    {
        // Descending bubble sort in place: after pass k, the k lightest particles sit at the end.
        // Equal weights keep their relative order.
        int index = 0;

        while (index < list.size() - 1)
        {
            for (int i = 1; i < list.size() - index; i++)
            {
                if (((ElderexParticle) list.get(i - 1)).getWeight() < ((ElderexParticle) list.get(i)).getWeight())
                {
                    Object data = list.get(i - 1);
                    list.set(i - 1, list.get(i));
                    list.set(i, data);

                }
            }

            index++;
        }
        return list;
    }


    /*
        Resets particle filter - all the particles are being displaced to the new center point.
     */
    public final void reset(ElderexPoint newCenter, double newNoise)
    {

        // Moves the existing particles instead of recreating them, so count, ids and weights are
        // unchanged.
        this.noise = newNoise;

        for (Object particle : particles)
        {
            ((ElderexParticle) particle).getPoint().x = newCenter.x + this.random.nextGaussian() * this.noise;
            ((ElderexParticle) particle).getPoint().y = newCenter.y + this.random.nextGaussian() * this.noise;
        }

        this.estimate = newCenter;
    }


}
