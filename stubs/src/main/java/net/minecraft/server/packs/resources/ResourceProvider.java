// Stand-in of Minecraft 1.20.1 (not the game): resources are read from the classpath (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    // null when there is no such resource
    default InputStream standInOpen(ResourceLocation location) {
        return ResourceProvider.class.getClassLoader()
                .getResourceAsStream("assets/" + location.m_135827_() + "/" + location.m_135815_());
    }
}
