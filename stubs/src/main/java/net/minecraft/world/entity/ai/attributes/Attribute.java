// Stand-in of Minecraft 1.20.1 (not the game): an attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double m_22082_() { return defaultValue; }
    public String m_22087_() { return descriptionId; }
    /** Clamps a computed value into the attribute's bounds. */
    public double m_6740_(double value) { return value; }

    @Override public String toString() { return descriptionId; }
}
