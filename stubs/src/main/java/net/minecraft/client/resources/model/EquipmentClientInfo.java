/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The texture layers of one equipment asset, by layer type. */
public record EquipmentClientInfo(Map<LayerType, List<Identifier>> layers) {
    public List<Identifier> getLayers(LayerType type) {
        return layers.getOrDefault(type, List.of());
    }

    public enum LayerType {
        HUMANOID,
        WINGS
    }
}
