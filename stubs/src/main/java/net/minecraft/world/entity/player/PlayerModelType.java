/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE,
    SLIM
}
