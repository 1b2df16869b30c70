/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
