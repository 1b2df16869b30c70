/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package com.mojang.serialization;

import com.google.gson.JsonObject;

/** Turns the fields of a data file into a value. */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject fields);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject fields) {
                return value;
            }
        };
    }
}
