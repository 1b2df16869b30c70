package com.lanlanix.cape;

import net.minecraft.util.Mth;

/**
 * Centralized dynamic-cape tuning recipe and helpers.
 * Keep gameplay constants visual and deterministic (no runtime IO).
 */
public final class DynamicCapeTuning {
	// Locomotion basics
	public static final float WALK_FREQ = 0.45f; // Base oscillation speed.
	public static final float WALK_FREQ_SPEED_WEIGHT = 8.0f; // How much fast movement shortens wave period.
	public static final float WALK_FREQ_SPEED_MUL = 1.35f; // Max frequency multiplier from movement speed.

	// Shared locomotion base profiles (vanilla-like warped waves)
	public static final float LOCOMOTION_ACTIVITY_WALK_SPEED_WEIGHT = 20.2f; // Walk speed -> locomotion activity ramp.
	public static final float LOCOMOTION_ACTIVITY_CAPE_LEAN_WEIGHT = 0.05f; // Vanilla capeLean feed into activity.
	public static final float LOCOMOTION_ACTIVITY_CAPE_FLAP_WEIGHT = 0.025f; // Vanilla flap feed into activity.
	public static final float LOCOMOTION_YZ_ACTIVITY_WEIGHT = 7.5f;
	public static final float LOCOMOTION_CENTER_WAVE_PHASE = 0.28f; // Main center wave frequency (top row).
	public static final float LOCOMOTION_CENTER_WAVE_ROW_PHASE = 0.45f; // Extra wave phase around center by row.
	public static final float LOCOMOTION_CENTER_WAVE_EDGE_GAIN = 0.35f; // Additional center-wave amplitude gain toward bottom rows.
	public static final float LOCOMOTION_Y_WAVE_AMPLITUDE = 2.25f; // Vanilla-like shared vertical wave amplitude.
	public static final float LOCOMOTION_Z_WAVE_AMPLITUDE = 1.5f; // Vanilla-like shared depth wave amplitude.
	public static final float IDLE_SPEED_DEADZONE = 0.01f; // Idle cape staticity.

	// Vehicle locomotion
	public static final float RIDE_ACTIVITY_SPEED_WEIGHT = 7.0f; // Vehicle speed contribution to activity.
	public static final float RIDE_ACTIVITY_TURN_WEIGHT = 0.85f; // Vehicle turn contribution to activity.
	public static final float RIDE_ACTIVITY_RESPONSE = 0.12f; // Boat/mount influence smoothing.

	public static final float FAST_PIVOT_WALK_THRESHOLD = 0.62f; // Starts sprint-like inertia.
	public static final float FAST_PIVOT_WALK_TO_ACTIVITY = 2.3f; // Run-speed mapping to activity.
	public static final float FAST_PIVOT_HORIZONTAL_THRESHOLD = 0.22f; // Horizontal speed threshold.
	public static final float FAST_PIVOT_HORIZONTAL_TO_ACTIVITY = 3.0f; // Horizontal speed mapping.
	public static final float FAST_PIVOT_CREATIVE_SPEED_TO_ACTIVITY = 5.0f; // Creative flight speed mapping.
	public static final float FAST_PIVOT_TURN_TO_ACTIVITY = 1.2f; // Turn speed mapping.
	public static final float FAST_PIVOT_TURN_BONUS = 0.28f; // Yaw-delta bonus for fast pivot mode.
	public static final float FAST_PIVOT_ENTER = 0.14f; // Inertia ramp enter threshold.
	public static final float FAST_PIVOT_EXIT = 0.15f; // Inertia ramp exit threshold (hysteresis).
	public static final float FAST_PIVOT_EXIT_AIR = 0.26f; // Mid-air exit threshold.
	public static final float FAST_PIVOT_CREATIVE_ENTER = 0.07f;
	public static final float FAST_PIVOT_CREATIVE_EXIT = 0.14f;
	public static final float FAST_PIVOT_SPEED_SMOOTH_ENTER = 0.10f; // Turn/speed hint smooth response near enter.
	public static final float FAST_PIVOT_SPEED_SMOOTH_EXIT = 0.16f; // Turn/speed hint smooth response near exit.

	public static final float YZ_SMOOTH_HORIZONTAL_TOP = 0.26f; // Horizontal motion smoothing amount at cape top.
	public static final float YZ_SMOOTH_HORIZONTAL_BOTTOM = 0.42f; // Horizontal motion smoothing amount at cape bottom.
	public static final float YZ_SMOOTH_VERTICAL_TOP = 0.18f; // Vertical motion smoothing amount at cape top.
	public static final float YZ_SMOOTH_VERTICAL_BOTTOM = 0.28f; // Vertical motion smoothing amount at cape bottom.

	// Sway profiles
	public static final float SWAY_BASE_FREQ = 0.34f; // Base sway frequency.
	public static final float SWAY_FREQ_SPEED_MUL = 1.65f; // Max sway-frequency speed gain.
	public static final float SWAY_FREQ_WALK_SPEED_WEIGHT = 10.0f; // Entity walk speed contribution to sway frequency.
	public static final float SWAY_FREQ_HORIZONTAL_SPEED_WEIGHT = 4.0f; // Horizontal speed contribution to sway frequency.
	public static final float SWAY_FREQ_VERTICAL_SPEED_WEIGHT = 5.0f; // Vertical speed contribution to sway frequency.
	public static final float SWAY_FREQ_RIDE_SPEED_WEIGHT = 5.5f; // Vehicle speed contribution to sway frequency.
	public static final float SWAY_PHASE_SPREAD = 0.9f; // Column-to-column sway phase spread.
	public static final float SWAY_ROW_PHASE = 1.1f; // Row-based sway frequency progression.
	public static final float SWAY_TWIST_PHASE = 2.4f; // Extra phase for mid/bottom twist.
	public static final float SWAY_LADDER_DIRECTION_PHASE = 0.55f; // Ladder direction sway phase bias.
	public static final float SWAY_RIDE_TURN_PHASE = 0.35f; // Turn-based sway phase bias when riding.
	public static final float SWAY_Y = 1.55f; // Vertical sway travel.
	public static final float SWAY_Z = 1.2f; // Depth sway travel.
	public static final float SWAY_ROW_BASE_WEIGHT = 0.3f; // Sway falloff near top rows.
	public static final float SWAY_ROW_EXTRA_WEIGHT = 0.7f; // Sway ramp toward bottom rows.
	public static final float SWAY_MUL_LOCOMOTION = 0.6f;
	public static final float SWAY_MUL_CROUCH = 0.3f;
	public static final float SWAY_MUL_LADDER = 0.95f;
	public static final float SWAY_MUL_SWIM = 0.28f;
	public static final float SWAY_MUL_FALL_FLYING = 0.5f;
	public static final float SWAY_MUL_RIDE_BOAT = 0.8f;
	public static final float SWAY_MUL_RIDE_MOUNT = 1.35f;
	public static final float SWAY_DIRECTION_LATERAL_WEIGHT = 1.0f; // Horizontal-direction contribution to sway bias.
	public static final float SWAY_DIRECTION_LADDER_WEIGHT = 0.7f; // Climb-speed contribution to sway bias.
	public static final float SWAY_DIRECTION_RIDE_WEIGHT = 0.8f; // Vehicle-speed contribution to sway bias.
	public static final float LADDER_SPEED_TO_ACTIVITY = 12.0f; // Climb speed impact on secondary ladder bump.
	public static final float LADDER_ACTIVITY_RESPONSE = 0.16f; // Ladder secondary-bump smoothing.
	public static final float LADDER_OSCILLATION_MUL = 1.6f; // Extra visible ladder primary oscillation.
	public static final float LADDER_DIRECTION_RESPONSE = 0.14f; // Smoothing for ladder up/down direction sign.

