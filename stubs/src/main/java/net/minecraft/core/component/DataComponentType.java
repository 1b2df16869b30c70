/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
