package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's AttributeInstance, written for this mod: a base value that tells its owner when it changes. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Runnable onChange;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            onChange.run();
        }
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
