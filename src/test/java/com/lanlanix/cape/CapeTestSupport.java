package com.lanlanix.cape;

import java.util.List;

import com.lanlanix.cape.example.CapeHost;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** Shared set-up: the mod loaded on the host as the example loads it (CapeHost, with its cape, grid and cell helpers), and small helpers to play it. */
final class CapeTestSupport {
    private CapeTestSupport() {
    }

    static CapeHost host() {
        return CapeHost.get();
    }

    /** Puts the stacks into new slots of that type on the entity. */
    static ICurioStacksHandler wear(LivingEntity entity, String slot, ItemStack... stacks) {
        // orElseThrow makes an entity with no Curios inventory fail here, so a test can never go
        // on with nothing worn.
        ICurioStacksHandler handler = CuriosApi.getCuriosInventory(entity).orElseThrow().addSlots(slot, stacks.length);
        for (int i = 0; i < stacks.length; i++) {
            // The loop takes the added slots to be the last stacks.length ones. With 3 slots after
            // adding 2 stacks, the stacks go into slots 1 and 2.
            handler.getStacks().setStackInSlot(handler.getStacks().getSlots() - stacks.length + i, stacks[i]);
        }
        return handler;
    }

    /** The client's own player, in a new client level. */
    static AbstractClientPlayer clientPlayer() {
        // Called only for its effect: the host and mod are set up before the level and player
        // exist.
        host();
        ClientLevel level = new ClientLevel();
        AbstractClientPlayer player = new AbstractClientPlayer(level);
        level.addEntity(player);
        // Both are replaced on every call, so code that reads the client's level or player sees
        // this player, not an earlier test's.
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        return player;
    }

    static AvatarRenderer<AbstractClientPlayer> playerRenderer() {
        return host().playerRenderers.get(PlayerModelType.WIDE);
    }

    /** Moves the player at that forward speed for some ticks, rendering two frames a tick; returns the last frame's submissions. */
    static List<SubmitNodeCollector.Submission> play(AbstractClientPlayer player, double speed, int ticks) {
        // With zero ticks nothing is rendered and the list stays empty.
        List<SubmitNodeCollector.Submission> last = List.of();
        for (int tick = 0; tick < ticks; tick++) {
            // Set again every tick along z, so the speed holds for the whole run.
            player.setDeltaMovement(new Vec3(0.0, 0.0, speed));
            player.tick();
            for (float partialTick : new float[] {0.0F, 0.5F}) {
                // A new collector for each frame, so only the final frame's submissions are
                // returned: the 0.5 frame of the last tick.
                SubmitNodeCollector collector = new SubmitNodeCollector();
                playerRenderer().submit(player, partialTick, new PoseStack(), collector);
                last = collector.submissions();
            }
        }
        return last;
    }

    /** The largest rotation, in degrees, of any cell in those rows. */
    static float maxCellRotation(ModelPart capeRoot, int fromRow, int toRow) {
        // toRow is exclusive. An empty row range gives 0.
        float max = 0.0F;
        for (int row = fromRow; row < toRow; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                ModelPart part = CapeHost.cell(capeRoot, row, col);
                // Each cell counts by its largest absolute angle, turned from radians into
                // degrees: an xRot of -0.1 counts as about 5.73.
                max = Math.max(max, (float) Math.toDegrees(Math.max(Math.abs(part.xRot), Math.max(Math.abs(part.yRot), Math.abs(part.zRot)))));
            }
        }
        return max;
    }
}
