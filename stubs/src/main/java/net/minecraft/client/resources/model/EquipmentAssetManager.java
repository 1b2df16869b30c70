/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;

/** The loaded equipment assets; an unknown asset has no layers. */
public class EquipmentAssetManager {
    private static final EquipmentClientInfo MISSING = new EquipmentClientInfo(Map.of());
    private final Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> assets;

    public EquipmentAssetManager(Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> assets) {
        this.assets = Map.copyOf(assets);
    }

    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> key) {
        return assets.getOrDefault(key, MISSING);
    }
}
