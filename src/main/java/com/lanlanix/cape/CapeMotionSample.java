/*
 * Immutable snapshot of player and vehicle movement values that the cape solver reads, including
 * speeds, turn deltas and state flags.
 */
package com.lanlanix.cape;

/** Motion sample used by the dynamic cape solver. */
public record CapeMotionSample(
        float strafe,
        float turnDelta,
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
        float vehicleTurnDelta,
        float ageInTicks
) {
    /**
     * Holding shift counts as crouching for the cape, and the integrator retunes its X axis when
     * this is true.
     */
    public boolean capeCrouching() {
        return this.crouching || this.shiftDown;
    }
}
