// Stand-in of Forge 47 (not Forge): a lazily filled reference to a registered entry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /** Stand-in: a RegistryObject already holding its value (Forge's own entries). */
    public static <T> RegistryObject<T> standInOf(ResourceLocation id, T value) {
        RegistryObject<T> o = new RegistryObject<>(id);
        o.value = value;
        return o;
    }

    void fill(T v) { value = v; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
    public boolean isPresent() { return value != null; }
    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}
