/*
 * Client-only entry point that adds the ClientRenderSetup listeners for layer definitions and
 * render layers to the mod event bus.
 */
package com.lanlanix.cape;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = Cape.MODID, dist = Dist.CLIENT)
public class CapeClient {
    public CapeClient(IEventBus modEventBus) {
        modEventBus.addListener(ClientRenderSetup::onRegisterLayerDefinitions);
        modEventBus.addListener(ClientRenderSetup::onAddLayers);
    }
}
