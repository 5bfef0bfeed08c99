// Stand-in of Mojang's blaze3d (not the game): a shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private float[] values = new float[0];

    public void m_5985_(float a) { values = new float[] {a}; }
    public void m_7971_(float a, float b) { values = new float[] {a, b}; }

    // Stand-in: the values last set.
    public float[] standInValues() { return values.clone(); }
}
