// Stand-in of Mojang's DataFixerUpper (not the game): builds a record codec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public MapCodec<F> standInField() { return field; }
    public Function<O, F> standInGetter() { return getter; }

    /** The built record codec: its fields and how to construct the record from their values. */
    public record RecordCodec<O>(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) implements Codec<O> {
        public String standInDescribe() {
            List<String> names = new ArrayList<>();
            for (RecordCodecBuilder<O, ?> f : fields) names.add(f.field.standInName() + ":" + f.field.standInCodec().standInDescribe());
            return "record" + names;
        }
    }

    /**
     * The result cannot encode or decode anything, unlike DataFixerUpper's record codecs; it only
     * describes its fields.
     */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodec<O>> builder) { return builder.apply(new Instance<>()); }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    public static final class Instance<O> {
        /**
         * Only three fields group here; DataFixerUpper has overloads up to sixteen.
         */
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        @SuppressWarnings("unchecked")
        public RecordCodec<O> apply(Instance<O> instance, Function3<A, B, C, O> f) {
            return new RecordCodec<>(List.of(a, b, c), v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }
}
