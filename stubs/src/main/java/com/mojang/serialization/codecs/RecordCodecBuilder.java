/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/** A record codec: reads a value's fields from a data file. */
public final class RecordCodecBuilder<O> {
    private final Function<JsonObject, O> reader;

    private RecordCodecBuilder(Function<JsonObject, O> reader) {
        this.reader = reader;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O>> builder) {
        RecordCodecBuilder<O> built = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public O decode(JsonObject fields) {
                return built.reader.apply(fields);
            }
        };
    }

    public static final class Instance<O> {
    }

    /** Two fields read from a data file, waiting for the constructor that takes them. */
    public static final class Fields<O, A, B> {
        private final Function<JsonObject, A> first;
        private final Function<JsonObject, B> second;

        public Fields(Function<JsonObject, A> first, Function<JsonObject, B> second) {
            this.first = first;
            this.second = second;
        }

        /**
         * The instance is ignored; fields are read at each decode.
         */
        public RecordCodecBuilder<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return new RecordCodecBuilder<>(json -> constructor.apply(first.apply(json), second.apply(json)));
        }
    }
}
