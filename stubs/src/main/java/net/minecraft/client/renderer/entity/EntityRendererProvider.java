/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.EquipmentAssetManager;

public interface EntityRendererProvider {
    final class Context {
        private final EquipmentAssetManager equipmentAssets;

        public Context(EquipmentAssetManager equipmentAssets) {
            this.equipmentAssets = equipmentAssets;
        }

        public EquipmentAssetManager getEquipmentAssets() {
            return equipmentAssets;
        }
    }
}