	// Equipped elytra profile
	public static final float ELYTRA_EQUIPPED_OSC_MUL = 0.2f; // Base cape freedom as elytra damps.
	public static final float ELYTRA_EQUIPPED_CROUCH_MUL = 0.75f; // Crouch clamp reduction when equipped elytra damps crouch.
	public static final float ELYTRA_EQUIPPED_FALL_EFFECT_MUL = 0.33f; // Fall effect reduction with elytra on.

	// Fall silhouette
	public static final float FALL_PIVOT_MIN_FALL_DISTANCE = 1.35f;
	public static final float FALL_PIVOT_ACTIVATION_START_DISTANCE = 0.85f;
	public static final float FALL_PIVOT_ACTIVATION_END_DISTANCE = 2.35f;
	public static final float FALL_PIVOT_ACTIVATION_ENTER_RESPONSE = 0.07f;
	public static final float FALL_PIVOT_ACTIVATION_EXIT_RESPONSE = 0.08f;
	public static final float FALL_PIVOT_ACTIVATION_MIN_VERTICAL_SPEED = -0.10f;
	public static final float FALL_PIVOT_SPEED_THRESHOLD = -0.18f; // Internal eased fall-pivot metric.
	public static final float FALL_PIVOT_SPEED_TO_STRENGTH = 3.0f; // Internal eased fall-pivot metric.
	public static final float FALL_PIVOT_ENTER = 0.1872f; // Keyframe/transition entry threshold.
	public static final float FALL_RENDER_PIVOT_ENTER = 0.115f; // Final render pivot entry threshold.
	public static final float FALL_RENDER_PIVOT_EXIT_AIR = 0.13f;
	public static final float FALL_RENDER_PIVOT_EXIT_GROUND = 0.18f;
	public static final float FALL_PIVOT_ENTRY_CARRY_MUL = 0.85f;
	public static final float FALL_PIVOT_EXIT_AIR = 0.16f;
	public static final float FALL_PIVOT_EXIT_GROUND = 0.085f;
	public static final float FALL_PIVOT_SHAKE_RESPONSE = 0.1f;
	public static final float FALL_PIVOT_SHAKE_SPEED_BASE = 1.0f;
	public static final float FALL_PIVOT_SHAKE_SPEED_ACTIVITY = 0.35f;
	public static final float FALL_PIVOT_SHAKE_MULT = 0.4f;
	public static final float FALL_PIVOT_SHAKE_FREQ = 0.4f; // Fall-pivot secondary shake frequency.
	public static final float FALL_PIVOT_SHAKE_PHASE_SPREAD = 1.0f; // Fall-pivot shake column phase spread.
	public static final float FALL_PIVOT_SHAKE_ROW_PHASE = 1.25f; // Fall-pivot shake row phase progression.
	public static final float FALL_PIVOT_SHAKE_TWIST_PHASE = 2.3f; // Fall-pivot shake twist phase.
	public static final float FALL_PIVOT_SHAKE_Y = 0.8f;
	public static final float FALL_PIVOT_SHAKE_Z = 0.7f;
	public static final float FALL_PIVOT_SHAKE_ROW_START = 0.03f;
	public static final float FALL_PIVOT_SHAKE_ROOT_DAMP = 0.15f;
	public static final float FALL_FLUTTER_FREQ = 0.3625f; // Fall flutter primary frequency.
	public static final float FALL_FLUTTER_SECONDARY_FREQ = 2.1f; // Fall flutter secondary frequency.
	public static final float FALL_FLUTTER_PHASE_SPREAD = 0.73f; // Fall flutter shared column/row phase spread.
	public static final float FALL_FLUTTER_ROW_PHASE = 5.2f; // Fall flutter row-phase progression.
	public static final float FALL_FLUTTER_COL_PHASE = 2.8f; // Fall flutter column-phase progression.
	public static final float FALL_FLUTTER_X = 9.6f;
	public static final float FALL_FLUTTER_Y = 0.76f;
	public static final float FALL_FLUTTER_Z = 3.84f;
	public static final float FALL_MOVEMENT_INFLUENCE_MUL = 0.0f;
	public static final float FALL_RENDER_MOVEMENT_MUL = 0.18f;

	public static final float FAST_MODE_Y_MUL = 0.32f;
	public static final float FAST_MODE_Z_MUL = 0.35f;
	public static final float FAST_MODE_OSC_FREQ = 0.16f; // Fast-mode sine wave frequency.
	public static final float FAST_MODE_OSC_TIME_BASE = 0.16f; // Base fast-mode oscillation speed.
	public static final float FAST_MODE_OSC_TIME_ACTIVITY = 0.24f; // Fast-mode oscillation activity gain.
	public static final float FAST_MODE_OSC_Y = 0.7f; // Fast-mode sine-wave vertical amplitude.
	public static final float FAST_MODE_OSC_Z = 0.95f; // Fast-mode sine-wave depth amplitude.

