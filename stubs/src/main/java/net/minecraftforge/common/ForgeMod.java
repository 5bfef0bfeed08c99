// Stand-in of Forge 47 (not Forge): Forge's own entity attributes.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

/**
 * Attributes are built when the class loads, not at registry time as in Forge.
 */
public class ForgeMod {
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.standInOf(
            new ResourceLocation("forge", "step_height_addition"),
            new RangedAttribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = RegistryObject.standInOf(
            new ResourceLocation("forge", "entity_gravity"),
            new RangedAttribute("forge.entity_gravity", 0.08D, -8.0D, 8.0D));
}
