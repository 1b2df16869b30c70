/* Stand-in for NeoForge (not the real class): only what the cape mod calls and the host needs. */
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted on the mod bus so mods can add model layer definitions. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, LayerDefinition> definitions = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            // Runs the supplier at once; NeoForge stores it and calls it later.
            definitions.put(location, supplier.get());
        }

        /** The definitions registered so far, for the host to bake. */
        public Map<ModelLayerLocation, LayerDefinition> getDefinitions() {
            return definitions;
        }
    }

    /** Posted on the mod bus after the entity renderers are built, so mods can add layers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;
        private final Map<PlayerModelType, AvatarRenderer<ClientMannequin>> mannequinRenderers;
        private final EntityModelSet entityModels;
        private final EntityRendererProvider.Context context;

        public AddLayers(Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers,
                Map<PlayerModelType, AvatarRenderer<ClientMannequin>> mannequinRenderers,
                EntityModelSet entityModels, EntityRendererProvider.Context context) {
            this.playerRenderers = playerRenderers;
            this.mannequinRenderers = mannequinRenderers;
            this.entityModels = entityModels;
            this.context = context;
        }

        public Set<PlayerModelType> getSkins() {
            return playerRenderers.keySet();
        }

        public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType skin) {
            return playerRenderers.get(skin);
        }

        public AvatarRenderer<ClientMannequin> getMannequinRenderer(PlayerModelType skin) {
            return mannequinRenderers.get(skin);
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }
    }
}
