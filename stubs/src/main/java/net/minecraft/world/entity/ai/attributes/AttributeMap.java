// Stand-in of Minecraft 1.20.1 (not the game): the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** The instance, made from the supplier on first use; null when the entity has no such attribute. */
    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> supplier.m_22250_(i -> {}, a));
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.get(attribute) != null || supplier.m_22258_(attribute);
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.m_22135_() : attribute.m_6740_(supplier.m_22245_(attribute));
    }

    public double m_22185_(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.m_22115_() : supplier.m_22245_(attribute);
    }

    /** Copies every instance of another map (player clone). */
    public void m_22159_(AttributeMap other) {
        for (AttributeInstance src : other.instances.values()) {
            AttributeInstance dst = m_22146_(src.m_22099_());
            if (dst != null) dst.m_22102_(src);
        }
    }
}