	// Static X silhouette (single root tilt + flutter-ready per-column samples).
	public static final float X_IDLE_TILT_DEG = 3.5f; // Top X tilt at rest.
	public static final float X_ROOT_WALK_TILT_DEG = 24.0f; // Top X tilt once walking starts.
	public static final float X_ROOT_RUN_TILT_DEG = 52.0f; // Top X tilt for higher horizontal speed.
	public static final float X_ROOT_MAX_TILT_DEG = 82.0f; // Fast-run X tilt ceiling.
	public static final float X_TAIL_WALK_TILT_DEG = 8.0f; // Bottom X tilt while walking.
	public static final float X_TAIL_RUN_TILT_DEG = 12.0f; // Bottom X tilt during strong speed.
	public static final float X_TAIL_MAX_TILT_DEG = 5.0f; // Fast-movement bottom X tilt.
	public static final float X_LEG_COVER_WALK_MIN_DEG = 34.0f; // Leg coverage target at light ground movement.
	public static final float X_LEG_COVER_RUN_MIN_DEG = 62.0f; // Leg coverage target at stronger movement.
	public static final float X_ROOT_ENTER_RESPONSE = 0.22f; // X silhouette smoothing on movement enter.
	public static final float X_ROOT_EXIT_RESPONSE = 0.14f; // X silhouette smoothing on movement exit.
	public static final float X_SPEED_DEADZONE = 0.015f; // Keeps X mostly still for tiny jitter.
	public static final float X_WALK_SPEED = 0.09f; // Walk horizontal speed threshold.
	public static final float X_RUN_SPEED = 0.14f; // Run horizontal speed threshold for max run pose.
	public static final float X_SPEED_FOR_MAX = 0.65f; // Beyond this, X uses the fast-max tilt ceiling.
	public static final float X_CROUCH_MUL = 0.72f; // Keeps crouch X visible but softer.
	public static final float X_CROUCH_AIR_MAX_TILT_DEG = 7.0f; // Caps crouch X tilt while airborne.
	public static final float X_CROUCH_WAVE_MUL = 0.48f; // Softens locomotion wave spread during crouch.
	public static final float X_CROUCH_INTEGRATOR_GAIN_MUL = 0.78f; // Reduces horizontal drive strength for crouched capes.
	public static final float X_CROUCH_INTEGRATOR_DAMPING_MUL = 0.92f; // Adds a little extra damping for lower-body stability.
	public static final float X_CLIMB_MUL = 0.55f; // Reduces X silhouette on ladders/climb states.
	public static final float X_WATER_MUL = 0.55f; // Reduces X silhouette in water.
	public static final float X_SWIM_MUL = 0.18f; // Keeps swim X muted.
	public static final float X_SWIM_WAVE_MUL = 0.16f; // Flattens swim-only X shaping.
	public static final float X_ELYTRA_FLIGHT_MUL = 0.18f; // Mutes X shaping during elytra flight.
	public static final float X_ROW_TOP_WEIGHT = 0.4f; // Keeps the X envelope anchored near the cape top.
	public static final float X_ROW_BOTTOM_WEIGHT = 1.65f; // Gives the lower rows more X travel.
	public static final float X_MOVEMENT_WAVE_ACTIVITY_WALK_WEIGHT = 2.4f;
	public static final float X_MOVEMENT_WAVE_ACTIVITY_HORIZONTAL_WEIGHT = 3.2f;
	public static final float X_MOVEMENT_WAVE_ACTIVITY_VERTICAL_WEIGHT = 2.0f;
	public static final float X_MOVEMENT_WAVE_TIME_SPEED = 0.126f;
	public static final float X_MOVEMENT_WAVE_SPEED_MUL = 2.2f;
	public static final float X_MOVEMENT_WAVE_ROW_PHASE = 5.4f;
	public static final float X_MOVEMENT_WAVE_COL_PHASE = 0.08f;
	public static final float X_MOVEMENT_WAVE_BASE_DEG = 7.64f;
	public static final float X_MOVEMENT_WAVE_JUMP_BOOST_DEG = 16.38f;
	public static final float X_MOVEMENT_WAVE_FALL_SUPPRESS_MUL = 0.25f;
	public static final float X_FALL_ROOT_TILT_DEG = 170.0f;
	public static final float X_FALL_PIVOT_TILT_DEG = 30.0f;

	// Jump/fall transitions (hysteresis + curves)
	public static final float JUMP_WAVE_HORIZONTAL_THRESHOLD = 0.045f; // Horizontal speed to activate jump wave.
	public static final float JUMP_WAVE_WALK_SPEED_THRESHOLD = 0.035f; // Fallback jump-wave threshold.
	public static final float JUMP_WAVE_SPEED_TO_ACTIVITY = 4.0f; // Fallback jump-wave activity gain.
	public static final float JUMP_WAVE_WALK_TO_ACTIVITY = 2.3f; // Fallback jump-wave activity gain.
	public static final float JUMP_FAST_PIVOT_WALK_SPEED_THRESHOLD = 0.04f; // Keeps jump inertia alive during active airborne walk.
	public static final float JUMP_FAST_PIVOT_WALK_TO_ACTIVITY = 2.4f; // Converts horizontal speed into airborne inertia.
	public static final float JUMP_FAST_PIVOT_HOLD_MUL = 0.975f; // Per-tick retention for airborne swing.
	public static final int JUMP_WAVE_RETRIGGER_STEPS = 8; // Steps between jump pulses in mid-air.
	public static final float JUMP_WAVE_TAKEOFF_PUNCH = 0.72f; // Immediate jump pop-in when takeoff is detected.
	public static final float JUMP_WAVE_CROUCH_TARGET_MUL = 0.45f; // Crouch jump target scale.
	public static final float JUMP_WAVE_CROUCH_TAKEOFF_PUNCH = 0.2f; // Crouch jump takeoff pop-in.
	public static final float JUMP_WAVE_ENTER = 0.12f; // Enter threshold on climbing side.
	public static final float JUMP_WAVE_EXIT = 0.08f; // Exit threshold on descending side.
	public static final float JUMP_WAVE_FALL_FADE_START_SPEED = -0.06f;
	public static final float JUMP_WAVE_FALL_FADE_END_SPEED = -0.34f;
	public static final float JUMP_WAVE_OSC_FREQ = 0.10f; // Secondary jump oscillation frequency.
	public static final float JUMP_WAVE_TIME_SPEED = 1.0f;
	public static final float JUMP_WAVE_Z = 0.45f; // Jump wave depth push.
	public static final float JUMP_WAVE_CROUCH_Z_MUL = 0.55f; // Reduces jump depth when crouching.
	public static final float JUMP_WAVE_ROW_PHASE = 1.1f; // Jump wave row progression.
	public static final float JUMP_WAVE_COL_PHASE = 0.05f; // Jump wave column offset.
	public static final float JUMP_WAVE_SECONDARY_MUL = 0.1f; // Secondary jump swing multiplier.
	public static final float JUMP_WAVE_ENVELOPE_DURATION = 7.0f; // Takeoff envelope length.
	public static final float JUMP_WAVE_ENVELOPE_START = 0.92f;
	public static final float JUMP_WAVE_ENVELOPE_MAX = 1.02f;
	public static final float JUMP_WAVE_CROUCH_ENVELOPE_START = 0.18f;
	public static final float JUMP_WAVE_CROUCH_ENVELOPE_MAX = 0.62f;
	public static final float JUMP_WAVE_CROUCH_TIME_KICK = 0.06f;
	public static final float JUMP_WAVE_ENVELOPE_EXIT_RESPONSE = 0.10f;
	public static final float JUMP_WAVE_FALL_PRIORITY_FADE_START = 0.04f;
	public static final float JUMP_WAVE_FALL_PRIORITY_FADE_END = 0.28f;
	public static final float JUMP_WAVE_FALL_EXIT_RESPONSE = 0.34f;
	public static final float JUMP_WAVE_FAST_OSC_DAMP = 0.18f; // Keeps fast jump pivots from double-stacking too aggressively.
	public static final float JUMP_WAVE_FAST_SUPPRESS_Y = 0.55f;
	public static final float JUMP_WAVE_FAST_SUPPRESS_Z = 0.58f;

