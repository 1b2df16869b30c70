/*
 * Immutable per-frame snapshot of player movement and state, passed as one value: speeds, turn
 * inputs, walk animation, cape lean and flap, and flags such as crouching, swimming, flying or
 * riding.
 */
package com.lanlanix.cape;

public record CapeFrameInput(
        float strafe,
        float rawTurnInput,
        float walkSpeed,
        float walkPos,
        float capeLean,
        float capeFlap,
        boolean crouching,
        boolean elytraEquipped,
        boolean fallFlying,
        boolean swimming,
        boolean inWater,
        boolean underWater,
        boolean shiftDown,
        boolean onClimbable,
        boolean onGround,
        boolean riding,
        boolean ridingBoat,
        float fallFlyingScale,
        float verticalSpeed,
        float fallDistance,
        float horizontalSpeed,
        float localSideSpeed,
        float localForwardSpeed,
        float bodyYawDelta,
        float vehicleHorizontalSpeed,
        float rawVehicleTurnInput
) {
}
