// Stand-in of Mojang's blaze3d (not the game): key types.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
