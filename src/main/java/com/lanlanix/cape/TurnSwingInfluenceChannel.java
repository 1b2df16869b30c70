/*
 * Returns a Z swing value. When local side speed or body yaw delta is nonzero, it uses those.
 * Otherwise it falls back to strafe and turn delta, returning 0 when both are inside
 * TURN_FALLBACK_DEADZONE.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

public final class TurnSwingInfluenceChannel {
	public float compute(CapeMotionSample sample) {
		if (Math.abs(sample.localSideSpeed()) > 0.0001F
				|| Math.abs(sample.bodyYawDelta()) > 0.0001F) {
			return sample.localSideSpeed() * Z_SWING_SIDE_SCALE
					+ sample.bodyYawDelta() * Z_SWING_TURN_SCALE;
		}
		if (Math.abs(sample.strafe()) < TURN_FALLBACK_DEADZONE
				&& Math.abs(sample.turnDelta()) < TURN_FALLBACK_DEADZONE) {
			return 0.0F;
		}
		return sample.strafe() * TURN_FALLBACK_STRAFE_SCALE
				+ sample.turnDelta() * TURN_FALLBACK_YAW_SCALE;
	}
}
