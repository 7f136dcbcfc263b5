package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource, written for this mod: backed by java.util.Random. */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource create() {
        return new RandomSource(new Random());
    }

    /** nextDouble */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextFloat */
    public float m_188501_() {
        return random.nextFloat();
    }

    /** nextGaussian */
    public double m_188583_() {
        return random.nextGaussian();
    }
}
