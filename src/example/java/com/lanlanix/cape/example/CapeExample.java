/*
 * Runs the cape mod through its features one section after another and prints the outcome of each.
 * main builds the shared host once, which loads the mod and fills the registries; every later step
 * depends on that. Each section then builds its own items, levels or players and sends them
 * through the host's recipe manager, loot modifier manager, renderer or the NeoForge event bus.
 * The client section also writes the level and player into the Minecraft singleton before it
 * renders. The helpers at the end turn stacks, curio slots and render submissions into single
 * lines of text.
 */
package com.lanlanix.cape.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lanlanix.cape.Cape;
import com.lanlanix.cape.CapeColorUtil;
import com.lanlanix.cape.CapeItem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** Plays a short session on the host stand-in and prints what the mod did at each step. */
public final class CapeExample {
    private CapeExample() {
    }

    /**
     * The sections run in a fixed order but share no state except the host and whatever registries
     * and singletons the host and the client section fill.
     */
    public static void main(String[] args) {
        // Must come first, because the host's constructor registers the items, tab, recipe
        // serializer and loot modifier serializers that every later section looks up.
        CapeHost host = CapeHost.get();
        System.out.println("== Loaded: recipes " + host.recipes.recipes().keySet() + ", "
                + host.lootModifiers.getAllLootMods().size() + " loot modifier(s), "
                + host.playerRenderers.size() + " player and " + host.mannequinRenderers.size() + " mannequin renderers");

        // CapeHost.get returns the same instance on each call, so passing host along only saves
        // repeated lookups.
        creativeTab();
        crafting(host);
        anvil();
        damage();
        chestLoot(host);
        armour();
        clientFrames(host);
    }

    /**
     * Lists the creative tab's stacks with each stack's stored dye colour name and its RGB value.
     */
    private static void creativeTab() {
        System.out.println("== Creative tab \"" + Cape.CAPE_TAB.get().getDisplayName().getString() + "\", icon " + name(Cape.CAPE_TAB.get().getIconItem()));
        for (ItemStack stack : Cape.CAPE_TAB.get().getDisplayItems()) {
            // %06X prints the RGB value as six hex digits padded with zeros, so a dark colour with
            // a small value still lines up in the column.
            System.out.printf("   %-18s colour %-10s #%06X%n", name(stack), CapeColorUtil.getColor(stack).getName(), CapeColorUtil.getRgb(stack));
        }
    }

    /**
     * Shows that recolouring keeps the cape's wear and that a grid holding two dyes gives no
     * result.
     */
    private static void crafting(CapeHost host) {
        System.out.println("== Crafting");
        ServerLevel level = new ServerLevel();
        // The cape is worn to damage 40 so the printed result shows whether the damage survives
        // the recolour; CapeRecolorRecipeTest expects it to.
        ItemStack worn = CapeHost.cape(DyeColor.WHITE);
        worn.setDamageValue(40);
        // craft returns an Optional, and an empty one becomes ItemStack.EMPTY so that describe
        // prints "nothing".
        ItemStack red = host.recipes.craft(CapeHost.grid(worn, new ItemStack(Items.RED_DYE)), level).orElse(ItemStack.EMPTY);
        System.out.println("   white cape (damage 40) + red dye      -> " + describe(red));
        // CapeRecolorRecipeTest expects no match when a grid holds more than one dye, so this line
        // should print "nothing".
        ItemStack none = host.recipes.craft(CapeHost.grid(CapeHost.cape(DyeColor.WHITE), new ItemStack(Items.RED_DYE), new ItemStack(Items.BLUE_DYE)), level).orElse(ItemStack.EMPTY);
        System.out.println("   white cape + red dye + blue dye      -> " + describe(none));
    }