	// Early trailing
	public static final float STRAFE_TRAIL_SHIFT = 0.22f; // Small horizontal swing under lateral movement.
	public static final float STRAFE_TRAIL_RADIUS = 0.46f;
	public static final float TRAILING_CENTER_RESPONSE = 0.17f;
	public static final float TRAILING_CENTER_RETURN_ZONE = 0.24f;
	public static final float TRAILING_CENTER_RETURN_RESPONSE = 0.14f;

	// Lateral intent and turning
	public static final float LATERAL_INTENT_RESPONSE = 0.15f;
	public static final float TURN_DELTA_SMOOTH_ENTER = 0.22f;
	public static final float TURN_DELTA_SMOOTH_EXIT = 0.14f;
	public static final float TURN_DELTA_SMOOTH_ZERO_CLAMP = 0.015f;
	public static final float LATERAL_RELEASE_RESPONSE = 0.4f;
	public static final float IDLE_TURN_RELEASE_RESPONSE = 0.2f;
	public static final float LATERAL_SIDE_SPEED_SCALE = 14.0f;
	public static final float LATERAL_SIDE_DEADZONE = 0.015f;
	public static final float LATERAL_TURN_ASSIST = 0.15f;
	public static final float IDLE_TURN_ASSIST_MUL = 1.8f;
	public static final float IDLE_TURN_YZ_ACTIVITY_WEIGHT = 2.2f;
	public static final float IDLE_TURN_Y_BONUS = 1.25f;
	public static final float IDLE_TURN_Z_BONUS = 1.6f;
	public static final float LATERAL_INTENT_IDLE_DEADZONE = 0.11f;
	public static final float LATERAL_INTENT_ZERO_CLAMP = 0.03f;
	public static final float LATERAL_Y_BASE = 1.45f;
	public static final float LATERAL_Y_EDGE = 1.05f;
	public static final float LATERAL_Y_CHAIN_AMPLITUDE = 1.3f;
	public static final float LATERAL_Y_CHAIN_LEAD_RESPONSE = 0.34f;
	public static final float LATERAL_Y_CHAIN_CHASE_RESPONSE = 0.08f;
	public static final float LATERAL_Y_CHAIN_PROPAGATION = 0.88f;
	public static final float LATERAL_Y_CHAIN_RELEASE_RESPONSE = 0.14f;
	public static final float LATERAL_Y_CHAIN_IDLE_DEADZONE = 0.06f;
	public static final float LATERAL_Y_CHAIN_ROW_TOP = 0.42f;
	public static final float LATERAL_Y_CHAIN_ROW_BOTTOM = 1.0f;
	public static final float LATERAL_Y_CHAIN_BASE_SUPPRESS = 0.45f;
	public static final float LATERAL_Z_BASE = 0.55f;
	public static final float FLUTTER_Z_AMPLITUDE = 0.55f;
	public static final float FLUTTER_COLUMN_PHASE_TOP = 0.05f;
	public static final float FLUTTER_COLUMN_PHASE_BOTTOM = 0.01f;

	// Y/Z gain and swing
	public static final float Y_GAIN = 0.7f;
	public static final float Y_BASE_AMPLITUDE_MUL = 1.15f;
	public static final float Y_SPEED_BOOST_WALK_WEIGHT = 0.9f;
	public static final float Y_SPEED_BOOST_HORIZONTAL_WEIGHT = 2.0f;
	public static final float Y_SPEED_BOOST_MAX = 0.2f;
	public static final float Z_BASE_AMPLITUDE_MUL = 1.035f;
	public static final float Z_SWING_GAIN = 0.05f;
	public static final float Z_SWING_SIDE_SCALE = 11.0f;
	public static final float Z_SWING_TURN_SCALE = 0.35f;
	public static final float TURN_FALLBACK_STRAFE_SCALE = 2.0f;
	public static final float TURN_FALLBACK_YAW_SCALE = 4.0f;
	public static final float TURN_FALLBACK_DEADZONE = 0.06f;
	public static final float Z_SWING_IDLE_MUL = 0.25f;

