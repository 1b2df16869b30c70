/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;

/** The client: its level and its own player, both null until the host joins a world. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public AbstractClientPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
