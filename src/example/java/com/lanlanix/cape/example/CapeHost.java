package com.lanlanix.cape.example;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.lanlanix.cape.Cape;
import com.lanlanix.cape.CapeClient;
import com.lanlanix.cape.CapeColorUtil;

import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part, as the game client with its integrated server would do it: loads the mod's entry
 * classes on the mod bus, fills the registries, loads the data, and builds the player and mannequin
 * renderers. The registries are the game's, so the mod loads once per run.
 */
public final class CapeHost {
    private static CapeHost instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final RecipeManager recipes;
    public final LootModifierManager lootModifiers;
    public final EntityModelSet entityModels;
    public final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = new EnumMap<>(PlayerModelType.class);
    public final Map<PlayerModelType, AvatarRenderer<ClientMannequin>> mannequinRenderers = new EnumMap<>(PlayerModelType.class);
    public final EntityRenderersEvent.AddLayers addLayers;

    private CapeHost() {
        // Each class is constructed only if its @Mod dist includes the client. Both register their
        // listeners before any event below is posted.
        loadMod(Cape.class, Dist.CLIENT);
        loadMod(CapeClient.class, Dist.CLIENT);

        // Items first, as the game registers them.
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.get(Registries.CREATIVE_MODE_TAB)));
        modBus.post(new RegisterEvent(BuiltInRegistries.get(Registries.RECIPE_SERIALIZER)));
        modBus.post(new RegisterEvent(BuiltInRegistries.get(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)));

        // Data loads after all four registry events, so the mod's serializers are registered
        // before anything is read.
        recipes = new RecipeManager(Identifier.fromNamespaceAndPath(Cape.MODID, "cape_recolor"));
        lootModifiers = new LootModifierManager();

        // Layer definitions are gathered before the model set is baked, so the cape layer is among
        // the baked models.
        EntityRenderersEvent.RegisterLayerDefinitions definitions = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        entityModels = new EntityModelSet(definitions.getDefinitions());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EquipmentAssetManager(Map.of()));
        for (PlayerModelType skin : PlayerModelType.values()) {
            // One renderer per model type. The flag is true only for SLIM.
            playerRenderers.put(skin, new AvatarRenderer<>(context, skin == PlayerModelType.SLIM));
            mannequinRenderers.put(skin, new AvatarRenderer<>(context, skin == PlayerModelType.SLIM));
        }
        // Posted last, once every player and mannequin renderer exists, so layers the mod adds
        // reach all of them.
        addLayers = modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers, mannequinRenderers, entityModels, context));
    }

    /**
     * Synchronized so that callers on several threads still build a single host and post the
     * registry events once.
     */
    public static synchronized CapeHost get() {
        if (instance == null) {
            instance = new CapeHost();
        }
        return instance;
    }

    /** A cape of that colour, made as the mod makes its tab's stacks. */
    public static ItemStack cape(DyeColor color) {
        get();
        // Every colour is the same item; only the stored colour differs.
        ItemStack stack = new ItemStack(Cape.WHITE_CAPE.get());
        CapeColorUtil.setColor(stack, color);
        return stack;
    }

    /** A 3x3 crafting grid holding the stacks first, the rest empty. */
    public static CraftingInput grid(ItemStack... stacks) {
        // nCopies gives a fixed-size list, hence the copy. More than nine stacks throw
        // IndexOutOfBoundsException. grid(a, b) puts a in slot 0 and b in slot 1, and leaves 2-8
        // empty.
        List<ItemStack> items = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int i = 0; i < stacks.length; i++) {
            items.set(i, stacks[i]);
        }
        return CraftingInput.of(3, 3, items);
    }

    /** The cell part at that row and column, walked down the column's chain under the submitted cape root. */
    public static ModelPart cell(ModelPart capeRoot, int row, int col) {
        // Row r takes r+1 steps. For row 2, column 4 the path is col_4_root, r0c4, r1c4, r2c4. A
        // name that is not there throws NoSuchElementException.
        ModelPart part = capeRoot.getChild("col_" + col + "_root");
        for (int r = 0; r <= row; r++) {
            part = part.getChild("r" + r + "c" + col);
        }
        return part;
    }

    /** Constructs a @Mod class with the mod bus, as the loader does, when it is meant for this side. */
    private void loadMod(Class<?> modClass, Dist side) {
        Mod mod = modClass.getAnnotation(Mod.class);
        // A class without @Mod, or meant for the other side, is skipped rather than treated as an
        // error.
        if (mod == null || !Arrays.asList(mod.dist()).contains(side)) {
            return;
        }
        try {
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Mod " + mod.value() + " failed to load", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " has no constructor taking the mod bus", exception);
        }
    }
}