	// Elytra activity model + touch-ground landing recovery
	public static final float ELYTRA_Y_MUL = 1.05f;
	public static final float ELYTRA_Z_MUL = 1.15f;
	public static final float ELYTRA_YZ_SPEED_WEIGHT = 9.0f;
	public static final float ELYTRA_YZ_TURN_WEIGHT = 2.1f;
	public static final float ELYTRA_TURN_ASSIST_MUL = 2.1f;
	public static final float ELYTRA_LATERAL_INTENT_MUL = 1.55f;
	public static final float ELYTRA_TURN_Y_BONUS = 1.75f;
	public static final float ELYTRA_TURN_Z_BONUS = 1.4f;
	public static final float ELYTRA_FLUTTER_FREQ_BASE = 0.22f;
	public static final float ELYTRA_FLUTTER_FREQ_SPEED_MUL = 1.5f;
	public static final float ELYTRA_IDLE_ENTER_RESPONSE = 0.08f;
	public static final float ELYTRA_IDLE_EXIT_RESPONSE = 0.18f;
	public static final float ELYTRA_IDLE_BASE_MUL = 0.05f;
	public static final float ELYTRA_IDLE_CELL_DAMP = 0.86f;
	public static final float ELYTRA_IDLE_VEL_DAMP = 0.7f;
	public static final float ELYTRA_IDLE_OSC_FREQ = 0.09f;
	public static final float ELYTRA_IDLE_Y_DEG = 0.08f;
	public static final float ELYTRA_IDLE_Z_DEG = 0.12f;
	public static final float ELYTRA_PASSIVE_ENTER_RESPONSE = 0.1f;
	public static final float ELYTRA_PASSIVE_EXIT_RESPONSE = 0.18f;
	public static final float ELYTRA_FLIGHT_ENTER_RESPONSE = 0.12f;
	public static final float ELYTRA_FLIGHT_EXIT_RESPONSE = 0.16f;
	public static final float ELYTRA_FLIGHT_ROOT_X_MUL = 0.14f;
	public static final float ELYTRA_FLIGHT_CELL_X_MUL = 0.16f;
	public static final float ELYTRA_FLIGHT_Y_MUL = 0.18f;
	public static final float ELYTRA_FLIGHT_Z_MUL = 0.18f;
	public static final float ELYTRA_FLIGHT_ROOT_TILT_DEG = 6.0f;
	public static final float ELYTRA_FLIGHT_TAIL_TILT_DEG = 7.0f;
	public static final float ELYTRA_FLIGHT_OSC_TIME_BASE = 0.14f;
	public static final float ELYTRA_FLIGHT_OSC_TIME_ACTIVITY = 0.23f;
	public static final float ELYTRA_FLIGHT_OSC_SPEED_HORIZONTAL_WEIGHT = 1.35f;
	public static final float ELYTRA_FLIGHT_OSC_SPEED_VERTICAL_WEIGHT = 0.65f;
	public static final float ELYTRA_FLIGHT_OSC_SPEED_ENTER_RESPONSE = 0.12f;
	public static final float ELYTRA_FLIGHT_OSC_SPEED_EXIT_RESPONSE = 0.18f;
	public static final float ELYTRA_FLIGHT_OSC_FREQ_SPEED_MIN = 0.75f;
	public static final float ELYTRA_FLIGHT_OSC_FREQ_SPEED_MAX = 1.85f;
	public static final float ELYTRA_FLIGHT_OSC_AMP_SPEED_MIN = 0.7f;
	public static final float ELYTRA_FLIGHT_OSC_AMP_SPEED_MAX = 1.8f;
	public static final float ELYTRA_FLIGHT_OSC_FREQ = 0.256f;
	public static final float ELYTRA_FLIGHT_OSC_ROW_PHASE = 0.95f;
	public static final float ELYTRA_FLIGHT_OSC_COL_PHASE = 0.34f;
	public static final float ELYTRA_FLIGHT_OSC_X = 1.032f;
	public static final float ELYTRA_FLIGHT_OSC_Y = 0.252f;
	public static final float ELYTRA_FLIGHT_OSC_Z = 0.444f;
	public static final float LANDING_RECOVERY_ENTER_PIVOT = 0.16f;
	public static final float LANDING_RECOVERY_DECAY = 0.06f;
	public static final float LANDING_RECOVERY_FAST_PIVOT_SUPPRESS = 0.65f;
	public static final float LANDING_RECOVERY_FAST_PIVOT_MIN_MUL = 0.05f; // Keeps a light post-landing pivot floor.
	public static final float LANDING_RECOVERY_FAST_RESPONSE_MUL = 0.45f; // Holds fast pivot responsiveness low right after touchdown.
	public static final float LANDING_RECOVERY_LOCOMOTION_SUPPRESS = 0.7f;
	public static final float LANDING_RECOVERY_INTEGRATOR_GAIN_MUL = 0.45f;
	public static final float LANDING_RECOVERY_INTEGRATOR_DAMPING = 0.74f;

	// Idle settle
	public static final float IDLE_SETTLE_WALK_DEADZONE = 0.11f;
	public static final float IDLE_SETTLE_TURN_DEADZONE = 0.04f;
	public static final float IDLE_SETTLE_STRAFE_DEADZONE = 0.06f;
	public static final float IDLE_SETTLE_WALK_WEIGHT = 9.0f;
	public static final float IDLE_SETTLE_HORIZONTAL_WEIGHT = 1.7f;
	public static final float IDLE_SETTLE_VERTICAL_WEIGHT = 7.0f;
	public static final float IDLE_SETTLE_TURN_WEIGHT = 0.85f;
	public static final float IDLE_SETTLE_STRAFE_WEIGHT = 0.8f;
	public static final float IDLE_SETTLE_SLIDE_DAMP_ON_GROUND = 0.4f;
	public static final float IDLE_SETTLE_TARGET_MUL = 0.35f;
	public static final float IDLE_SETTLE_ENTER_RESPONSE = 0.12f;
	public static final float IDLE_SETTLE_EXIT_RESPONSE = 0.32f;
	public static final float IDLE_SETTLE_Y_TARGET_MUL = 0.35f;
	public static final float IDLE_SETTLE_Z_TARGET_MUL = 0.4f;
	public static final float IDLE_SETTLE_Y_DAMPING = 0.965f;
	public static final float IDLE_SETTLE_Z_DAMPING = 0.962f;
	public static final float IDLE_SETTLE_VEL_CUTOFF = 0.02f;
	public static final float IDLE_SETTLE_SOFT_LOCK_START = 0.78f;
	public static final float IDLE_SETTLE_SOFT_LOCK_BLEND = 0.18f;
	public static final float IDLE_SETTLE_EXTRA_DAMP_START = 0.62f;
	public static final float IDLE_SETTLE_ALL_VEL_DAMPING = 0.9f;
	public static final float IDLE_SETTLE_MICRO_TARGET_CUTOFF = 0.04f;

	// Idle micro settle
	public static final float IDLE_MICRO_ENTER = 0.05f; // Micro-flutter enable threshold.
	public static final float IDLE_MICRO_EXIT = 0.12f; // Micro-flutter disable threshold.
	public static final float IDLE_MICRO_TIME_SPEED = 0.2f; // Idle flutter speed.
	public static final float IDLE_MICRO_X = 0.117f; // Idle flutter X amplitude.
	public static final float IDLE_MICRO_Y = 0.234f; // Idle flutter Y amplitude.
	public static final float IDLE_MICRO_Z = 0.4f; // Idle flutter Z amplitude.
	public static final float IDLE_MICRO_ROW_PHASE = 0.85f; // Idle flutter row phase.
	public static final float IDLE_MICRO_COL_PHASE = 0.16f; // Idle flutter column phase.
	public static final float IDLE_MICRO_SECONDARY_FREQ = 0.41f; // Secondary idle oscillation.
	public static final float IDLE_MICRO_EDGE_Z_BONUS = 0.15f; // Edge-only extra depth for idle flutter.

