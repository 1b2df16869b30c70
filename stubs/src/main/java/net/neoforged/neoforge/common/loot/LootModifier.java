/* Stand-in for NeoForge (not the real class): only what the cape mod calls and the host needs. */
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A global loot modifier that changes the loot only when all its conditions pass. */
public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;
    protected final int priority;

    protected LootModifier(LootItemCondition[] conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    /** The fields every loot modifier file has: "conditions" and "priority" (0 when absent). */
    protected static <T extends LootModifier> RecordCodecBuilder.Fields<T, LootItemCondition[], Integer> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return new RecordCodecBuilder.Fields<>(LootModifier::readConditions, json -> json.has("priority") ? json.get("priority").getAsInt() : 0);
    }

    /** This stand-in has no loot condition types, so a file may list none. */
    private static LootItemCondition[] readConditions(JsonObject json) {
        if (json.has("conditions") && !json.getAsJsonArray("conditions").isEmpty()) {
            throw new IllegalArgumentException("Loot conditions are not supported by this stand-in: " + json.get("conditions"));
        }
        return new LootItemCondition[0];
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) {
                return generatedLoot;
            }
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
