// Stand-in of Minecraft 1.20.1 (not the game): the client's resources, read from the classpath.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
