/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** One generation of a loot table. */
public class LootContext {
    private final ServerLevel level;
    private final Identifier queriedLootTableId;
    private final RandomSource random;

    public LootContext(ServerLevel level, Identifier queriedLootTableId, RandomSource random) {
        this.level = level;
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
