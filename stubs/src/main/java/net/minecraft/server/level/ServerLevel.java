/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.server.level;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/** The server's level, with the data-driven registries that its loot reads. */
public class ServerLevel extends Level {
    private final RegistryAccess registryAccess = new RegistryAccess();

    public ServerLevel() {
        super(false);
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        registryAccess.add(enchantments);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
