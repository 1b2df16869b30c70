/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String descriptionId) {
    public static final EntityType<Entity> PLAYER = new EntityType<>("entity.minecraft.player");
    public static final EntityType<Entity> MANNEQUIN = new EntityType<>("entity.minecraft.mannequin");

    public String getDescriptionId() {
        return descriptionId;
    }
}
