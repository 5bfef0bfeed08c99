// Stand-in of Minecraft 1.20.1 (not the game): the client's texture manager; loads nothing.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
