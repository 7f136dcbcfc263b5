package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's AttributeInstance, written for this mod: a base value that tells its owner when it changes. */
public class AttributeInstance {
    private final Runnable onChange;
    private double baseValue;

    public AttributeInstance(double baseValue, Runnable onChange) {
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            onChange.run();
        }
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
