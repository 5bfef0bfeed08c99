// Stand-in of Mojang's blaze3d (not the game): a named shader uniform.
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
    private final String name;

    public Uniform(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