	// Advanced system
	public static final float CAPE_CROUCH_ENTER_RESPONSE = 0.72f;
	public static final float CAPE_CROUCH_EXIT_RESPONSE = 0.14f;
	public static final float WATER_OSC_FREQ = 0.014f; // Water motion wave.
	public static final float WATER_FLOAT_Y_OSC = 0.28f; // Floating bobbing.
	public static final float WATER_BOTTOM_Y_OSC = 0.09f; // Bottom-row up/down floating intensity.
	public static final float WATER_FLOAT_Z_OSC = 0.42f; // Floating depth drift.
	public static final float WATER_BOTTOM_Z_OSC = 0.16f; // Bottom-row depth drift.
	public static final float WATER_BOTTOM_WALK_YZ_MUL = 0.6f; // Damps bottom-row water YZ when walking in water.
	public static final float WATER_BOTTOM_WALK_FREQ_MUL = 0.75f; // Slows bottom-row water waves when walking in water.
	public static final float WATER_SINK_MOVE_Y_OSC = 0.32f; // Sinking upward drift while downward input.
	public static final float WATER_SINK_MOVE_Z_OSC = 0.42f; // Sinking depth while downward input.
	public static final float WATER_SINK_MOVE_OSC_AMP_MUL = 3.0f; // Shared underwater amplitude multiplier for sink motion.
	public static final float WATER_VERTICAL_YZ_OSC_MUL = 0.35f;
	public static final float WATER_VERTICAL_MODE_ENTER_SPEED = 0.006f;
	public static final float WATER_VERTICAL_MODE_EXIT_SPEED = 0.0025f;
	public static final float WATER_VERTICAL_MODE_RESPONSE_ENTER = 0.08f;
	public static final float WATER_VERTICAL_MODE_RESPONSE_EXIT = 0.14f;

	public static final float WATER_SINK_MOVE_Y_MUL = 0.7f; // Extra Y push while movement input downward.
	public static final float WATER_UNDERWATER_AMPLITUDE_MUL = 0.8f;
	public static final float WATER_RETURN_GAIN_MUL = 0.5f;

	// Swimming
	public static final float SWIM_SPEED_TO_ACTIVITY = 10.0f;
	public static final float SWIM_ACTIVITY_BASE = 0.68f;
	public static final float SWIM_ACTIVITY_ENTER_RESPONSE = 0.08f;
	public static final float SWIM_ACTIVITY_EXIT_RESPONSE = 0.12f;
	public static final float WATER_TO_SWIM_DECAY_MUL = 0.45f;
	public static final float SWIM_BACK_ROOT_X_MUL = 0.16f;
	public static final float SWIM_BACK_CELL_X_MUL = 0.2f;
	public static final float SWIM_BACK_Y_MUL = 0.24f;
	public static final float SWIM_BACK_Z_MUL = 0.24f;
	public static final float SWIM_BACK_ROOT_TILT_DEG = 6.0f;
	public static final float SWIM_BACK_TAIL_TILT_DEG = 7.0f;
	public static final float SWIM_BACK_DAMAGE_MUL = 0.35f;
	public static final float SWIM_BACK_OSC_TIME_BASE = 0.16f;
	public static final float SWIM_BACK_OSC_TIME_ACTIVITY = 0.28f;
	public static final float SWIM_BACK_OSC_FREQ = 0.18f;
	public static final float SWIM_BACK_OSC_ROW_PHASE = 0.7f;
	public static final float SWIM_BACK_OSC_COL_PHASE = 0.24f;
	public static final float SWIM_BACK_OSC_X = 1.15f;
	public static final float SWIM_BACK_OSC_Y = 0.34f;
	public static final float SWIM_BACK_OSC_Z = 0.54f;

	public static final float DAMAGE_JOLT_ENTER = 1.0f;
	public static final float DAMAGE_JOLT_DECAY = 0.18f;
	public static final float DAMAGE_JOLT_TIME_SPEED = 0.9f;
	public static final float DAMAGE_JOLT_Y = 0.585f;
	public static final float DAMAGE_JOLT_Z = 0.845f;
	public static final float DAMAGE_JOLT_ROW_PHASE = 1.05f;
	public static final float FABRIC_LATERAL_COUPLING = 0.32f;
	public static final float FABRIC_DIAGONAL_COUPLING = 0.16f;
	public static final float FABRIC_VELOCITY_COUPLING_MUL = 0.72f;
	public static final float FABRIC_MAX_DELTA_Y = 3.0f;
	public static final float FABRIC_MAX_DELTA_Z = 1.5f;
	public static final float FABRIC_MAX_DELTA_X = 1.4f;
	public static final float FABRIC_FLUTTER_COLUMN_PHASE_MUL = 0.45f;
	public static final float FABRIC_SHAKE_COLUMN_TWIST_MUL = 0.45f;

    /**
     * This class only holds constants and static helpers, so no instance is ever made.
     */
    private DynamicCapeTuning() {
    }

    /** Shared locomotion activity model used across idle/walk/run profiles. */
    public static float computeLocomotionActivity(CapeMotionSample sample) {
        if (sample.riding()) return 0.0f;
        // Walk speed below this deadzone does not count as locomotion.
        float walkActivity = Math.max(
            0.0f,
            sample.walkSpeed() - 0.11f
        );
        // The walk term alone saturates quickly. At walk speed 0.16: (0.16 - 0.11) * 20.2 = 1.01,
        // which clamps to 1. Lean and flap enter as absolute values, so their sign does not
        // matter.
        return Mth.clamp(
            walkActivity * DynamicCapeTuning.LOCOMOTION_ACTIVITY_WALK_SPEED_WEIGHT
                + Math.abs(sample.capeLean()) * DynamicCapeTuning.LOCOMOTION_ACTIVITY_CAPE_LEAN_WEIGHT
                + Math.abs(sample.capeFlap()) * DynamicCapeTuning.LOCOMOTION_ACTIVITY_CAPE_FLAP_WEIGHT,
            0.0f,
            1.0f
        );
    }

    /**
     * Returns 0 unless the cape is crouching. When it is, the result has a floor of 0.18 even when
     * standing still, and it reaches 1 at full locomotion activity (0.18 + 0.82).
     */
    public static float computeCrouchActivity(CapeMotionSample sample, float locomotionActivity) {
        if (!sample.capeCrouching()) return 0.0f;
        return Mth.clamp(0.18f + locomotionActivity * 0.82f, 0.0f, 1.0f);
    }

    /**
     * The elytra scale is passed through as-is, without any clamp.
     */
    public static float computeFallFlyingActivity(CapeMotionSample sample) {
        return sample.fallFlying() ? sample.fallFlyingScale() : 0.0f;
    }

    /** Shared swim activity model for swim-specific sway/silhouette logic. */
    public static float computeSwimActivity(CapeMotionSample sample) {
        if (!sample.swimming()) return 0.0f;
        // Horizontal and vertical speed are combined as a vector length, so a purely vertical swim
        // counts the same as a horizontal one at equal speed.
        float aggregateSpeed = Mth.sqrt(sample.horizontalSpeed() * sample.horizontalSpeed()
            + sample.verticalSpeed() * sample.verticalSpeed());
        return Mth.clamp(DynamicCapeTuning.SWIM_ACTIVITY_BASE + aggregateSpeed * DynamicCapeTuning.SWIM_SPEED_TO_ACTIVITY, 0.0f, 1.0f);
    }

    /** Smooth Hermite ease (0..1 -> 0..1). */
    public static float smoothstep01(float value) {
        value = Mth.clamp(value, 0.0f, 1.0f);
        return value * value * (3.0f - 2.0f * value);
    }

