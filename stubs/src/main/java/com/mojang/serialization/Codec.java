// Stand-in of Mojang's DataFixerUpper (not the game): a named value codec; fields and records only.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Float> FLOAT = () -> "float";
    Codec<Boolean> BOOL = () -> "bool";

    /** A short description of what this codec reads and writes. */
    String standInDescribe();

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
