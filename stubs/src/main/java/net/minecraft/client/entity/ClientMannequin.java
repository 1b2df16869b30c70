/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ClientMannequin extends LivingEntity {
    public ClientMannequin(ClientLevel level) {
        super(EntityType.MANNEQUIN, level);
    }
}