    /** Curve from start to max with ease-out behavior. */
    public static float boundedGrowth(float progress, float startMultiplier, float maxMultiplier) {
        float p = Mth.clamp(progress, 0.0f, 1.0f);
        float eased = 1.0f - (1.0f - p) * (1.0f - p);
        return Mth.lerp(eased, startMultiplier, maxMultiplier);
    }

    /** Suppresses jump swing while fall silhouette is building. */
    public static float computeJumpFallSuppress(float fallPriority) {
        // The START and END constants must differ, or this divides by zero. END must also stay
        // above START for the fade to run in this direction.
        float fade = smoothstep01((fallPriority
            - DynamicCapeTuning.JUMP_WAVE_FALL_PRIORITY_FADE_START)
            / (DynamicCapeTuning.JUMP_WAVE_FALL_PRIORITY_FADE_END
            - DynamicCapeTuning.JUMP_WAVE_FALL_PRIORITY_FADE_START));
        return 1.0f - fade;
    }

    /** Walking base wave intensity tied to walk speed. */
    public static float computeWalkSpeedActivity(float walkSpeed) {
        return Mth.clamp(walkSpeed * DynamicCapeTuning.WALK_FREQ_SPEED_WEIGHT, 0.0f, 1.0f);
    }

    /**
     * The frequency runs from WALK_FREQ (0.45) at rest to 0.45 * 1.35 = 0.6075 at full activity.
     */
    public static float computeWalkFrequency(float speedActivity) {
        return DynamicCapeTuning.WALK_FREQ
            * Mth.lerp(speedActivity, 1.0f, DynamicCapeTuning.WALK_FREQ_SPEED_MUL);
    }

    /** Speed model shared by sway tuning systems. */
    public static float computeSwaySpeedActivity(CapeMotionSample sample) {
        return Mth.clamp(
            sample.walkSpeed() * DynamicCapeTuning.SWAY_FREQ_WALK_SPEED_WEIGHT
                + sample.horizontalSpeed() * DynamicCapeTuning.SWAY_FREQ_HORIZONTAL_SPEED_WEIGHT
                + Math.abs(sample.verticalSpeed()) * DynamicCapeTuning.SWAY_FREQ_VERTICAL_SPEED_WEIGHT
                + sample.vehicleHorizontalSpeed() * DynamicCapeTuning.SWAY_FREQ_RIDE_SPEED_WEIGHT,
            0.0f,
            1.0f
        );
    }

    /**
     * The frequency runs from 0.34 at rest to 0.34 * 1.65 = 0.561 at full activity.
     */
    public static float computeSwayFrequency(float speedActivity) {
        return DynamicCapeTuning.SWAY_BASE_FREQ
            * Mth.lerp(speedActivity, 1.0f, DynamicCapeTuning.SWAY_FREQ_SPEED_MUL);
    }

    /**
     * This is 0 up to a walk speed of 0.62 and reaches 1 near 1.055, since (1.055 - 0.62) * 2.3 is
     * about 1.
     */
    public static float computeFastRunActivity(CapeMotionSample sample) {
        return Mth.clamp(
            (sample.walkSpeed() - DynamicCapeTuning.FAST_PIVOT_WALK_THRESHOLD) * DynamicCapeTuning.FAST_PIVOT_WALK_TO_ACTIVITY,
            0.0f,
            1.0f
        );
    }

    /**
     * This is 0 up to a horizontal speed of 0.22 and reaches 1 near 0.553, since (0.553 - 0.22) *
     * 3 is about 1.
     */
    public static float computeFastHorizontalActivity(CapeMotionSample sample) {
        return Mth.clamp(
            (sample.horizontalSpeed() - DynamicCapeTuning.FAST_PIVOT_HORIZONTAL_THRESHOLD) * DynamicCapeTuning.FAST_PIVOT_HORIZONTAL_TO_ACTIVITY,
            0.0f,
            1.0f
        );
    }

    /**
     * Body yaw delta is divided by 45, so a 45-degree yaw change adds the full turn bonus (0.28).
     * Both deltas count by magnitude, so either turn direction scores the same.
     */
    public static float computeFastTurnActivity(CapeMotionSample sample) {
        return Mth.clamp(
            Math.abs(sample.turnDelta()) * DynamicCapeTuning.FAST_PIVOT_TURN_TO_ACTIVITY
                + Math.abs(sample.bodyYawDelta()) / 45.0f * DynamicCapeTuning.FAST_PIVOT_TURN_BONUS,
            0.0f,
            1.0f
        );
    }

    /**
     * There is no threshold here. This reaches 1 at a horizontal speed of 0.2, since 0.2 * 5 = 1.
     */
    public static float computeFastCreativeFlightActivity(CapeMotionSample sample) {
        return Mth.clamp(sample.horizontalSpeed() * DynamicCapeTuning.FAST_PIVOT_CREATIVE_SPEED_TO_ACTIVITY, 0.0f, 1.0f);
    }

    /**
     * Root tilt is the speed-based tilt with the state multipliers applied. Example on foot at
     * horizontal speed 0.14 with no special state: 52 degrees.
     */
    public static float computeXRootTiltDeg(CapeMotionSample sample) {
        return applyXContextMultipliers(sample, computeXSpeedTiltDeg(
            sample,
            DynamicCapeTuning.X_IDLE_TILT_DEG,
            DynamicCapeTuning.X_ROOT_WALK_TILT_DEG,
            DynamicCapeTuning.X_ROOT_RUN_TILT_DEG,
            DynamicCapeTuning.X_ROOT_MAX_TILT_DEG
        ));
    }

    /**
     * Bottom-row tilt. It is the larger of the tail's own speed curve and the extra tilt still
     * needed, on top of the root tilt, to reach the leg-cover minimum.
     */
    public static float computeXTailTiltDeg(CapeMotionSample sample) {
        float rootTiltDeg = computeXRootTiltDeg(sample);
        // The idle value is 0, so a resting cape puts no tail tilt on top of the root tilt.
        // X_TAIL_MAX_TILT_DEG (5) is below X_TAIL_RUN_TILT_DEG (12), so this curve falls again
        // above run speed.
        float tailTiltDeg = applyXContextMultipliers(sample, computeXSpeedTiltDeg(
            sample,
            0.0f,
            DynamicCapeTuning.X_TAIL_WALK_TILT_DEG,
            DynamicCapeTuning.X_TAIL_RUN_TILT_DEG,
            DynamicCapeTuning.X_TAIL_MAX_TILT_DEG
        ));
        // The leg-cover minimum gets the same state multipliers as the root tilt, so the
        // subtraction compares values that were scaled the same way. One exception: the airborne
        // crouch cap clips both values to 7, so the cover extra becomes 0 there.
        float coverMinDeg = applyXContextMultipliers(sample, computeXLegCoverMinDeg(sample));
        // This can be negative when the root tilt already covers the legs. In that case the max
        // below falls back to the tail curve, which is never negative before the multipliers and
        // stays that way after them. Example at speed 0.09: cover 34 minus root 24 gives 10, which
        // beats the tail's 8, so the result is 10.
        float legCoverTailExtraDeg = coverMinDeg - rootTiltDeg;
        return Math.max(tailTiltDeg, legCoverTailExtraDeg);
    }

