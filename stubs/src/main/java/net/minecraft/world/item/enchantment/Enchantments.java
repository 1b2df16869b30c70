/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");

    private Enchantments() {
    }

    /** Fills a level's enchantment registry, as the game's built-in data does. */
    public static void bootstrap(Registry<Enchantment> registry) {
        // Only these three, without effects; Minecraft registers every vanilla enchantment.
        for (ResourceKey<Enchantment> key : List.of(PROTECTION, FIRE_PROTECTION, UNBREAKING)) {
            Identifier id = key.location();
            registry.register(id, new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath())));
        }
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("minecraft", name));
    }
}
