/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.network.codec;

public final class StreamCodec<B, V> {
    private final V value;

    private StreamCodec(V value) {
        this.value = value;
    }

    public static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>(value);
    }
}
