/*
 * Draws an animated cape on avatars whose visible Curios cape slot holds the white cape, unless
 * the cape's equipment asset has a wings layer. Each submit call gets or creates a per-entity
 * RuntimeState keyed by the render state id and samples motion into it. It then advances a cloth
 * grid in fixed half-tick steps: each step first updates smoothed mode scalars, then runs the
 * target builder, integrator and constraints. Before every step the current values are copied into
 * prev fields, so rendering can blend the last two steps and layer render-only oscillations onto
 * each cell.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;
import static java.lang.Math.min;
import static net.minecraft.util.Mth.DEG_TO_RAD;
import static net.minecraft.util.Mth.clamp;
import static net.minecraft.util.Mth.lerp;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Renders and animates the cape model based on player motion and equipped Curios capes.
 */
public final class DynamicCapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

	// === Runtime constants ===
	public static final Identifier CAPE_TEXTURE = Identifier.fromNamespaceAndPath("cape",
			"textures/entity/cape/cape_runtime.png");

	/**
	 * Offsets in model units applied in submit only while crouching, each scaled by the 0-or-1
	 * crouch factor; with chest armor the crouch Z terms cancel (-0.0625 + 0.0625 = 0), leaving
	 * only the permanent armor and backpack pushes.
	 */
	private static final float CROUCH_RENDER_DROP_Y = 0.125F;
	private static final float CROUCH_RENDER_BACK_Z = -0.0625F;
	/**
	 * Degrees added to the root X rotation while crouching; unlike the dynamic tilt it is not
	 * scaled by RENDER_X_SCALE, so at full effect it gives 32 * DEG_TO_RAD, about 0.559 rad.
	 */
	private static final float CROUCH_BODY_TILT_X_DEG = 32.0F;
	/**
	 * Extra Z push applied on every frame where hasChestArmorEquipped is true, whether or not the
	 * avatar is crouching.
	 */
	private static final float CHEST_ARMOR_EXTRA_Z = 0.0625F;
	private static final float CROUCH_CHEST_ARMOR_EXTRA_Z = 0.0625F;
	/**
	 * Base Z offset of 1/64 = 0.015625, applied before every other translate in submit.
	 */
	private static final float CAPE_RENDER_OFFSET_Z = 1.0F / 64.0F;
	/**
	 * Added on Z when a backpack is found in the back slot or chest slot, on top of any armor
	 * offset.
	 */
	private static final float BACKPACK_RENDER_EXTRA_Z = 0.125F;
	/**
	 * RENDER_X_SCALE multiplies the root's dynamic tilt and each cell's final X angle;
	 * RENDER_Y_SCALE multiplies only the interpolated simulated Y angle, before the render-only
	 * layers are added.
	 */
	private static final float RENDER_X_SCALE = 0.85F;
	private static final float RENDER_Y_SCALE = 0.95F;
	/**
	 * Fixed response used in updateFallPivot while creative flying, so the fall pivot drains
	 * toward zero at 35% of the gap per step regardless of direction.
	 */
	private static final float CREATIVE_FALL_PIVOT_RESET_RESPONSE = 0.35F;

	/**
	 * Each step advances the simulation by half a tick; with at most eight steps per frame, a
	 * frame can simulate at most 8 * 0.5 = 4 ticks, and any longer gap is dropped.
	 */
	private static final float SIM_STEP_TICKS = 0.5F;
	private static final int MAX_SIM_STEPS_PER_FRAME = 8;
	/**
	 * States whose lastTouchedMs is more than thirty seconds old are removed by pruneOldStates.
	 */
	private static final long RUNTIME_STATE_TTL_MS = 30_000L;
	/**
	 * With a backpack, only the bottom nine rows stay dynamic; for example with 16 rows the start
	 * row is 7 and rows 0 to 6 are frozen, and with nine or fewer rows it is 0 and nothing
	 * freezes.
	 */
	private static final int BACKPACK_DYNAMIC_ROWS = 9;
	private static final int BACKPACK_DYNAMIC_START_ROW = Math.max(0, CapeModel.ROWS - BACKPACK_DYNAMIC_ROWS);

	/**
	 * Used only to bake a fresh cape model for each new RuntimeState.
	 */
	private final EntityModelSet modelSet;
	/**
	 * Resolves an equippable's asset id to its client layers inside hasLayer.
	 */
	private final EquipmentAssetManager equipmentAssets;
	/**
	 * One simulation state per render state id, created lazily in submit and removed by
	 * pruneOldStates.
	 */
	private final Map<Integer, RuntimeState> runtimeStates = new HashMap<>();
	/**
	 * The four pipeline stages hold no per-entity data in the shown code; each call receives the
	 * entity's RuntimeState, so one instance serves all entities.
	 */
	private final CapeMotionSampler motionSampler = new CapeMotionSampler();
	private final CapeTargetBuilder targetBuilder = new CapeTargetBuilder();
	private final CapeIntegrator integrator = new CapeIntegrator();
	private final CapeConstraints constraints = new CapeConstraints();

	// Layer wiring and per-entity runtime simulation data.
	public DynamicCapeLayer(
			RenderLayerParent<AvatarRenderState, PlayerModel> renderer,
			EntityModelSet modelSet,
			EquipmentAssetManager equipmentAssets) {
		// Only stores its arguments; models are baked later, one per entity, when a RuntimeState
		// is created.
		super(renderer);
		this.modelSet = modelSet;
		this.equipmentAssets = equipmentAssets;
	}

	// === Submission pipeline ===
	@Override
	public void submit(
			PoseStack poseStack,
			SubmitNodeCollector nodeCollector,
			int packedLight,
			AvatarRenderState renderState,
			float yRot,
			float xRot) {
		// Returns before the state is looked up, so an invisible avatar's state is not touched and
		// can age out.
		if (renderState.isInvisible) {
			return;
		}

		// May be null when no client level exists or the id is not a living entity;
		// findCapeInCurios then yields an empty stack, which fails the cape check below.
		LivingEntity renderEntity = getRenderEntity(renderState);
		ItemStack capeEquipment = findCapeInCurios(renderEntity);
		// findCapeInCurios already filters for the white cape, so this rejects only the
		// empty-stack result.
		if (!capeEquipment.is(Cape.WHITE_CAPE.get())) {
			return;
		}
		// Tint passed to submitModelPart as the ARGB colour of the whole cape.
		int capeColorArgb = CapeColorUtil.getArgb(capeEquipment);
		// Equipment whose asset defines a wings layer is skipped, so no cloth cape is drawn for
		// it.
		if (hasLayer(capeEquipment, EquipmentClientInfo.LayerType.WINGS)) {
			return;
		}

		// -- State + contextual equipment ---------------------------------------------------------------------
		RuntimeState runtime = runtimeStates.computeIfAbsent(renderState.id, key -> new RuntimeState(modelSet));
		// Refreshed on every submitted frame; pruneOldStates compares against it.
		runtime.lastTouchedMs = System.currentTimeMillis();
		// A backpack counts when it is in a rendered Curios back slot or in the chest equipment
		// slot; the null check skips both lookups.
		boolean backpackEquipped = renderEntity != null
				&& (hasSophisticatedBackpackInBackSlot(renderEntity) || hasSophisticatedBackpackInArmorSlot(renderEntity));
		boolean elytraEquipped = renderEntity != null && hasElytraEquipped(renderEntity);
		boolean chestArmorEquipped = renderEntity != null && hasChestArmorEquipped(renderEntity);

		// -- Fixed timestep accumulation ----------------------------------------------------------------------
		float frameDtTicks = computeFrameDtTicks(runtime, renderState.ageInTicks);
		// The sampler receives the runtime and the frame delta, so it works from this entity's
		// stored history.
		CapeFrameInput frameInput = motionSampler.captureFrameInput(renderState, renderEntity, runtime, frameDtTicks, elytraEquipped);
		// On the first input, the simulation clock is aligned with the render age and prev is
		// copied from current, so the first blend compares two identical states.
		if (!runtime.hasInput) {
			runtime.latestInput = frameInput;
			runtime.hasInput = true;
			runtime.simAgeInTicks = renderState.ageInTicks;
			snapshotSimulationState(runtime);
		} else {
			runtime.latestInput = frameInput;
		}

		// Accumulator example: 0.2 left over plus a 0.9-tick frame gives 1.1, so two steps run and
		// 0.1 remains; the cap of 4 ticks keeps the loop within its eight-step limit.
		runtime.accumulatorTicks = min(runtime.accumulatorTicks + frameDtTicks, MAX_SIM_STEPS_PER_FRAME * SIM_STEP_TICKS);
		int simSteps = 0;
		// Every step reuses the latest frame input, since only one sample is taken per frame
		// however many steps run.
		while (runtime.accumulatorTicks >= SIM_STEP_TICKS && simSteps < MAX_SIM_STEPS_PER_FRAME) {
			// Copying before each step leaves prev holding the state just before the last step,
			// which is the pair the render blend needs.
			snapshotSimulationState(runtime);
			stepSimulation(runtime, runtime.latestInput, renderEntity, backpackEquipped, elytraEquipped);
			runtime.simAgeInTicks += SIM_STEP_TICKS;
			runtime.accumulatorTicks -= SIM_STEP_TICKS;
			simSteps++;
		}
		// Fraction of a step not yet simulated; with 0.1 ticks left, alpha = 0.1 / 0.5 = 0.2, so
		// rendering sits 20% of the way from prev to current.
		float alpha = clamp(runtime.accumulatorTicks / SIM_STEP_TICKS, 0.0F, 1.0F);

		// The attach offsets and the crouch tilt use this raw 0-or-1 value; the smoothed crouch
		// kept in the runtime drives only the simulated shapes.
		float attachCapeCrouch = renderState.isCrouching ? 1.0F : 0.0F;
		// Writes rotations into this entity's model parts, so it must run before the model is
		// submitted below.
		applyRotationsInterpolated(runtime, alpha, backpackEquipped, attachCapeCrouch);

		// All offsets below are local to this push and are undone by the matching pop.
		poseStack.pushPose();
		poseStack.translate(0.0F, 0.0F, CAPE_RENDER_OFFSET_Z);
		// Equipment with a humanoid layer gets a fixed extra Y and Z shift.
		if (hasLayer(capeEquipment, EquipmentClientInfo.LayerType.HUMANOID)) {
			poseStack.translate(0.0F, -0.053125F, 0.06875F);
		}
		if (chestArmorEquipped) {
			// Push the cape slightly backward only when chest armor is equipped.
			poseStack.translate(0.0F, 0.0F, CHEST_ARMOR_EXTRA_Z);
		}
		if (backpackEquipped) {
			poseStack.translate(0.0F, 0.0F, BACKPACK_RENDER_EXTRA_Z);
		}
		// Since attachCapeCrouch is either 0 or 1, this branch runs exactly when the avatar is
		// crouching.
		if (attachCapeCrouch > 0.001F) {
			poseStack.translate(
					0.0F,
					CROUCH_RENDER_DROP_Y * attachCapeCrouch,
					CROUCH_RENDER_BACK_Z * attachCapeCrouch);
			if (chestArmorEquipped) {
				poseStack.translate(0.0F, 0.0F, CROUCH_CHEST_ARMOR_EXTRA_Z * attachCapeCrouch);
			}
		}
		// Submits the cape root with the colour tint and the render state's outline colour.
		nodeCollector.submitModelPart(
				runtime.model.getCapeRoot(),
				poseStack,
				RenderTypes.entitySolid(CAPE_TEXTURE),
				packedLight,
				OverlayTexture.NO_OVERLAY,
				null,
				false,
				false,
				capeColorArgb,
				null,
				renderState.outlineColor);
		poseStack.popPose();

		// Runs only on calls that reached submission, so pruning is skipped on frames where no
		// cape is drawn.
		pruneOldStates();
	}

	/**
	 * Looks the entity up by render state id in the client level; it returns null when no level is
	 * loaded or the entity is not living.
	 */
	private static LivingEntity getRenderEntity(AvatarRenderState renderState) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return null;
		}
		var entity = minecraft.level.getEntity(renderState.id);
		return entity instanceof LivingEntity livingEntity ? livingEntity : null;
	}

	/**
	 * Returns the first white cape found in a cape slot whose slot context is visible; it returns
	 * EMPTY for a null entity, a missing Curios inventory or no match.
	 */
	private static ItemStack findCapeInCurios(LivingEntity livingEntity) {
		if (livingEntity == null) {
			return ItemStack.EMPTY;
		}
		return CuriosApi.getCuriosInventory(livingEntity)
				.map(handler -> handler.findCurios("cape").stream()
						.filter(result -> result.slotContext().visible())
						.map(result -> result.stack())
						.filter(stack -> stack.is(Cape.WHITE_CAPE.get()))
						.findFirst()
						.orElse(ItemStack.EMPTY))
				.orElse(ItemStack.EMPTY);
	}

	/**
	 * Example: last age 100.0 and current 100.6 give 0.6 ticks; a jump to 140.0 clamps to 5, and
	 * an age that went back clamps to 0.
	 */
	private static float computeFrameDtTicks(RuntimeState runtime, float currentAgeInTicks) {
		// NaN marks a state that has not been rendered yet; NaN compares false, so isNaN is the
		// only usable test.
		if (Float.isNaN(runtime.lastRenderAgeInTicks)) {
			runtime.lastRenderAgeInTicks = currentAgeInTicks;
			return 0.0F;
		}
		float dt = currentAgeInTicks - runtime.lastRenderAgeInTicks;
		runtime.lastRenderAgeInTicks = currentAgeInTicks;
		return clamp(dt, 0.0F, 5.0F);
	}

	// === Core simulation ===
	private void stepSimulation(
			RuntimeState runtime,
			CapeFrameInput input,
			LivingEntity renderEntity,
			boolean backpackEquipped,
			boolean elytraEquipped) {
		// Step counter that updateJumpWave compares with lastTakeoffStep to limit jump retriggers.
		runtime.simStepIndex++;

		// -- Sampled signals + smoothing ----------------------------------------------------------------------
		float rawTurn = input.rawTurnInput();
		// Uses the enter response while the raw turn magnitude exceeds the smoothed one and the
		// exit response while it is smaller, so rising and falling turns can settle at different
		// rates.
		float turnResponse = Math.abs(rawTurn) > Math.abs(runtime.smoothedTurnDelta) ? TURN_DELTA_SMOOTH_ENTER : TURN_DELTA_SMOOTH_EXIT;
		runtime.smoothedTurnDelta += (rawTurn - runtime.smoothedTurnDelta) * turnResponse;
		// Magnitudes below the clamp snap to exactly zero, so a tiny residual turn does not linger
		// in the sample.
		if (Math.abs(runtime.smoothedTurnDelta) < TURN_DELTA_SMOOTH_ZERO_CLAMP) {
			runtime.smoothedTurnDelta = 0.0F;
		}

		// Every field is copied from the frame input except the turn delta, which is replaced by
		// the smoothed value, and the time, which is the simulation clock rather than the render
		// age.
		CapeMotionSample sample = new CapeMotionSample(
				input.strafe(),
				runtime.smoothedTurnDelta,
				input.walkSpeed(),
				input.walkPos(),
				input.capeLean(),
				input.capeFlap(),
				input.crouching(),
				input.elytraEquipped(),
				input.fallFlying(),
				input.swimming(),
				input.inWater(),
				input.underWater(),
				input.shiftDown(),
				input.onClimbable(),
				input.onGround(),
				input.riding(),
				input.ridingBoat(),
				input.fallFlyingScale(),
				input.verticalSpeed(),
				input.fallDistance(),
				input.horizontalSpeed(),
				input.localSideSpeed(),
				input.localForwardSpeed(),
				input.bodyYawDelta(),
				input.vehicleHorizontalSpeed(),
				input.rawVehicleTurnInput(),
				runtime.simAgeInTicks);

		// -- Mode scalars --------------------------------------------------------------------------------------
		updateCapeCrouch(runtime, sample);
		// The order of these updates matters: fall pivot reads the fast pivot from the previous
		// step, fast pivot reads the landing recovery just set, and jump wave reads the fall pivot
		// just set.
		boolean elytraIdleMode = isElytraIdleMode(elytraEquipped, sample);
		// Passive mode stays on while crouching, unlike idle mode, so crouching with an elytra
		// keeps the passive damping but drops the idle sway.
		updateElytraPassive(runtime, elytraEquipped && !sample.fallFlying() && !sample.swimming());
		updateElytraFlight(runtime, sample);
		updateElytraIdle(runtime, elytraIdleMode);
		updateWaterBuoyancy(runtime, sample);
		updateFallPivot(runtime, sample, renderEntity);
		updateFastMotionPivot(runtime, sample, renderEntity, backpackEquipped);
		updateJumpWave(runtime, sample);

		// The target builder reads the runtime scalars updated above, so the mode updates must run
		// first.
		CapeTargetField field = targetBuilder.build(sample, runtime);
		integrator.integrate(runtime, field, sample);
		// Constraints run on the cells after integration, and the post-passes below can still
		// override their result.
		constraints.apply(runtime.cells);

		// Damping runs after the constraints, so it scales the final step result directly.
		if (runtime.smoothedElytraIdle > 0.001F) {
			applyElytraIdleCellDamping(runtime);
		}
		// Freezing last makes the top rows exactly zero regardless of what integration or
		// constraints produced.
		if (backpackEquipped) {
			freezeRowsUnderBackpack(runtime);
		}
		// These two update only scalars that the render pass reads, so their place after the cell
		// passes affects no cell this step.
		updateIdleMicro(runtime, sample);
		updateDamageJolt(runtime, renderEntity);
	}

	/**
	 * Only values the render pass blends are copied; step-only values such as
	 * smoothedFallActivation, smoothedWaterVerticalDir and landingRecovery have no prev field.
	 */
	private void snapshotSimulationState(RuntimeState runtime) {
		for (int row = 0; row < CapeModel.ROWS; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				cell.prevX = cell.x;
				cell.prevY = cell.y;
				cell.prevZ = cell.z;
			}
		}
		runtime.prevSmoothedFallPivot = runtime.smoothedFallPivot;
		runtime.prevSmoothedFallRenderPivot = runtime.smoothedFallRenderPivot;
		runtime.prevSmoothedFallShake = runtime.smoothedFallShake;
		runtime.prevFallShakeTime = runtime.fallShakeTime;
		runtime.prevSmoothedXRootTilt = runtime.smoothedXRootTilt;
		runtime.prevSmoothedFastPivot = runtime.smoothedFastPivot;
		runtime.prevSmoothedFastSpeed = runtime.smoothedFastSpeed;
		runtime.prevFastMotionTime = runtime.fastMotionTime;
		runtime.prevSmoothedIdleMicro = runtime.smoothedIdleMicro;
		runtime.prevIdleMicroTime = runtime.idleMicroTime;
		runtime.prevDamageJolt = runtime.damageJolt;
		runtime.prevDamageJoltTime = runtime.damageJoltTime;
		runtime.prevSmoothedJumpWave = runtime.smoothedJumpWave;
		runtime.prevSmoothedCapeCrouch = runtime.smoothedCapeCrouch;
		runtime.prevSmoothedElytraPassive = runtime.smoothedElytraPassive;
		runtime.prevSmoothedElytraFlight = runtime.smoothedElytraFlight;
		runtime.prevSmoothedElytraFlightSpeed = runtime.smoothedElytraFlightSpeed;
		runtime.prevElytraFlightTime = runtime.elytraFlightTime;
		runtime.prevSmoothedWaterFloat = runtime.smoothedWaterFloat;
		runtime.prevSmoothedWaterBottom = runtime.smoothedWaterBottom;
		runtime.prevSmoothedWaterBottomWalk = runtime.smoothedWaterBottomWalk;
		runtime.prevSmoothedWaterBottomCrouch = runtime.smoothedWaterBottomCrouch;
		runtime.prevSmoothedWaterSinkMove = runtime.smoothedWaterSinkMove;
		runtime.prevSmoothedWaterRiseMove = runtime.smoothedWaterRiseMove;
		runtime.prevSmoothedSwimActivity = runtime.smoothedSwimActivity;
		runtime.prevSwimMotionTime = runtime.swimMotionTime;
		runtime.prevWaterFloatTime = runtime.waterFloatTime;
		runtime.prevJumpWaveEnvelope = runtime.jumpWaveEnvelope;
		runtime.prevJumpWaveTime = runtime.jumpWaveTime;
		runtime.prevSmoothedElytraIdle = runtime.smoothedElytraIdle;
		runtime.prevElytraIdleTime = runtime.elytraIdleTime;
	}

	/**
	 * Eases toward 1 while the avatar is nearly still and toward 0 otherwise; its phase clock
	 * advances 0.5 * 0.4 = 0.2 per step only while the blend is above 0.001.
	 */
	private void updateIdleMicro(RuntimeState runtime, CapeMotionSample sample) {
		float target = isIdleMicroMode(sample) ? 1.0F : 0.0F;
		float response = target > runtime.smoothedIdleMicro ? IDLE_MICRO_ENTER : IDLE_MICRO_EXIT;
		runtime.smoothedIdleMicro += (target - runtime.smoothedIdleMicro) * response;
		if (runtime.smoothedIdleMicro > 0.001F) {
			runtime.idleMicroTime += SIM_STEP_TICKS * 0.4F;
		}
	}

	/**
	 * With no entity, the jolt just decays and lastHurtTime resets to 0, so the next observed hurt
	 * time counts as a new hit.
	 */
	private void updateDamageJolt(RuntimeState runtime, LivingEntity renderEntity) {
		if (renderEntity == null) {
			runtime.damageJolt += (0.0F - runtime.damageJolt) * DAMAGE_JOLT_DECAY;
			runtime.lastHurtTime = 0;
			if (runtime.damageJolt > 0.001F) {
				runtime.damageJoltTime += SIM_STEP_TICKS * 1.8F;
			}
			return;
		}
		int hurtTime = renderEntity.hurtTime;
		// A hit is detected when hurtTime rises above the last value seen; a steady or falling
		// countdown decays the jolt instead.
		boolean newHit = hurtTime > runtime.lastHurtTime;
		if (newHit) {
			// A new hit jumps the jolt to its enter level and restarts the phase clock at zero, so
			// each hit starts its pulse from the same point.
			runtime.damageJolt = DAMAGE_JOLT_ENTER;
			runtime.damageJoltTime = 0.0F;
		} else {
			runtime.damageJolt += (0.0F - runtime.damageJolt) * DAMAGE_JOLT_DECAY;
		}
		if (runtime.damageJolt > 0.001F) {
			// The jolt's phase clock advances 0.5 * 1.8 = 0.9 per step while it is visible.
			runtime.damageJoltTime += SIM_STEP_TICKS * 1.8F;
		}
		runtime.lastHurtTime = hurtTime;
	}

	/**
	 * Eases toward 1 while crouching using the enter or exit response and snaps within 0.001 of
	 * either end, so the value settles at exactly 0 or 1.
	 */
	private void updateCapeCrouch(RuntimeState runtime, CapeMotionSample sample) {
		float target = sample.capeCrouching() ? 1.0F : 0.0F;
		float response = target > runtime.smoothedCapeCrouch ? CAPE_CROUCH_ENTER_RESPONSE : CAPE_CROUCH_EXIT_RESPONSE;
		runtime.smoothedCapeCrouch += (target - runtime.smoothedCapeCrouch) * response;
		if (runtime.smoothedCapeCrouch < 0.001F) {
			runtime.smoothedCapeCrouch = 0.0F;
		} else if (runtime.smoothedCapeCrouch > 0.999F) {
			runtime.smoothedCapeCrouch = 1.0F;
		}
	}

	/**
	 * True when an elytra is worn but the avatar is not gliding, crouching or swimming.
	 */
	private static boolean isElytraIdleMode(boolean elytraEquipped, CapeMotionSample sample) {
		return elytraEquipped && !sample.fallFlying() && !sample.capeCrouching() && !sample.swimming();
	}

	/**
	 * Eases toward 1 or 0 and snaps to 0 below 0.001; it has no upper snap.
	 */
	private void updateElytraPassive(RuntimeState runtime, boolean passiveMode) {
		float target = passiveMode ? 1.0F : 0.0F;
		float response = target > runtime.smoothedElytraPassive ? ELYTRA_PASSIVE_ENTER_RESPONSE : ELYTRA_PASSIVE_EXIT_RESPONSE;
		runtime.smoothedElytraPassive += (target - runtime.smoothedElytraPassive) * response;
		if (runtime.smoothedElytraPassive < 0.001F) {
			runtime.smoothedElytraPassive = 0.0F;
		}
	}

	/**
	 * While gliding the target is 0.65 + 0.35 * fallFlyingScale, clamped to 0..1; for example a
	 * scale of 0 gives 0.65 and a scale of 1 gives 1.0.
	 */
	private void updateElytraFlight(RuntimeState runtime, CapeMotionSample sample) {
		float target = sample.fallFlying() ? clamp(0.65F + sample.fallFlyingScale() * 0.35F, 0.0F, 1.0F) : 0.0F;
		// The speed target is a weighted sum of horizontal speed and absolute vertical speed,
		// clamped to 0..1, and is 0 when not gliding.
		float speedTarget = sample.fallFlying()
				? clamp(sample.horizontalSpeed() * ELYTRA_FLIGHT_OSC_SPEED_HORIZONTAL_WEIGHT
						+ Math.abs(sample.verticalSpeed()) * ELYTRA_FLIGHT_OSC_SPEED_VERTICAL_WEIGHT, 0.0F, 1.0F)
				: 0.0F;
		float speedResponse = speedTarget > runtime.smoothedElytraFlightSpeed
				? ELYTRA_FLIGHT_OSC_SPEED_ENTER_RESPONSE
				: ELYTRA_FLIGHT_OSC_SPEED_EXIT_RESPONSE;
		runtime.smoothedElytraFlightSpeed += (speedTarget - runtime.smoothedElytraFlightSpeed) * speedResponse;
		float response = target > runtime.smoothedElytraFlight ? ELYTRA_FLIGHT_ENTER_RESPONSE : ELYTRA_FLIGHT_EXIT_RESPONSE;
		runtime.smoothedElytraFlight += (target - runtime.smoothedElytraFlight) * response;
		// While the flight blend is visible, its clock speeds up with activity and with the
		// smoothed speed, which interpolates between the frequency minimum and maximum; below the
		// threshold the blend snaps to 0 and the clock holds.
		if (runtime.smoothedElytraFlight > 0.001F) {
			float frequencySpeedMul = lerp(runtime.smoothedElytraFlightSpeed,
					ELYTRA_FLIGHT_OSC_FREQ_SPEED_MIN, ELYTRA_FLIGHT_OSC_FREQ_SPEED_MAX);
			runtime.elytraFlightTime += (ELYTRA_FLIGHT_OSC_TIME_BASE + runtime.smoothedElytraFlight * ELYTRA_FLIGHT_OSC_TIME_ACTIVITY)
					* frequencySpeedMul;
		} else {
			runtime.smoothedElytraFlight = 0.0F;
		}
	}

	/**
	 * The clock advances 0.5 * 2 = 1.0 per step while the idle blend is above 0.001, and holds
	 * still otherwise.
	 */
	private void updateElytraIdle(RuntimeState runtime, boolean elytraIdleMode) {
		float target = elytraIdleMode ? 1.0F : 0.0F;
		float response = target > runtime.smoothedElytraIdle ? ELYTRA_IDLE_ENTER_RESPONSE : ELYTRA_IDLE_EXIT_RESPONSE;
		runtime.smoothedElytraIdle += (target - runtime.smoothedElytraIdle) * response;
		if (runtime.smoothedElytraIdle > 0.001F) {
			runtime.elytraIdleTime += SIM_STEP_TICKS * 2.0F;
		}
	}

	/**
	 * Keeps six water blends: floating, bottom idle, bottom walk, bottom crouch, sinking and
	 * rising; the last two come from a smoothed vertical direction.
	 */
	private void updateWaterBuoyancy(RuntimeState runtime, CapeMotionSample sample) {
		boolean floatIdle = isWaterFloatIdle(sample);
		boolean bottomIdle = isWaterBottomIdle(sample);
		// Bottom idle and walk split on a horizontal speed of 0.08, so at most one is true; bottom
		// crouch can be true alongside either of them.
		boolean bottomWalk = isWaterBottomWalk(sample);
		boolean bottomCrouch = isWaterBottomCrouch(sample);
		// Vertical mode covers being in water without swimming, standing, riding or climbing.
		boolean verticalWaterMode = sample.inWater() && !sample.swimming() && !sample.onGround() && !sample.riding() && !sample.onClimbable();
		float verticalDirTarget = 0.0F;
		// Hysteresis: a speed past the enter threshold sets the direction to -1 or 1, a speed
		// between the exit and enter thresholds keeps the current smoothed direction as the
		// target, and slower speeds aim for 0.
		if (verticalWaterMode) {
			float verticalSpeed = sample.verticalSpeed();
			if (verticalSpeed <= -WATER_VERTICAL_MODE_ENTER_SPEED) {
				verticalDirTarget = -1.0F;
			} else if (verticalSpeed >= WATER_VERTICAL_MODE_ENTER_SPEED) {
				verticalDirTarget = 1.0F;
			} else if (Math.abs(verticalSpeed) > WATER_VERTICAL_MODE_EXIT_SPEED) {
				verticalDirTarget = runtime.smoothedWaterVerticalDir;
			} else {
				verticalDirTarget = 0.0F;
			}
		}
		// Uses the enter response when the target's magnitude exceeds the current direction's and
		// the exit response otherwise.
		float verticalDirResponse = Math.abs(verticalDirTarget) > Math.abs(runtime.smoothedWaterVerticalDir)
				? WATER_VERTICAL_MODE_RESPONSE_ENTER
				: WATER_VERTICAL_MODE_RESPONSE_EXIT;
		runtime.smoothedWaterVerticalDir += (verticalDirTarget - runtime.smoothedWaterVerticalDir) * verticalDirResponse;
		float floatTarget = floatIdle ? 1.0F : 0.0F;
		float bottomTarget = bottomIdle ? 1.0F : 0.0F;
		float bottomWalkTarget = bottomWalk ? 1.0F : 0.0F;
		float bottomCrouchTarget = bottomCrouch ? 1.0F : 0.0F;
		// A negative direction feeds only the sink target and a positive one only the rise target;
		// for example -0.6 gives sink 0.6 and rise 0.
		float sinkMoveTarget = clamp(-runtime.smoothedWaterVerticalDir, 0.0F, 1.0F);
		float riseMoveTarget = clamp(runtime.smoothedWaterVerticalDir, 0.0F, 1.0F);
		// Each blend uses a smaller response when rising toward its target than when falling, so
		// water effects fade in more slowly than they fade out.
		float floatResponse = floatTarget > runtime.smoothedWaterFloat ? 0.05F : 0.10F;
		float bottomResponse = bottomTarget > runtime.smoothedWaterBottom ? 0.08F : 0.14F;
		float bottomWalkResponse = bottomWalkTarget > runtime.smoothedWaterBottomWalk ? 0.10F : 0.16F;
		float bottomCrouchResponse = bottomCrouchTarget > runtime.smoothedWaterBottomCrouch ? 0.10F : 0.16F;
		float sinkMoveResponse = sinkMoveTarget > runtime.smoothedWaterSinkMove ? 0.10F : 0.16F;
		float riseMoveResponse = riseMoveTarget > runtime.smoothedWaterRiseMove ? 0.10F : 0.16F;

		// While swimming, every response is multiplied by the swim decay factor but kept at 0.03
		// or more, so the blends always keep draining.
		if (sample.swimming()) {
			floatResponse = Math.max(0.03F, floatResponse * WATER_TO_SWIM_DECAY_MUL);
			bottomResponse = Math.max(0.03F, bottomResponse * WATER_TO_SWIM_DECAY_MUL);
			bottomWalkResponse = Math.max(0.03F, bottomWalkResponse * WATER_TO_SWIM_DECAY_MUL);
			bottomCrouchResponse = Math.max(0.03F, bottomCrouchResponse * WATER_TO_SWIM_DECAY_MUL);
			sinkMoveResponse = Math.max(0.03F, sinkMoveResponse * WATER_TO_SWIM_DECAY_MUL);
			riseMoveResponse = Math.max(0.03F, riseMoveResponse * WATER_TO_SWIM_DECAY_MUL);
		}
		runtime.smoothedWaterFloat += (floatTarget - runtime.smoothedWaterFloat) * floatResponse;
		runtime.smoothedWaterBottom += (bottomTarget - runtime.smoothedWaterBottom) * bottomResponse;
		runtime.smoothedWaterBottomWalk += (bottomWalkTarget - runtime.smoothedWaterBottomWalk) * bottomWalkResponse;
		runtime.smoothedWaterBottomCrouch += (bottomCrouchTarget - runtime.smoothedWaterBottomCrouch) * bottomCrouchResponse;
		runtime.smoothedWaterSinkMove += (sinkMoveTarget - runtime.smoothedWaterSinkMove) * sinkMoveResponse;
		runtime.smoothedWaterRiseMove += (riseMoveTarget - runtime.smoothedWaterRiseMove) * riseMoveResponse;
		// The shared water clock advances 0.5 * 2 = 1.0 per step while any of the six blends is
		// above 0.001.
		if (runtime.smoothedWaterFloat > 0.001F
				|| runtime.smoothedWaterBottom > 0.001F
				|| runtime.smoothedWaterBottomWalk > 0.001F
				|| runtime.smoothedWaterBottomCrouch > 0.001F
				|| runtime.smoothedWaterSinkMove > 0.001F
				|| runtime.smoothedWaterRiseMove > 0.001F) {
			runtime.waterFloatTime += SIM_STEP_TICKS * 2.0F;
		}
	}

	/**
	 * Multiplies Y and Z angles and velocities each step by lerp(idle, 1, damp); for example at
	 * idle 0.5 the factor is (1 + damp) / 2, while X is left untouched.
	 */
	private void applyElytraIdleCellDamping(RuntimeState runtime) {
		float idle = runtime.smoothedElytraIdle;
		float cellDamp = lerp(idle, 1.0F, ELYTRA_IDLE_CELL_DAMP);
		float velDamp = lerp(idle, 1.0F, ELYTRA_IDLE_VEL_DAMP);
		for (int row = 0; row < CapeModel.ROWS; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				cell.y *= cellDamp;
				cell.z *= cellDamp;
				cell.velY *= velDamp;
				cell.velZ *= velDamp;
			}
		}
	}

	/**
	 * Freezes every row above BACKPACK_DYNAMIC_START_ROW.
	 */
	private void freezeRowsUnderBackpack(RuntimeState runtime) {
		freezeRowsFromTop(runtime, BACKPACK_DYNAMIC_START_ROW);
	}

	/**
	 * Zeroing the prev fields as well as the current ones makes the interpolated angle zero at any
	 * alpha, with no blend from the pre-freeze pose.
	 */
	private void freezeRowsFromTop(RuntimeState runtime, int dynamicStartRow) {
		for (int row = 0; row < dynamicStartRow; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				cell.x = 0.0F;
				cell.y = 0.0F;
				cell.z = 0.0F;
				cell.prevX = 0.0F;
				cell.prevY = 0.0F;
				cell.prevZ = 0.0F;
				cell.velX = 0.0F;
				cell.velY = 0.0F;
				cell.velZ = 0.0F;
			}
		}
	}

	private void updateFallPivot(RuntimeState runtime, CapeMotionSample sample, LivingEntity renderEntity) {
		// On the first step the previous ground state is seeded from the sample, so a state
		// created on the ground does not register a landing.
		if (!runtime.landingGroundStateInitialized) {
			runtime.prevOnGroundForLanding = sample.onGround();
			runtime.landingGroundStateInitialized = true;
		}
		boolean justLanded = sample.onGround() && !runtime.prevOnGroundForLanding;
		runtime.prevOnGroundForLanding = sample.onGround();

		// Kept before any change so the landing check below sees the pivot as it stood in the air.
		float pivotBeforeUpdate = runtime.smoothedFallPivot;
		boolean creativeFlying = isCreativeFlying(renderEntity, sample);
		// Freefall context excludes standing, swimming, gliding, riding and creative flight;
		// freefall also needs a fall distance above the minimum.
		boolean freefallContext = !sample.onGround() && !sample.swimming() && !sample.fallFlying() && !sample.riding() && !creativeFlying;
		boolean freefall = freefallContext && sample.fallDistance() > FALL_PIVOT_MIN_FALL_DISTANCE;
		// On the step freefall begins, the pivot is raised to at least the fast pivot times the
		// carry factor, so a fast run off a ledge does not restart from zero.
		if (freefall && !runtime.wasFreefalling) {
			float fastCarryNorm = clamp(runtime.smoothedFastPivot, 0.0F, 1.0F);
			float entryCarry = fastCarryNorm * FALL_PIVOT_ENTRY_CARRY_MUL;
			runtime.smoothedFallPivot = Math.max(runtime.smoothedFallPivot, entryCarry);
		}
		float activationTarget = 0.0F;
		// Activation rises with fall distance through smoothstep01 between the start and end
		// distances, and only while the vertical speed is below the activation threshold.
		if (freefallContext && sample.verticalSpeed() < FALL_PIVOT_ACTIVATION_MIN_VERTICAL_SPEED) {
			activationTarget = smoothstep01((sample.fallDistance() - FALL_PIVOT_ACTIVATION_START_DISTANCE)
					/ (FALL_PIVOT_ACTIVATION_END_DISTANCE - FALL_PIVOT_ACTIVATION_START_DISTANCE));
		}
		float activationResponse = activationTarget > runtime.smoothedFallActivation
				? FALL_PIVOT_ACTIVATION_ENTER_RESPONSE
				: FALL_PIVOT_ACTIVATION_EXIT_RESPONSE;
		runtime.smoothedFallActivation += (activationTarget - runtime.smoothedFallActivation) * activationResponse;
		float target = 0.0F;
		// The strength grows with how far the vertical speed is below the threshold and is
		// multiplied by the activation, so a short fast drop cannot reach full pivot before the
		// activation builds.
		if (freefall && sample.verticalSpeed() < FALL_PIVOT_SPEED_THRESHOLD) {
			float t = (FALL_PIVOT_SPEED_THRESHOLD - sample.verticalSpeed()) * FALL_PIVOT_SPEED_TO_STRENGTH;
			target = smoothstep01(t);
			target *= runtime.smoothedFallActivation;
		}

		float response;
		// In creative flight the target is always 0, since creative flight excludes freefall
		// context, so this branch only drains the pivot.
		if (creativeFlying) {
			response = CREATIVE_FALL_PIVOT_RESET_RESPONSE;
		} else if (target > runtime.smoothedFallPivot) {
			response = FALL_PIVOT_ENTER;
		} else {
			// The exit rate depends on whether the avatar is on the ground or still in the air.
			response = sample.onGround() ? FALL_PIVOT_EXIT_GROUND : FALL_PIVOT_EXIT_AIR;
		}
		runtime.smoothedFallPivot += (target - runtime.smoothedFallPivot) * response;

		// The render pivot trails the simulated pivot with its own enter and exit rates, and the
		// shake trails it again, giving two lagged copies for rendering.
		float renderResponse = runtime.smoothedFallPivot > runtime.smoothedFallRenderPivot
				? FALL_RENDER_PIVOT_ENTER
				: (sample.onGround() ? FALL_RENDER_PIVOT_EXIT_GROUND : FALL_RENDER_PIVOT_EXIT_AIR);
		runtime.smoothedFallRenderPivot += (runtime.smoothedFallPivot - runtime.smoothedFallRenderPivot) * renderResponse;

		runtime.smoothedFallShake += (runtime.smoothedFallPivot - runtime.smoothedFallShake) * FALL_PIVOT_SHAKE_RESPONSE;

		// Below 0.01 during creative flight all three fall values snap to zero instead of decaying
		// further.
		if (creativeFlying && runtime.smoothedFallPivot < 0.01F) {
			runtime.smoothedFallPivot = 0.0F;
			runtime.smoothedFallRenderPivot = 0.0F;
			runtime.smoothedFallShake = 0.0F;
		}

		// The shake clock advances on every step by a base rate plus a share scaled by the shake,
		// so the phase keeps running even with no fall.
		runtime.fallShakeTime += FALL_PIVOT_SHAKE_SPEED_BASE + runtime.smoothedFallShake * FALL_PIVOT_SHAKE_SPEED_ACTIVITY;

		// A landing sets recovery to 1 after a real freefall or after a pivot above the entry
		// threshold.
		if (justLanded && (runtime.wasFreefalling || pivotBeforeUpdate > LANDING_RECOVERY_ENTER_PIVOT)) {
			runtime.landingRecovery = 1.0F;
		}
		// Recovery decays on every step, including the landing step, so its first stored value is
		// already below 1.
		runtime.landingRecovery += (0.0F - runtime.landingRecovery) * LANDING_RECOVERY_DECAY;

		runtime.wasFreefalling = freefall;
	}

	/**
	 * Eases a fast-motion activity and an angle speed toward targets chosen by mode: running on
	 * the ground, a moving jump, or creative flight.
	 */
	private void updateFastMotionPivot(
			RuntimeState runtime,
			CapeMotionSample sample,
			LivingEntity renderEntity,
			boolean backpackEquipped) {
		boolean creativeFlying = isCreativeFlying(renderEntity, sample);
		boolean fastGroundMode = isFastGroundMode(sample, creativeFlying);
		boolean fastCreativeMode = isFastCreativeMode(sample, creativeFlying);
		// With a backpack the moving-jump path is turned off, so an airborne avatar with a
		// backpack gets no fast-pivot target.
		boolean movingJumpMode = !backpackEquipped && isMovingJumpMode(sample);

		float runActivity = computeFastRunActivity(sample);
		float horizontalActivity = computeFastHorizontalActivity(sample);
		float turnActivity = computeFastTurnActivity(sample);
		float creativeFlightActivity = 0.0F;
		if (fastCreativeMode) {
			creativeFlightActivity = computeFastCreativeFlightActivity(sample);
		}

		float target = 0.0F;
		float speedForAngle = 0.0F;
		if (fastGroundMode || movingJumpMode) {
			// The target takes the strongest of run, horizontal and turn activity, while the angle
			// speed ignores turning.
			target = Math.max(Math.max(runActivity, horizontalActivity), turnActivity);
			speedForAngle = Math.max(runActivity, horizontalActivity);
			// In a moving jump, the targets are also floored by walk-speed carry and by a fraction
			// of the previous smoothed values, so the pivot fades gently in the air.
			if (movingJumpMode) {
				float jumpWalkCarry = clamp(
						(sample.walkSpeed() - JUMP_FAST_PIVOT_WALK_SPEED_THRESHOLD) * JUMP_FAST_PIVOT_WALK_TO_ACTIVITY, 0.0F, 1.0F);
				target = Math.max(target, jumpWalkCarry);
				speedForAngle = Math.max(speedForAngle, jumpWalkCarry);
				// Light carry keeps airborne X coherent without re-triggering ground-like amplitudes in the air.
				target = Math.max(target, runtime.smoothedFastPivot * JUMP_FAST_PIVOT_HOLD_MUL);
				speedForAngle = Math.max(speedForAngle, runtime.smoothedFastSpeed * JUMP_FAST_PIVOT_HOLD_MUL);
			}
		} else if (fastCreativeMode) {
			// In creative flight, turning contributes at 65% weight and the angle speed follows
			// flight activity alone.
			target = Math.max(creativeFlightActivity, turnActivity * 0.65F);
			speedForAngle = creativeFlightActivity;
		}

		// Right after a landing both targets shrink; with recovery 1 the factor is 1 minus the
		// suppress constant, kept at the minimum multiplier or above.
		float landingSuppress = 1.0F - runtime.landingRecovery * LANDING_RECOVERY_FAST_PIVOT_SUPPRESS;
		landingSuppress = clamp(landingSuppress, LANDING_RECOVERY_FAST_PIVOT_MIN_MUL, 1.0F);
		target *= landingSuppress;
		speedForAngle *= landingSuppress;
		// In water off the ground, both targets drop to 15%.
		if (sample.inWater() && !sample.swimming() && !sample.onGround()) {
			target *= 0.15F;
			speedForAngle *= 0.15F;
		}

		float response = target > runtime.smoothedFastPivot
				? (fastCreativeMode ? FAST_PIVOT_CREATIVE_ENTER : FAST_PIVOT_ENTER)
				: (fastCreativeMode ? FAST_PIVOT_CREATIVE_EXIT : FAST_PIVOT_EXIT);
		// With no active mode, the response is raised to at least the air exit rate so the pivot
		// drains.
		if (!fastGroundMode && !fastCreativeMode && !movingJumpMode) {
			response = Math.max(response, FAST_PIVOT_EXIT_AIR);
		}
		// Recovery also slows or speeds the response through lerp(recovery, 1, mul), which reaches
		// the full multiplier just after landing.
		float landingResponseMul = lerp(runtime.landingRecovery, 1.0F, LANDING_RECOVERY_FAST_RESPONSE_MUL);
		response *= landingResponseMul;
		runtime.smoothedFastPivot += (target - runtime.smoothedFastPivot) * response;

		float speedResponse = speedForAngle > runtime.smoothedFastSpeed ? FAST_PIVOT_SPEED_SMOOTH_ENTER : FAST_PIVOT_SPEED_SMOOTH_EXIT;
		runtime.smoothedFastSpeed += (speedForAngle - runtime.smoothedFastSpeed) * speedResponse;
		// The oscillation clock advances on every step, faster as the pivot rises.
		runtime.fastMotionTime += FAST_MODE_OSC_TIME_BASE + runtime.smoothedFastPivot * FAST_MODE_OSC_TIME_ACTIVITY;
	}

	/**
	 * Tracks a smoothed jump activity, an amplitude envelope and a wave clock from takeoff through
	 * descent.
	 */
	private void updateJumpWave(RuntimeState runtime, CapeMotionSample sample) {
		// Seeded on the first step so a state created in the air does not treat its first step as
		// a takeoff.
		if (!runtime.groundStateInitialized) {
			runtime.wasOnGround = sample.onGround();
			runtime.groundStateInitialized = true;
		}

		// A takeoff is a step that was grounded before, is airborne now and is moving upward.
		boolean takeoff = runtime.wasOnGround && !sample.onGround() && sample.verticalSpeed() > 0.0F;
		// At least JUMP_WAVE_RETRIGGER_STEPS steps must pass since the last takeoff; the initial
		// lastTakeoffStep of -1000 lets the first one through.
		boolean retriggerAllowed = (runtime.simStepIndex - runtime.lastTakeoffStep) > JUMP_WAVE_RETRIGGER_STEPS;
		runtime.wasOnGround = sample.onGround();

		boolean jumpWaveMode = isJumpWaveMode(sample);
		// A strong fall pivot lowers this suppression, which weakens the jump target and speeds
		// its retraction.
		float fallPriority = smoothstep01(runtime.smoothedFallPivot);
		float jumpFallSuppress = computeJumpFallSuppress(fallPriority);
		float target = 0.0F;
		// The target takes the strongest of horizontal, walk-excess and vertical activity, clamped
		// to 0..1, then is scaled for crouching and by fall suppression.
		if (jumpWaveMode) {
			float horizontalActivity = sample.horizontalSpeed() * JUMP_WAVE_SPEED_TO_ACTIVITY;
			float walkActivity = Math.max(0.0F, sample.walkSpeed() - JUMP_WAVE_WALK_SPEED_THRESHOLD) * JUMP_WAVE_WALK_TO_ACTIVITY;
			float verticalActivity = Math.abs(sample.verticalSpeed()) * JUMP_WAVE_SPEED_TO_ACTIVITY;
			target = clamp(Math.max(Math.max(horizontalActivity, walkActivity), verticalActivity), 0.0F, 1.0F);
			if (sample.capeCrouching()) {
				target *= JUMP_WAVE_CROUCH_TARGET_MUL;
			}
			target *= jumpFallSuppress;
		}
		// Allow a brief tail into downward motion to avoid abrupt upward snapping, then fade fast.
		if (sample.verticalSpeed() < JUMP_WAVE_FALL_FADE_START_SPEED) {
			// Past the fade start speed the target shrinks by a smoothstep that reaches zero at
			// the fade end speed.
			float fallFade = 1.0F - smoothstep01((JUMP_WAVE_FALL_FADE_START_SPEED - sample.verticalSpeed())
					/ (JUMP_WAVE_FALL_FADE_START_SPEED - JUMP_WAVE_FALL_FADE_END_SPEED));
			target *= fallFade;
		}
		float response = target > runtime.smoothedJumpWave
				? JUMP_WAVE_ENTER
				: JUMP_WAVE_EXIT;
		if (jumpFallSuppress < 0.999F && target < runtime.smoothedJumpWave) {
			// During descent/fall, retract jump-wave activity quickly to prevent "raised" cape shapes.
			response = Math.max(response, JUMP_WAVE_FALL_EXIT_RESPONSE);
		}
		runtime.smoothedJumpWave += (target - runtime.smoothedJumpWave) * response;

		// A takeoff kick applies only when fall suppression is above 0.75; it resets the envelope
		// age, raises the activity to at least the punch value and advances the clock by the kick.
		if (takeoff && retriggerAllowed && jumpFallSuppress > 0.75F) {
			runtime.lastTakeoffStep = runtime.simStepIndex;
			runtime.jumpWaveAge = 0.0F;
			float takeoffPunch = sample.capeCrouching() ? JUMP_WAVE_CROUCH_TAKEOFF_PUNCH : JUMP_WAVE_TAKEOFF_PUNCH;
			float envelopeStart = sample.capeCrouching() ? JUMP_WAVE_CROUCH_ENVELOPE_START : JUMP_WAVE_ENVELOPE_START;
			float envelopeMax = sample.capeCrouching() ? JUMP_WAVE_CROUCH_ENVELOPE_MAX : JUMP_WAVE_ENVELOPE_MAX;
			float timeKick = sample.capeCrouching() ? JUMP_WAVE_CROUCH_TIME_KICK : 0.24F;
			runtime.smoothedJumpWave = Math.max(runtime.smoothedJumpWave, takeoffPunch);
			// The envelope is raised to at least its start value plus 0.08, capped at the maximum;
			// for example, from 0 it becomes min(start + 0.08, max).
			runtime.jumpWaveEnvelope = min(Math.max(runtime.jumpWaveEnvelope, envelopeStart) + 0.08F, envelopeMax);
			runtime.jumpWaveTime += timeKick;
		}

		boolean fadingIntoFall = sample.verticalSpeed() < JUMP_WAVE_FALL_FADE_START_SPEED;
		// The age counts steps, not ticks, and grows only while the envelope is alive and the
		// avatar is airborne.
		if (runtime.jumpWaveEnvelope > 0.001F && !sample.onGround()) {
			runtime.jumpWaveAge += 1.0F;
		}
		// While the mode holds, the envelope follows boundedGrowth of age over duration and the
		// clock advances 1.0 per step; otherwise it decays toward 0 and snaps there below 0.001.
		if (jumpWaveMode && !fadingIntoFall && jumpFallSuppress > 0.001F) {
			float progress = runtime.jumpWaveAge / JUMP_WAVE_ENVELOPE_DURATION;
			float envelopeStart = sample.capeCrouching() ? JUMP_WAVE_CROUCH_ENVELOPE_START : JUMP_WAVE_ENVELOPE_START;
			float envelopeMax = sample.capeCrouching() ? JUMP_WAVE_CROUCH_ENVELOPE_MAX : JUMP_WAVE_ENVELOPE_MAX;
			runtime.jumpWaveEnvelope = boundedGrowth(progress, envelopeStart, envelopeMax);
			runtime.jumpWaveTime += SIM_STEP_TICKS * 2.0F;
		} else {
			float envelopeExitResponse = jumpFallSuppress < 0.999F ? JUMP_WAVE_FALL_EXIT_RESPONSE : JUMP_WAVE_ENVELOPE_EXIT_RESPONSE;
			runtime.jumpWaveEnvelope += (0.0F - runtime.jumpWaveEnvelope) * envelopeExitResponse;
			if (runtime.jumpWaveEnvelope < 0.001F) {
				runtime.jumpWaveEnvelope = 0.0F;
			}
		}
	}

	// -- Renderer-facing application --------------------------------------------------------------------------
	private void applyRotationsInterpolated(RuntimeState runtime, float alpha, boolean backpackEquipped, float attachCapeCrouch) {
		// Each value is blended from its prev copy to its current one by alpha, so rendering lies
		// between the last two simulated steps.
		float xRootTilt = lerp(alpha, runtime.prevSmoothedXRootTilt, runtime.smoothedXRootTilt);
		float fallPivot = lerp(alpha, runtime.prevSmoothedFallPivot, runtime.smoothedFallPivot);
		float fallRenderPivot = lerp(alpha, runtime.prevSmoothedFallRenderPivot, runtime.smoothedFallRenderPivot);
		float fallShake = lerp(alpha, runtime.prevSmoothedFallShake, runtime.smoothedFallShake);
		float fallShakeTime = lerp(alpha, runtime.prevFallShakeTime, runtime.fallShakeTime);
		float fastPivotActivity = lerp(alpha, runtime.prevSmoothedFastPivot, runtime.smoothedFastPivot);
		float fastMotionTime = lerp(alpha, runtime.prevFastMotionTime, runtime.fastMotionTime);
		float idleMicro = lerp(alpha, runtime.prevSmoothedIdleMicro, runtime.smoothedIdleMicro);
		float idleMicroTime = lerp(alpha, runtime.prevIdleMicroTime, runtime.idleMicroTime);
		float damageJolt = lerp(alpha, runtime.prevDamageJolt, runtime.damageJolt);
		float damageJoltTime = lerp(alpha, runtime.prevDamageJoltTime, runtime.damageJoltTime);
		float jumpWaveActivity = lerp(alpha, runtime.prevSmoothedJumpWave, runtime.smoothedJumpWave);
		float capeCrouch = lerp(alpha, runtime.prevSmoothedCapeCrouch, runtime.smoothedCapeCrouch);
		float jumpWaveEnvelope = lerp(alpha, runtime.prevJumpWaveEnvelope, runtime.jumpWaveEnvelope);
		float jumpWaveTime = lerp(alpha, runtime.prevJumpWaveTime, runtime.jumpWaveTime);
		float elytraPassive = lerp(alpha, runtime.prevSmoothedElytraPassive, runtime.smoothedElytraPassive);
		float elytraFlight = lerp(alpha, runtime.prevSmoothedElytraFlight, runtime.smoothedElytraFlight);
		float elytraFlightSpeed = lerp(alpha, runtime.prevSmoothedElytraFlightSpeed, runtime.smoothedElytraFlightSpeed);
		float elytraFlightPose = smoothstep01(elytraFlight);
		float elytraFlightTime = lerp(alpha, runtime.prevElytraFlightTime, runtime.elytraFlightTime);
		float elytraFlightAmpMul = lerp(smoothstep01(elytraFlightSpeed), ELYTRA_FLIGHT_OSC_AMP_SPEED_MIN, ELYTRA_FLIGHT_OSC_AMP_SPEED_MAX);
		float elytraIdle = lerp(alpha, runtime.prevSmoothedElytraIdle, runtime.smoothedElytraIdle);
		float elytraIdleTime = lerp(alpha, runtime.prevElytraIdleTime, runtime.elytraIdleTime);
		float waterFloat = lerp(alpha, runtime.prevSmoothedWaterFloat, runtime.smoothedWaterFloat);
		float waterBottom = lerp(alpha, runtime.prevSmoothedWaterBottom, runtime.smoothedWaterBottom);
		float waterBottomWalk = lerp(alpha, runtime.prevSmoothedWaterBottomWalk, runtime.smoothedWaterBottomWalk);
		float waterBottomCrouch = lerp(alpha, runtime.prevSmoothedWaterBottomCrouch, runtime.smoothedWaterBottomCrouch);
		float waterSinkMove = lerp(alpha, runtime.prevSmoothedWaterSinkMove, runtime.smoothedWaterSinkMove);
		float waterRiseMove = lerp(alpha, runtime.prevSmoothedWaterRiseMove, runtime.smoothedWaterRiseMove);
		float swimBlend = lerp(alpha, runtime.prevSmoothedSwimActivity, runtime.smoothedSwimActivity);
		float swimPose = smoothstep01(swimBlend);
		float swimMotionTime = lerp(alpha, runtime.prevSwimMotionTime, runtime.swimMotionTime);
		float waterFloatTime = lerp(alpha, runtime.prevWaterFloatTime, runtime.waterFloatTime);
		// With an elytra worn, the fall render pivot and shake are scaled toward the equipped
		// multiplier as the passive blend rises.
		float elytraFallEffectMul = lerp(elytraPassive, 1.0F, ELYTRA_EQUIPPED_FALL_EFFECT_MUL);
		fallRenderPivot *= elytraFallEffectMul;
		fallShake *= elytraFallEffectMul;
		float shakeActivity = fallShake * FALL_PIVOT_SHAKE_MULT;
		// The fall priority weakens fast motion and jump effects, so a fall overrides running and
		// jump shapes.
		float fallPriority = smoothstep01(fallRenderPivot);
		float fallRenderMul = lerp(fallPriority, 1.0F, FALL_RENDER_MOVEMENT_MUL);
		fastPivotActivity *= fallRenderMul;
		float jumpFallSuppress = computeJumpFallSuppress(fallPriority);
		jumpWaveActivity *= jumpFallSuppress;
		jumpWaveEnvelope *= jumpFallSuppress;
		// With a backpack, the fall and fast layers start at the first dynamic row rather than row
		// 0.
		int pivotRootRow = backpackEquipped ? BACKPACK_DYNAMIC_START_ROW : 0;
		float elytraPassiveMotionMul = lerp(capeCrouch, ELYTRA_EQUIPPED_OSC_MUL, ELYTRA_EQUIPPED_CROUCH_MUL);
		float elytraPassiveDamp = lerp(elytraPassive, 1.0F, elytraPassiveMotionMul);
		// This damp reaches the crouch multiplier only when the elytra passive blend and crouch
		// are both high.
		float elytraCrouchDamp = lerp(elytraPassive * capeCrouch, 1.0F, ELYTRA_EQUIPPED_CROUCH_MUL);

		// The crouch tilt is cut by falling, swimming, gliding and passive elytra; for example a
		// plain crouch keeps the full 32 degrees, while a half fall priority with no other effects
		// leaves 16.
		float crouchAttachTilt = attachCapeCrouch * CROUCH_BODY_TILT_X_DEG
				* (1.0F - fallPriority)
				* (1.0F - swimPose)
				* (1.0F - elytraFlightPose)
				* elytraCrouchDamp
				* (1.0F - elytraPassive);
		// During a fall the root tilt moves toward at least the fall tilt, blended by fall
		// priority.
		float fallRootTilt = Math.max(xRootTilt, X_FALL_ROOT_TILT_DEG);
		float dynamicRootTilt = lerp(fallPriority, xRootTilt, fallRootTilt);
		dynamicRootTilt *= elytraPassiveDamp;
		// Swimming and gliding each first scale the tilt and then add a fixed lean, in that order.
		dynamicRootTilt *= lerp(swimPose, 1.0F, SWIM_BACK_ROOT_X_MUL);
		dynamicRootTilt += swimPose * SWIM_BACK_ROOT_TILT_DEG;
		dynamicRootTilt *= lerp(elytraFlightPose, 1.0F, ELYTRA_FLIGHT_ROOT_X_MUL);
		dynamicRootTilt += elytraFlightPose * ELYTRA_FLIGHT_ROOT_TILT_DEG;
		runtime.model.getCapeRoot().xRot = (crouchAttachTilt + dynamicRootTilt * RENDER_X_SCALE) * DEG_TO_RAD;
		runtime.model.getCapeRoot().yRot = 0.0F;
		runtime.model.getCapeRoot().zRot = 0.0F;

		// Every cell is rewritten each frame, so no rotation from an earlier frame or another
		// entity remains.
		for (int row = 0; row < CapeModel.ROWS; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				ModelPart part = runtime.model.getCellPart(row, col);

				// The Y scale applies only to the simulated angle, before any render layer is
				// added.
				float xDeg = lerp(alpha, cell.prevX, cell.x);
				float yDeg = lerp(alpha, cell.prevY, cell.y) * RENDER_Y_SCALE;
				float zDeg = lerp(alpha, cell.prevZ, cell.z);
				// Frozen backpack rows render flat whatever the layers below would add.
				if (isBackpackRowFrozen(backpackEquipped, row)) {
					xDeg = 0.0F;
					yDeg = 0.0F;
					zDeg = 0.0F;
				} else {
					// The fall pivot adds X tilt to each row by computeXRowShare, from the pivot
					// root row down.
					if (fallRenderPivot > 0.001F && row >= pivotRootRow) {
						float xShare = computeXRowShare(row);
						xDeg += fallRenderPivot * X_FALL_PIVOT_TILT_DEG * xShare;
					}

					// Fast motion shrinks the simulated Y and Z; a stronger jump wave moves the
					// shrink factors toward the jump-specific values.
					if (fastPivotActivity > 0.001F) {
						float ySuppressMul = lerp(jumpWaveActivity, FAST_MODE_Y_MUL, JUMP_WAVE_FAST_SUPPRESS_Y);
						float zSuppressMul = lerp(jumpWaveActivity, FAST_MODE_Z_MUL, JUMP_WAVE_FAST_SUPPRESS_Z);
						yDeg = applyFastSuppression(yDeg, fastPivotActivity, ySuppressMul);
						zDeg = applyFastSuppression(zDeg, fastPivotActivity, zSuppressMul);
					}

					if (shakeActivity > 0.001F && row >= pivotRootRow) {
						float v = cell.rowV;
						// The column U is centred by subtracting 0.5, so terms multiplied by colU
						// take opposite signs on columns either side of the middle.
						float colU = CapeModel.getColumnU(col) - 0.5F;
						// Row weight is zero above FALL_PIVOT_SHAKE_ROW_START and grows toward the
						// bottom, and the pivot root row is damped further.
						float rowWeight = computeFallShakeRowWeight(v);
						float rootDamp = row == pivotRootRow ? FALL_PIVOT_SHAKE_ROOT_DAMP : 1.0F;

						float phase = computeFallShakePhase(fallShakeTime, cell, v);
						float twist = computeFallShakeTwist(phase, colU);
						float activity = shakeActivity * rowWeight * rootDamp * fallPriority;
						yDeg += twist * activity * colU * FALL_PIVOT_SHAKE_Y;
						zDeg += twist * activity * (0.35F + 0.65F * cell.edgeWeight) * FALL_PIVOT_SHAKE_Z;

						// Flutter is a second wave with its own frequency and phase spread, added
						// on all three axes and weighted by fall priority.
						float flutterPhase = fallShakeTime * FALL_FLUTTER_FREQ + cell.phaseOffset * FALL_FLUTTER_PHASE_SPREAD
								+ v * FALL_FLUTTER_ROW_PHASE + colU * FALL_FLUTTER_COL_PHASE;
						float flutter = Mth.sin(flutterPhase);
						float flutterSecondary = Mth.sin(flutterPhase * FALL_FLUTTER_SECONDARY_FREQ + 1.7F - colU * 0.9F);
						float flutterActivity = fallPriority * rowWeight * rootDamp;
						float flutterMix = flutter + flutterSecondary * 0.35F;
						xDeg += flutterMix * flutterActivity * FALL_FLUTTER_X;
						yDeg += flutterSecondary * flutterActivity * colU * FALL_FLUTTER_Y;
						zDeg += flutterMix * flutterActivity * (0.35F + 0.65F * cell.edgeWeight) * FALL_FLUTTER_Z;
					}

					// Render-only flapping during fast motion grows with the row and fades as the
					// jump wave rises.
					if (fastPivotActivity > 0.001F && row >= pivotRootRow) {
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float phase = computeFastOscPhase(fastMotionTime);

						// Render-only flapping: multi-axis oscillation on top of baseline movement swing.
						float waveY = Mth.sin(phase + 0.85F + colU * 0.35F);
						float waveZ = Mth.cos(phase + 0.65F - colU * 0.30F);
						float rowWeight = 0.35F + 0.65F * v;
						float jumpOscDamp = lerp(jumpWaveActivity, 1.0F, JUMP_WAVE_FAST_OSC_DAMP);
						float oscActivity = fastPivotActivity * rowWeight * jumpOscDamp;

						yDeg += waveY * oscActivity * colU * FAST_MODE_OSC_Y;
						zDeg += waveZ * oscActivity * rowWeight * (0.35F + 0.65F * cell.edgeWeight) * FAST_MODE_OSC_Z;
					}

					// Example row weight: v = 0 gives 0.18, v = 0.5 gives 0.18 + 0.82 * 0.75 =
					// 0.795, and v = 1 gives 1.
					if (jumpWaveEnvelope > 0.001F) {
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float jumpPhase = jumpWaveTime * JUMP_WAVE_OSC_FREQ - v * JUMP_WAVE_ROW_PHASE + colU * JUMP_WAVE_COL_PHASE;
						float jumpWaveOsc = Mth.sin(jumpPhase) + Mth.sin(jumpPhase * 0.82F + 1.1F - colU * 0.2F) * JUMP_WAVE_SECONDARY_MUL;
						float rowWeight = 0.18F + 0.82F * (1.0F - (1.0F - v) * (1.0F - v));
						zDeg += jumpWaveOsc * jumpWaveEnvelope * rowWeight * (0.35F + 0.65F * cell.edgeWeight)
								* JUMP_WAVE_Z * lerp(capeCrouch, 1.0F, JUMP_WAVE_CROUCH_Z_MUL);
					}

					// Elytra idle first shrinks the Y and Z gathered so far, then adds its own
					// sway and twist.
					if (elytraIdle > 0.001F) {
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float baseMul = lerp(elytraIdle, 1.0F, ELYTRA_IDLE_BASE_MUL);
						yDeg *= baseMul;
						zDeg *= baseMul;
						float phase = elytraIdleTime * ELYTRA_IDLE_OSC_FREQ + v * 0.85F + colU * 0.45F + cell.phaseOffset * 0.18F;
						float wave = Mth.sin(phase);
						float twist = Mth.sin(phase + 1.25F + colU * 0.65F);
						float rowWeight = 0.20F + 0.80F * v;
						yDeg += twist * elytraIdle * colU * rowWeight * ELYTRA_IDLE_Y_DEG;
						zDeg += wave * elytraIdle * rowWeight * (0.45F + 0.55F * cell.edgeWeight) * ELYTRA_IDLE_Z_DEG;
					}

					// All six water blends share one clock and phase, and their sums are
					// multiplied by the overall water blend at the end.
					if (waterFloat > 0.001F || waterBottom > 0.001F || waterBottomWalk > 0.001F
							|| waterBottomCrouch > 0.001F || waterSinkMove > 0.001F || waterRiseMove > 0.001F) {
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float rowWeight = 0.18F + 0.82F * v;
						float edgeWeight = 0.35F + 0.65F * cell.edgeWeight;
						float verticalMove = Math.max(waterSinkMove, waterRiseMove);
						float bottomWalkFreqMul = lerp(waterBottomWalk, 1.0F, WATER_BOTTOM_WALK_FREQ_MUL);
						float sinkYMul = lerp(waterSinkMove, 1.0F, WATER_SINK_MOVE_Y_MUL);
						float sinkOscAmpMul = lerp(verticalMove, 1.0F, WATER_SINK_MOVE_OSC_AMP_MUL);
						float verticalYzMul = lerp(verticalMove, 1.0F, WATER_VERTICAL_YZ_OSC_MUL);
						// Swimming fades the water layer, since the swim pose below takes over.
						float swimFade = 1.0F - smoothstep01(swimBlend);
						float waterActivity = clamp(waterFloat + waterBottom + waterBottomWalk + waterBottomCrouch + waterSinkMove + waterRiseMove, 0.0F, 1.0F);
						float waterBlend = waterActivity * swimFade;
						float underwaterAmpMul = lerp(waterBlend, 1.0F, WATER_UNDERWATER_AMPLITUDE_MUL);

						float phaseBase = waterFloatTime * WATER_OSC_FREQ * bottomWalkFreqMul - v * 0.75F + colU * 0.18F + cell.phaseOffset * 0.10F;
						float waveZ = Mth.sin(phaseBase);
						float waveY = Mth.sin(phaseBase + 1.2F);
						float yzBottomWalkMul = lerp(waterBottomWalk, 1.0F, WATER_BOTTOM_WALK_YZ_MUL);
						float waterY = 0.0F;
						float waterZ = 0.0F;
						waterY += waveY * waterFloat * rowWeight * edgeWeight * WATER_FLOAT_Y_OSC * sinkYMul * yzBottomWalkMul;
						waterY += waveY * waterBottom * rowWeight * edgeWeight * WATER_BOTTOM_Y_OSC * sinkYMul * yzBottomWalkMul;
						waterY += waveY * waterSinkMove * rowWeight * edgeWeight * WATER_SINK_MOVE_Y_OSC * sinkOscAmpMul * verticalYzMul;
						waterY += waveY * waterRiseMove * rowWeight * edgeWeight * WATER_SINK_MOVE_Y_OSC * sinkOscAmpMul * verticalYzMul;
						waterZ += waveZ * waterFloat * rowWeight * edgeWeight * WATER_FLOAT_Z_OSC * yzBottomWalkMul;
						waterZ += waveZ * waterBottom * rowWeight * edgeWeight * WATER_BOTTOM_Z_OSC * yzBottomWalkMul;
						waterZ += waveZ * waterSinkMove * rowWeight * edgeWeight * WATER_SINK_MOVE_Z_OSC * sinkOscAmpMul * verticalYzMul;
						waterZ += waveZ * waterRiseMove * rowWeight * edgeWeight * WATER_SINK_MOVE_Z_OSC * sinkOscAmpMul * verticalYzMul;

						// Bottom idle trims water Y by up to 35% on top of the shared amplitude.
						waterY *= lerp(waterBottom, 1.0F, 0.65F);
						waterY *= underwaterAmpMul * waterBlend;
						waterZ *= underwaterAmpMul * waterBlend;
						yDeg += waterY;
						zDeg += waterZ;
					}

					// Swim and elytra flight multiply everything added so far and then add their
					// own waves, so later layers such as idle micro escape those multipliers.
					if (swimPose > 0.001F) {
						xDeg *= lerp(swimPose, 1.0F, SWIM_BACK_CELL_X_MUL);
						yDeg *= lerp(swimPose, 1.0F, SWIM_BACK_Y_MUL);
						zDeg *= lerp(swimPose, 1.0F, SWIM_BACK_Z_MUL);
						xDeg += swimPose * SWIM_BACK_TAIL_TILT_DEG * computeXRowShare(row);

						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float rowWeight = 0.18F + 0.82F * v;
						float edgeWeight = 0.35F + 0.65F * cell.edgeWeight;
						float phase = swimMotionTime * SWIM_BACK_OSC_FREQ - v * SWIM_BACK_OSC_ROW_PHASE + colU * SWIM_BACK_OSC_COL_PHASE
								+ cell.phaseOffset * 0.16F;
						float wave = Mth.sin(phase);
						float twist = Mth.sin(phase + 1.35F + colU * 0.50F);

						xDeg += wave * swimPose * rowWeight * SWIM_BACK_OSC_X;
						yDeg += twist * swimPose * rowWeight * colU * SWIM_BACK_OSC_Y;
						zDeg += wave * swimPose * rowWeight * edgeWeight * SWIM_BACK_OSC_Z;
					}

					if (elytraFlightPose > 0.001F) {
						xDeg *= lerp(elytraFlightPose, 1.0F, ELYTRA_FLIGHT_CELL_X_MUL);
						yDeg *= lerp(elytraFlightPose, 1.0F, ELYTRA_FLIGHT_Y_MUL);
						zDeg *= lerp(elytraFlightPose, 1.0F, ELYTRA_FLIGHT_Z_MUL);
						xDeg += elytraFlightPose * ELYTRA_FLIGHT_TAIL_TILT_DEG * computeXRowShare(row);

						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float rowWeight = 0.18F + 0.82F * v;
						float edgeWeight = 0.35F + 0.65F * cell.edgeWeight;
						float phase = elytraFlightTime * ELYTRA_FLIGHT_OSC_FREQ - v * ELYTRA_FLIGHT_OSC_ROW_PHASE
								+ colU * ELYTRA_FLIGHT_OSC_COL_PHASE + cell.phaseOffset * 0.20F;
						float wave = Mth.sin(phase);
						float twist = Mth.sin(phase + 1.3F + colU * 0.65F);
						float secondary = Mth.sin(phase * 1.72F + 0.8F - colU * 0.45F);

						xDeg += (wave + secondary * 0.32F) * elytraFlightPose * elytraFlightAmpMul * rowWeight * ELYTRA_FLIGHT_OSC_X;
						yDeg += twist * elytraFlightPose * elytraFlightAmpMul * rowWeight * colU * ELYTRA_FLIGHT_OSC_Y;
						zDeg += (wave + secondary * 0.45F) * elytraFlightPose * elytraFlightAmpMul * rowWeight * edgeWeight
								* ELYTRA_FLIGHT_OSC_Z;
					}

					// Idle micro sway is small, with Z stronger at the edges through the edge
					// bonus.
					if (idleMicro > 0.001F) {
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float rowWeight = 0.20F + 0.80F * v;
						float edgeWeight = 0.35F + 0.65F * cell.edgeWeight;
						float phase = idleMicroTime * 0.08F - v * IDLE_MICRO_ROW_PHASE + colU * IDLE_MICRO_COL_PHASE
								+ cell.phaseOffset * 0.23F;
						float base = Mth.sin(phase);
						float secondary = Mth.sin(phase * IDLE_MICRO_SECONDARY_FREQ + 1.7F + cell.phaseOffset * 0.11F);
						xDeg += base * idleMicro * rowWeight * IDLE_MICRO_X;
						yDeg += secondary * idleMicro * rowWeight * IDLE_MICRO_Y;
						zDeg += base * idleMicro * rowWeight * edgeWeight * (1.0F + cell.edgeWeight * IDLE_MICRO_EDGE_Z_BONUS) * IDLE_MICRO_Z;
					}

					// The hit pulse weakens with fast motion, by up to 45%, and with the swim
					// pose.
					if (damageJolt > 0.001F) {
						float hit = damageJolt * (1.0F - fastPivotActivity * 0.45F) * lerp(swimPose, 1.0F, SWIM_BACK_DAMAGE_MUL);
						float v = cell.rowV;
						float colU = CapeModel.getColumnU(col) - 0.5F;
						float rowWeight = 0.18F + 0.82F * v;
						float phase = damageJoltTime * 0.42F - v * DAMAGE_JOLT_ROW_PHASE + cell.phaseOffset * 0.19F;
						float pulse = Mth.sin(phase) * hit;
						// The centre column takes side +1 rather than 0, so it still jolts on Y.
						float side = Mth.sign(colU == 0.0F ? 1.0 : colU);
						yDeg += pulse * side * rowWeight * DAMAGE_JOLT_Y;
						zDeg += pulse * rowWeight * DAMAGE_JOLT_Z;
					}

					// The elytra passive damp runs last, so it scales every layer above, including
					// the damage pulse.
					if (elytraPassive > 0.001F) {
						xDeg *= elytraPassiveDamp;
						yDeg *= elytraPassiveDamp;
						zDeg *= elytraPassiveDamp;
					}
				}

				// Only X gets the render X scale here; Y was scaled earlier, and only its
				// simulated part was scaled.
				part.xRot = (xDeg * RENDER_X_SCALE) * DEG_TO_RAD;
				part.yRot = yDeg * DEG_TO_RAD;
				part.zRot = zDeg * DEG_TO_RAD;
			}
		}
	}

	/**
	 * Matches freezeRowsUnderBackpack, so simulation and render treat the same rows as fixed.
	 */
	private static boolean isBackpackRowFrozen(boolean backpackEquipped, int row) {
		return backpackEquipped && row < BACKPACK_DYNAMIC_START_ROW;
	}

	/**
	 * At zero activity the value passes through unchanged; at full activity it is multiplied by
	 * the suppression factor.
	 */
	private static float applyFastSuppression(float value, float fastPivotActivity, float suppressionMul) {
		return value * lerp(fastPivotActivity, 1.0F, suppressionMul);
	}

	/**
	 * Normalises the row position past FALL_PIVOT_SHAKE_ROW_START into 0..1 before smoothing;
	 * values outside that range depend on smoothstep01.
	 */
	private static float computeFallShakeRowWeight(float rowV) {
		return smoothstep01((rowV - FALL_PIVOT_SHAKE_ROW_START) / (1.0F - FALL_PIVOT_SHAKE_ROW_START));
	}

	private static float computeFallShakePhase(float fallShakeTime, CapeCell cell, float rowV) {
		return fallShakeTime * FALL_PIVOT_SHAKE_FREQ + cell.phaseOffset * FALL_PIVOT_SHAKE_PHASE_SPREAD + rowV * FALL_PIVOT_SHAKE_ROW_PHASE;
	}

	private static float computeFallShakeTwist(float phase, float colU) {
		return Mth.sin(phase + colU * FALL_PIVOT_SHAKE_TWIST_PHASE * FABRIC_SHAKE_COLUMN_TWIST_MUL);
	}

	private static float computeFastOscPhase(float fastMotionTime) {
		return fastMotionTime * FAST_MODE_OSC_FREQ;
	}

	/**
	 * Creative flight means the ability's flying flag is set while not gliding; a null entity or a
	 * non-player is never counted as flying.
	 */
	private static boolean isCreativeFlying(LivingEntity renderEntity, CapeMotionSample sample) {
		return renderEntity instanceof Player player && player.getAbilities().flying && !sample.fallFlying();
	}

	/**
	 * Ground fast mode requires standing without swimming, climbing, crouching, riding or creative
	 * flight.
	 */
	private static boolean isFastGroundMode(CapeMotionSample sample, boolean creativeFlying) {
		return sample.onGround()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.capeCrouching()
				&& !sample.riding()
				&& !creativeFlying;
	}

	private static boolean isFastCreativeMode(CapeMotionSample sample, boolean creativeFlying) {
		return creativeFlying && !sample.swimming() && !sample.onClimbable() && !sample.capeCrouching();
	}

	/**
	 * A moving jump is airborne, dry and in no special movement state, moving faster than either
	 * threshold, and short of the freefall distance.
	 */
	private static boolean isMovingJumpMode(CapeMotionSample sample) {
		boolean movingByHorizontal = sample.horizontalSpeed() > JUMP_WAVE_HORIZONTAL_THRESHOLD;
		boolean movingByWalk = sample.walkSpeed() > JUMP_WAVE_WALK_SPEED_THRESHOLD;
		return !sample.onGround()
				&& !sample.inWater()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.fallFlying()
				&& !sample.riding()
				&& !sample.capeCrouching()
				&& (movingByHorizontal || movingByWalk)
				&& sample.fallDistance() <= FALL_PIVOT_MIN_FALL_DISTANCE;
	}

	/**
	 * Same context as the moving-jump check but with no speed or crouch requirement, so a crouch
	 * jump still counts.
	 */
	private static boolean isJumpWaveMode(CapeMotionSample sample) {
		return !sample.onGround()
				&& !sample.inWater()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.fallFlying()
				&& !sample.riding()
				&& sample.fallDistance() <= FALL_PIVOT_MIN_FALL_DISTANCE;
	}

	/**
	 * Floating idle is in water, off the ground and moving horizontally slower than 0.06.
	 */
	private static boolean isWaterFloatIdle(CapeMotionSample sample) {
		return sample.inWater()
				&& !sample.swimming()
				&& !sample.onGround()
				&& !sample.riding()
				&& !sample.onClimbable()
				&& sample.horizontalSpeed() < 0.06F;
	}

	private static boolean isWaterBottomIdle(CapeMotionSample sample) {
		return sample.inWater()
				&& !sample.swimming()
				&& sample.onGround()
				&& !sample.riding()
				&& !sample.onClimbable()
				&& sample.horizontalSpeed() < 0.08F;
	}

	private static boolean isWaterBottomWalk(CapeMotionSample sample) {
		return sample.inWater()
				&& !sample.swimming()
				&& sample.onGround()
				&& !sample.riding()
				&& !sample.onClimbable()
				&& sample.horizontalSpeed() >= 0.08F;
	}

	/**
	 * Crouching on the bottom uses the shift key state rather than the crouch flag.
	 */
	private static boolean isWaterBottomCrouch(CapeMotionSample sample) {
		return sample.inWater()
				&& !sample.swimming()
				&& sample.onGround()
				&& sample.shiftDown()
				&& !sample.riding()
				&& !sample.onClimbable();
	}

	/**
	 * Idle needs every speed, turn and strafe magnitude under a small threshold and no gliding,
	 * water, riding or climbing.
	 */
	private static boolean isIdleMicroMode(CapeMotionSample sample) {
		return !sample.fallFlying()
				&& !sample.swimming()
				&& !sample.inWater()
				&& !sample.riding()
				&& !sample.onClimbable()
				&& sample.walkSpeed() < IDLE_SPEED_DEADZONE
				&& sample.horizontalSpeed() < 0.020F
				&& Math.abs(sample.turnDelta()) < 0.035F
				&& Math.abs(sample.strafe()) < 0.030F;
	}

	/**
	 * False when the entity has no Curios inventory or no back handler.
	 */
	private static boolean hasSophisticatedBackpackInBackSlot(LivingEntity entity) {
		return CuriosApi.getCuriosInventory(entity)
				.flatMap(inventory -> inventory.getStacksHandler("back"))
				.map(DynamicCapeLayer::containsSophisticatedBackpack)
				.orElse(false);
	}

	/**
	 * Any chest item whose registry namespace matches the backpack namespace counts as a backpack.
	 */
	private static boolean hasSophisticatedBackpackInArmorSlot(LivingEntity entity) {
		ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
		if (chest.isEmpty()) {
			return false;
		}
		Identifier itemId = BuiltInRegistries.ITEM.getKey(chest.getItem());
		return itemId != null && "sophisticatedbackpacks".equals(itemId.getNamespace());
	}

	private static boolean hasElytraEquipped(LivingEntity entity) {
		return entity.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
	}

	/**
	 * Chest armor excludes an empty slot, an elytra and backpack-namespace items, then requires an
	 * equippable component whose slot is the chest.
	 */
	private static boolean hasChestArmorEquipped(LivingEntity entity) {
		ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
		if (chest.isEmpty()) {
			return false;
		}
		if (chest.is(Items.ELYTRA)) {
			return false;
		}
		Identifier itemId = BuiltInRegistries.ITEM.getKey(chest.getItem());
		if (itemId != null && "sophisticatedbackpacks".equals(itemId.getNamespace())) {
			return false;
		}
		Equippable equippable = chest.get(DataComponents.EQUIPPABLE);
		return equippable != null && equippable.slot() == EquipmentSlot.CHEST;
	}

	/**
	 * Returns true on the first non-empty, rendered stack from the backpack namespace.
	 */
	private static boolean containsSophisticatedBackpack(ICurioStacksHandler handler) {
		for (int i = 0; i < handler.getStacks().getSlots(); i++) {
			ItemStack stack = handler.getStacks().getStackInSlot(i);
			if (stack.isEmpty()) {
				continue;
			}
			// Slots beyond the render flag list count as rendered.
			boolean rendered = handler.getRenders().size() <= i || handler.getRenders().get(i);
			if (!rendered) {
				continue;
			}
			Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (itemId != null && "sophisticatedbackpacks".equals(itemId.getNamespace())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes entries through the iterator, which avoids a concurrent modification error while
	 * looping over the map.
	 */
	private void pruneOldStates() {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<Integer, RuntimeState>> iterator = runtimeStates.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, RuntimeState> entry = iterator.next();
			if (now - entry.getValue().lastTouchedMs > RUNTIME_STATE_TTL_MS) {
				iterator.remove();
			}
		}
	}

	// === Shared utilities ===
	private boolean hasLayer(ItemStack stack, EquipmentClientInfo.LayerType layerType) {
		// False when the stack has no equippable or no asset id; otherwise it reports whether the
		// asset defines any layer of the given type.
		Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
		if (equippable == null) {
			return false;
		}
		if (equippable.assetId().isEmpty()) {
			return false;
		}
		EquipmentClientInfo equipmentInfo = equipmentAssets.get(equippable.assetId().get());
		return !equipmentInfo.getLayers(layerType).isEmpty();
	}

	/**
	 * Runtime simulation state for one entity render stream.
	 */
	static final class RuntimeState {
		/**
		 * Each state owns its baked model, cell grid and target field.
		 */
		final CapeModel model;
		final CapeCell[][] cells = CapeCell.createGrid();
		final CapeTargetField field = new CapeTargetField();

		float accumulatorTicks;
		/**
		 * NaN until the first render, so computeFrameDtTicks can tell the first frame apart.
		 */
		float lastRenderAgeInTicks = Float.NaN;
		float simAgeInTicks;
		CapeFrameInput latestInput;
		boolean hasInput;

		float smoothedLateralIntent;
		float smoothedTurnDelta;
		float smoothedTrailingCenter = 0.5F;
		float smoothedLadderActivity;
		float smoothedLadderDirection;
		float smoothedSwimActivity;
		float prevSmoothedSwimActivity;
		float swimMotionTime;
		float prevSwimMotionTime;
		float smoothedRideActivity;
		final float[] smoothedLateralYChain = new float[CapeModel.COLS];
		float smoothedIdleSettle;
		float smoothedIdleMicro;
		float prevSmoothedIdleMicro;
		float idleMicroTime;
		float prevIdleMicroTime;
		float smoothedFallActivation;
		float smoothedXRootTilt;
		float prevSmoothedXRootTilt;
		float smoothedFallPivot;
		float prevSmoothedFallPivot;
		float smoothedFallRenderPivot;
		float prevSmoothedFallRenderPivot;
		float smoothedFallShake;
		float prevSmoothedFallShake;
		float fallShakeTime;
		float prevFallShakeTime;
		float smoothedFastPivot;
		float prevSmoothedFastPivot;
		float smoothedFastSpeed;
		float prevSmoothedFastSpeed;
		float fastMotionTime;
		float prevFastMotionTime;
		float smoothedJumpWave;
		float prevSmoothedJumpWave;
		float smoothedCapeCrouch;
		float prevSmoothedCapeCrouch;
		float smoothedElytraPassive;
		float prevSmoothedElytraPassive;
		float smoothedElytraFlight;
		float prevSmoothedElytraFlight;
		float smoothedElytraFlightSpeed;
		float prevSmoothedElytraFlightSpeed;
		float elytraFlightTime;
		float prevElytraFlightTime;
		float smoothedWaterFloat;
		float prevSmoothedWaterFloat;
		float smoothedWaterBottom;
		float prevSmoothedWaterBottom;
		float smoothedWaterBottomWalk;
		float prevSmoothedWaterBottomWalk;
		float smoothedWaterBottomCrouch;
		float prevSmoothedWaterBottomCrouch;
		float smoothedWaterSinkMove;
		float prevSmoothedWaterSinkMove;
		float smoothedWaterRiseMove;
		float prevSmoothedWaterRiseMove;
		float smoothedWaterVerticalDir;
		float waterFloatTime;
		float prevWaterFloatTime;
		float damageJolt;
		float prevDamageJolt;
		float damageJoltTime;
		float prevDamageJoltTime;
		int lastHurtTime;
		int simStepIndex;
		/**
		 * Starts far in the past so the first takeoff passes the retrigger check.
		 */
		int lastTakeoffStep = -1000;
		float jumpWaveAge;
		float jumpWaveEnvelope;
		float prevJumpWaveEnvelope;
		float jumpWaveTime;
		float prevJumpWaveTime;
		float smoothedElytraIdle;
		float prevSmoothedElytraIdle;
		float elytraIdleTime;
		float prevElytraIdleTime;
		float landingRecovery;
		boolean landingGroundStateInitialized;
		boolean prevOnGroundForLanding;
		boolean wasFreefalling;
		boolean groundStateInitialized;
		boolean wasOnGround;

		float prevYRot = Float.NaN;
		float prevBodyRot = Float.NaN;
		float prevVehicleYRot = Float.NaN;

		boolean hasVisualPositionSample;
		double prevVisualX;
		double prevVisualY;
		double prevVisualZ;

		float smoothedVisualHorizontalSpeed;
		float smoothedVisualVerticalSpeed;
		float smoothedVisualLocalSideSpeed;
		float smoothedVisualLocalForwardSpeed;

		/**
		 * Wall-clock time of the last submitted frame, compared against RUNTIME_STATE_TTL_MS.
		 */
		long lastTouchedMs;

		/**
		 * Bakes a fresh cape layer from the model set for this entity alone.
		 */
		RuntimeState(EntityModelSet modelSet) {
			this.model = new CapeModel(modelSet.bakeLayer(CapeModel.LAYER_LOCATION));
		}
	}

}