    /** Target minimum tilt needed to cover the legs at the current speed. */
    public static float computeXLegCoverMinDeg(CapeMotionSample sample) {
        float walkSpeed = sample.riding() ? sample.vehicleHorizontalSpeed() : sample.horizontalSpeed();
        if (walkSpeed <= DynamicCapeTuning.X_WALK_SPEED) {
            float t = smoothstep01((walkSpeed - DynamicCapeTuning.X_SPEED_DEADZONE)
                / (DynamicCapeTuning.X_WALK_SPEED - DynamicCapeTuning.X_SPEED_DEADZONE));
            return Mth.lerp(t, DynamicCapeTuning.X_IDLE_TILT_DEG, DynamicCapeTuning.X_LEG_COVER_WALK_MIN_DEG);
        }
        float t = smoothstep01((walkSpeed - DynamicCapeTuning.X_WALK_SPEED)
            / (DynamicCapeTuning.X_RUN_SPEED - DynamicCapeTuning.X_WALK_SPEED));
        return Mth.lerp(t, DynamicCapeTuning.X_LEG_COVER_WALK_MIN_DEG, DynamicCapeTuning.X_LEG_COVER_RUN_MIN_DEG);
    }

    /**
     * Piecewise speed curve: idle to walk, walk to run, then run to max. Each piece is eased with
     * smoothstep01. At each speed threshold the piece below ends at exactly the value the next
     * piece starts from, so the tilt has no jumps. Speeds below X_SPEED_DEADZONE give a negative
     * argument, which smoothstep01 clamps to 0, so they return the idle tilt.
     */
    private static float computeXSpeedTiltDeg(CapeMotionSample sample, float idleTiltDeg, float walkTiltDeg, float runTiltDeg, float maxTiltDeg) {
        // When riding, the vehicle's horizontal speed drives the tilt instead of the rider's own,
        // because a seated player's own horizontal speed does not show the mount's motion.
        float walkSpeed = sample.riding() ? sample.vehicleHorizontalSpeed() : sample.horizontalSpeed();
        float tiltDeg;
        if (walkSpeed <= DynamicCapeTuning.X_WALK_SPEED) {
            float t = smoothstep01((walkSpeed - DynamicCapeTuning.X_SPEED_DEADZONE)
                / (DynamicCapeTuning.X_WALK_SPEED - DynamicCapeTuning.X_SPEED_DEADZONE));
            tiltDeg = Mth.lerp(t, idleTiltDeg, walkTiltDeg);
        } else if (walkSpeed <= DynamicCapeTuning.X_RUN_SPEED) {
            float t = smoothstep01((walkSpeed - DynamicCapeTuning.X_WALK_SPEED)
                / (DynamicCapeTuning.X_RUN_SPEED - DynamicCapeTuning.X_WALK_SPEED));
            tiltDeg = Mth.lerp(t, walkTiltDeg, runTiltDeg);
        } else {
            // Speeds above X_SPEED_FOR_MAX (0.65) clamp to t = 1 and hold at maxTiltDeg. For the
            // root, the run-to-max span is 0.14..0.65, and 52 eases up to 82.
            float t = smoothstep01((walkSpeed - DynamicCapeTuning.X_RUN_SPEED)
                / (DynamicCapeTuning.X_SPEED_FOR_MAX - DynamicCapeTuning.X_RUN_SPEED));
            tiltDeg = Mth.lerp(t, runTiltDeg, maxTiltDeg);
        }
        return tiltDeg;
    }

    /**
     * The state multipliers stack multiplicatively, so several active states compound. Example:
     * crouching on a ladder gives 0.72 * 0.55, about 0.40. The order matters only for the airborne
     * crouch cap, which is applied after the crouch scale and before the climb, elytra and water
     * scales.
     */
    private static float applyXContextMultipliers(CapeMotionSample sample, float tiltDeg) {
        if (sample.capeCrouching()) {
            tiltDeg *= DynamicCapeTuning.X_CROUCH_MUL;
            // The cap applies only to crouching in plain air. Ground, swim, climb and elytra
            // states skip it. Example: a run root of 52 becomes 37.44 after the crouch scale, then
            // 7 after the cap.
            if (!sample.onGround() && !sample.swimming() && !sample.onClimbable() && !sample.fallFlying()) {
                tiltDeg = Math.min(tiltDeg, DynamicCapeTuning.X_CROUCH_AIR_MAX_TILT_DEG);
            }
        }
        if (sample.onClimbable()) {
            tiltDeg *= DynamicCapeTuning.X_CLIMB_MUL;
        }
        if (sample.fallFlying()) {
            tiltDeg *= DynamicCapeTuning.X_ELYTRA_FLIGHT_MUL;
        }
        // Swimming takes precedence over being in water, so the two water multipliers never stack.
        if (sample.swimming()) {
            tiltDeg *= DynamicCapeTuning.X_SWIM_MUL;
        } else if (sample.inWater()) {
            tiltDeg *= DynamicCapeTuning.X_WATER_MUL;
        }
        return tiltDeg;
    }

    /** Share of the total X envelope carried by the given row. */
    public static float computeXRowShare(int row) {
        // The full row sum is recomputed on every call, so the cost grows with the row count.
        return computeXRowWeight(row) / computeXRowWeightSum();
    }

    /**
     * A row's weight is its pixel height times a curve that rises from the top weight (0.4) to the
     * bottom weight (1.65) along the row's center V. Taller and lower rows therefore carry more of
     * the X envelope.
     */
    private static float computeXRowWeight(int row) {
        float rowV = CapeModel.getRowCenterV(row);
        float rowCurve = Mth.lerp(rowV, DynamicCapeTuning.X_ROW_TOP_WEIGHT, DynamicCapeTuning.X_ROW_BOTTOM_WEIGHT);
        return CapeModel.getRowHeightPx(row) * rowCurve;
    }

    private static float computeXRowWeightSum() {
        float sum = 0.0f;
        for (int row = 0; row < CapeModel.ROWS; row++) {
            sum += computeXRowWeight(row);
        }
        // The small floor keeps the division in computeXRowShare finite if every row weight sums
        // to zero.
        return Math.max(sum, 0.0001f);
    }

}
