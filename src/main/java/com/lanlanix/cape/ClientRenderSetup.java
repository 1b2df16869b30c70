/*
 * Client event handlers that register the cape model's layer definition and, for each skin's
 * player and mannequin renderer, replace the cape layer with a DynamicCapeLayer. Removal reaches
 * into LivingEntityRenderer's private "layers" list through reflection, with the Field looked up
 * once and kept in a static.
 */
package com.lanlanix.cape;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class ClientRenderSetup {
    private static Field livingLayersField;

    private ClientRenderSetup() {
    }

    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CapeModel.LAYER_LOCATION, CapeModel::createLayerDefinition);
    }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Both player and mannequin renderers get the replacement for every skin type; skins
        // without a renderer are skipped.
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            if (renderer != null) {
                replaceCapeLayer(renderer, event);
            }

            AvatarRenderer<ClientMannequin> mannequinRenderer = event.getMannequinRenderer(skin);
            if (mannequinRenderer != null) {
                replaceCapeLayer(mannequinRenderer, event);
            }
        }
    }

    private static void replaceCapeLayer(AvatarRenderer<?> renderer, EntityRenderersEvent.AddLayers event) {
        // Removal runs before adding, and it also strips existing DynamicCapeLayer instances, so
        // handling the event again does not leave duplicate layers.
        removeVanillaCapeLayer(renderer);
        renderer.addLayer(new DynamicCapeLayer(renderer, event.getEntityModels(), event.getContext().getEquipmentAssets()));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void removeVanillaCapeLayer(AvatarRenderer<?> renderer) {
        try {
            // Looked up once and then reused across all renderers.
            if (livingLayersField == null) {
                livingLayersField = LivingEntityRenderer.class.getDeclaredField("layers");
                livingLayersField.setAccessible(true);
            }

            List<?> rawLayers = (List<?>) livingLayersField.get(renderer);
            rawLayers.removeIf(layer -> layer instanceof CapeLayer || layer instanceof DynamicCapeLayer);
        } catch (ReflectiveOperationException exception) {
            Cape.LOGGER.warn("Could not replace vanilla cape layer cleanly; dynamic cape may stack.", exception);
        }
    }
}
