// Stand-in of Mojang's blaze3d (not the game): a named vertex format and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public enum Mode { LINES, TRIANGLES, QUADS }
}
