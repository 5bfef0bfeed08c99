// Stand-in of Minecraft 1.20.1 (not the game): the base values an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    public AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Collections.unmodifiableMap(new LinkedHashMap<>(bases));
    }

    public static Builder m_22244_() { return new Builder(); }

    public boolean m_22258_(Attribute attribute) { return bases.containsKey(attribute); }

    public double m_22245_(Attribute attribute) {
        Double v = bases.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    @Nullable
    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        Double v = bases.get(attribute);
        if (v == null) return null;
        AttributeInstance inst = new AttributeInstance(attribute, onDirty);
        // onDirty runs only when the stored base differs from the attribute's default, while the
        // game's copy always runs it.
        inst.m_22100_(v);
        return inst;
    }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() {}
        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
