// Stand-in of Forge 47 (not Forge): logical side.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
