package com.lanlanix.cape;

/**
 * Returns a signed turn swing value; measured side speed or body yaw change takes priority over
 * strafe and turn input.
 */
public final class TurnSwingInfluenceChannel {
	public float compute(CapeMotionSample sample) {
		if (Math.abs(sample.localSideSpeed()) > 0.0001F
				|| Math.abs(sample.bodyYawDelta()) > 0.0001F) {
			return sample.localSideSpeed() * 11.0F
					+ sample.bodyYawDelta() * 0.35F;
		}
		// Strafe and turn input both under 0.06 count as no swing.
		if (Math.abs(sample.strafe()) < 0.06F
				&& Math.abs(sample.turnDelta()) < 0.06F) {
			return 0.0F;
		}
		return sample.strafe() * 2.0F
				+ sample.turnDelta() * 4.0F;
	}
}