    /**
     * Posts an anvil event for a red cape paired with wool of its own colour and with wool of
     * another colour; CapeTest expects only the second to be cancelled.
     */
    private static void anvil() {
        System.out.println("== Anvil");
        for (Item wool : List.of(Items.RED_WOOL, Items.BLUE_WOOL)) {
            // post returns the event it was given, so the cancel flag can be read straight from
            // the result.
            AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(CapeHost.cape(DyeColor.RED), new ItemStack(wool)));
            System.out.println("   red cape + " + wool + " -> " + (event.isCanceled() ? "cancelled" : "allowed"));
        }
    }

    /**
     * Puts two capes in a cape slot group and then posts two damage events, so the printed wear
     * shows the effect of each hit.
     */
    private static void damage() {
        System.out.println("== Damage");
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        // addSlots creates the "cape" identifier with two slots, which the damage handler searches
        // for capes to wear down.
        ICurioStacksHandler capeSlots = curios.addSlots("cape", 2);
        ItemStack oldCape = CapeHost.cape(DyeColor.BLACK);
        // Max damage is 230 (CapeTest checks it), so this cape is 5 short of breaking. Under the
        // wear rule CapeTest expects, a quarter of the damage and at least one, 9.5 adds 2 to
        // reach 227 and 12.0 adds 3 to reach 230, so the second hit should break it.
        oldCape.setDamageValue(225);
        capeSlots.getStacks().setStackInSlot(0, CapeHost.cape(DyeColor.RED));
        capeSlots.getStacks().setStackInSlot(1, oldCape);
        // The two amounts are chosen so that quarter wear rounds down: 9.5/4 = 2.375 and 12/4 = 3.
        for (float amount : new float[] {9.5F, 12.0F}) {
            String before = damages(capeSlots);
            NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, amount));
            System.out.println("   " + amount + " damage: capes' damage " + before + " -> " + damages(capeSlots));
        }
        // Lists the slots the curios inventory recorded as broken, as identifier#index; a cape
        // that broke should appear here as cape#1.
        curios.getBrokenSlots().forEach(slot -> System.out.println("   break broadcast for slot " + slot.identifier() + "#" + slot.index()));
    }

    /**
     * Each table gets 30 rolls. Every roll starts from an empty loot list, so the first entry,
     * when there is one, is whatever the modifier added.
     */
    private static void chestLoot(CapeHost host) {
        System.out.println("== Chest loot (seed 42)");
        ServerLevel level = new ServerLevel();
        // One seeded source is shared by all tables and rolls, so the printed sequence repeats
        // from run to run, but each table's rolls depend on how many draws the tables before it
        // used.
        RandomSource random = RandomSource.create(42L);
        for (String table : List.of("minecraft:chests/simple_dungeon", "minecraft:chests/village/village_weaponsmith", "othermod:chests/simple_dungeon")) {
            List<String> rolls = new ArrayList<>();
            // 30 rolls at chances in the range the loot test checks (0.06 to 0.18) usually show a
            // few capes per vanilla table.
            for (int roll = 0; roll < 30; roll++) {
                LootContext context = new LootContext(level, Identifier.parse(table), random);
                // A new context is made for each roll but all of them share the same random
                // source; only the table id differs between tables.
                ObjectArrayList<ItemStack> loot = host.lootModifiers.modifyLoot(new ObjectArrayList<>(), context);
                // "-" marks a roll that added nothing. For the othermod table every roll should
                // print "-", because the loot test expects other namespaces to be left alone.
                rolls.add(loot.isEmpty() ? "-" : describe(loot.get(0)));
            }
            System.out.println("   " + table + ": " + String.join(", ", rolls));
        }
    }

    /**
     * Prints whether the cape item carries the curios:cape tag and the attribute modifiers it
     * grants while worn. CapeTest expects a single +2 armour ADD_VALUE entry in the "cape" slot.
     */
    private static void armour() {
        System.out.println("== Armour while worn (the curios:cape tag admits the cape: "
                + CapeHost.cape(DyeColor.WHITE).is(ItemTags.create(Identifier.fromNamespaceAndPath("curios", "cape"))) + ")");
        ((CapeItem) Cape.WHITE_CAPE.get()).getDefaultCurioAttributeModifiers(CapeHost.cape(DyeColor.WHITE)).modifiers().forEach(entry ->
                System.out.println("   slot " + entry.slot() + ": " + entry.attribute().descriptionId() + " +" + entry.modifier().amount()
                        + " (" + entry.modifier().operation() + ", " + entry.modifier().id() + ")"));
    }

    /**
     * Makes the Minecraft singleton's level and player this one player, puts a red cape in its
     * cape slot, and then plays 50 ticks of scripted movement through the wide-model renderer.
     */
    private static void clientFrames(CapeHost host) {
        System.out.println("== Client: a player wearing a red cape, two frames a tick");
        ClientLevel level = new ClientLevel();
        AbstractClientPlayer player = new AbstractClientPlayer(level);
        level.addEntity(player);
        // Render code that reads the player or level from the Minecraft singleton, not from the
        // entity passed to submit, sees this level and player.
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        // One cape slot holding a red cape makes the renderer's cape layer draw something; without
        // it printFrame reports "nothing submitted".
        CuriosApi.getCuriosInventory(player).orElseThrow().addSlots("cape", 1).getStacks().setStackInSlot(0, CapeHost.cape(DyeColor.RED));
        AvatarRenderer<AbstractClientPlayer> renderer = host.playerRenderers.get(PlayerModelType.WIDE);

        for (int tick = 0; tick < 50; tick++) {
            // Tick ranges: stand 0–7, walk 8–19, turn 20–27, crouch 28–35, jump 36–39, fall 40–45,
            // land 46–49.
            String phase = tick < 8 ? "stand" : tick < 20 ? "walk" : tick < 28 ? "turn" : tick < 36 ? "crouch" : tick < 40 ? "jump" : tick < 46 ? "fall" : "land";
            player.setShiftKeyDown(phase.equals("crouch"));
            player.setOnGround(!phase.equals("jump") && !phase.equals("fall"));
            double forward = phase.equals("walk") || phase.equals("turn") ? 0.22 : 0.0;
            // Jump speed falls by 0.08 each tick: 0.42, 0.34, 0.26, 0.18 for ticks 36–39. Fall
            // goes −0.2, −0.28 … −0.6 for ticks 40–45. The player is off the ground only in these
            // two phases.
            double vertical = phase.equals("jump") ? 0.42 - (tick - 36) * 0.08 : phase.equals("fall") ? -0.2 - (tick - 40) * 0.08 : 0.0;
            // Turning adds 11° each tick over 8 ticks, 88° in all, while the player keeps walking
            // forward.
            float yaw = player.getYRot() + (phase.equals("turn") ? 11.0F : 0.0F);
            player.setYRot(yaw);
            // (−sin yaw, cos yaw) is the facing direction in Minecraft's yaw convention, so
            // forward speed 0.22 always points where the player looks, including while turning.
            player.setDeltaMovement(new Vec3(-Math.sin(Math.toRadians(yaw)) * forward, vertical, Math.cos(Math.toRadians(yaw)) * forward));
            player.tick();
            // Two partial ticks per game tick imitate two frames between ticks, so work done per
            // frame runs twice while state kept per tick advances once.
            for (float partialTick : new float[] {0.0F, 0.5F}) {
                SubmitNodeCollector collector = new SubmitNodeCollector();
                renderer.submit(player, partialTick, new PoseStack(), collector);
                // Prints only ticks 5, 11, 17 … 47, and only the partialTick 0 frame, which keeps
                // the output to 8 lines while still covering every phase.
                if (tick % 6 == 5 && partialTick == 0.0F) {
                    printFrame(tick, phase, collector);
                }
            }
        }
    }

    /**
     * Takes the first submission to be the cape and reports its texture, tint, y/z offset, the
     * root's pitch, and the rotations of one middle cell and one bottom cell in column 4, all in
     * degrees.
     */
    private static void printFrame(int tick, String phase, SubmitNodeCollector collector) {
        if (collector.submissions().isEmpty()) {
            System.out.println("   tick " + tick + " (" + phase + "): nothing submitted");
            return;
        }
        // Only the first submission is read; other submissions in the same frame are not printed.
        SubmitNodeCollector.Submission submission = collector.submissions().get(0);
        ModelPart root = submission.part();
        // Rows 6 and 13 of column 4 show how far the swing reaches halfway down the cape and near
        // its bottom; CapeHost.cell walks the chain from row 0 to the row given.
        ModelPart middle = CapeHost.cell(root, 6, 4);
        ModelPart bottom = CapeHost.cell(root, 13, 4);
        System.out.printf(Locale.ROOT, "   tick %2d (%-6s): %s colour #%08X offset y/z %.3f %.3f root xRot %6.1f  middle cell x/y/z %5.1f %5.1f %5.1f  bottom cell %5.1f %5.1f %5.1f  (deg)%n",
                tick, phase, submission.renderType().texture(), submission.tintColor(), submission.translation()[1], submission.translation()[2], Math.toDegrees(root.xRot),
                Math.toDegrees(middle.xRot), Math.toDegrees(middle.yRot), Math.toDegrees(middle.zRot),
                Math.toDegrees(bottom.xRot), Math.toDegrees(bottom.yRot), Math.toDegrees(bottom.zRot));
    }

    /**
     * Uses getName(stack), not a name for the item alone, so the colour stored on the stack picks
     * the name, e.g. the white_cape item dyed red is named from the key item.cape.white_cape.red.
     */
    private static String name(ItemStack stack) {
        return stack.getItem().getName(stack).getString();
    }

    /**
     * Gives "nothing" for an empty stack, otherwise the name and damage followed by each
     * enchantment's translation key and level.
     */
    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(name(stack)).append(" (damage ").append(stack.getDamageValue()).append(")");
        // The component is absent on a stack with no enchantments, so null is checked before
        // iterating.
        Map<Holder<Enchantment>, Integer> enchantments = stack.get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            enchantments.forEach((enchantment, level) -> text.append(" ").append(enchantment.value().description().getKey()).append(" ").append(level));
        }
        return text.toString();
    }

    /**
     * Gives one entry per slot: "damage/max" for a stack, or "broken" for an empty slot, which is
     * where a cape that broke leaves an empty stack.
     */
    private static String damages(ICurioStacksHandler slots) {
        List<String> damages = new ArrayList<>();
        for (int i = 0; i < slots.getStacks().getSlots(); i++) {
            ItemStack stack = slots.getStacks().getStackInSlot(i);
            damages.add(stack.isEmpty() ? "broken" : stack.getDamageValue() + "/" + stack.getMaxDamage());
        }
        return damages.toString();
    }
}
