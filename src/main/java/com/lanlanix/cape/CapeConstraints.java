/*
 * One constraint pass over the cape grid, changing CapeCell positions and velocities in place.
 * apply runs two horizontal coupling sweeps of different strength and one diagonal sweep between
 * adjacent rows. It then limits the per-axis gap between horizontal and vertical neighbours. Each
 * sweep goes in row-major order and updates both cells of a pair at once, so later pairs see the
 * positions already moved by earlier ones.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

/**
 * Couples neighbouring cape cells and limits how far apart they may drift.
 */
public final class CapeConstraints {
    public void apply(CapeCell[][] cells) {
        coupleColumns(cells, FABRIC_LATERAL_COUPLING);
        // A second horizontal sweep at a fixed 0.192 strength, on top of the tuned one.
        coupleColumns(cells, 0.192F);
        coupleDiagonals(cells, FABRIC_DIAGONAL_COUPLING);
        clampNeighborDeltas(cells);
    }

    private void coupleColumns(CapeCell[][] cells, float coupling) {
        for (int row = 0; row < CapeModel.ROWS; row++) {
            // Pairs each cell with its right neighbour; the last column has none.
            for (int col = 0; col + 1 < CapeModel.COLS; col++) {
                couplePair(cells[row][col], cells[row][col + 1], coupling);
            }
        }
    }

    private void coupleDiagonals(CapeCell[][] cells, float coupling) {
        for (int row = 0; row + 1 < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                // Couples both the down-right and the down-left neighbour; edge columns get only
                // one of them.
                if (col + 1 < CapeModel.COLS) {
                    couplePair(cells[row][col], cells[row + 1][col + 1], coupling);
                }
                if (col > 0) {
                    couplePair(cells[row][col], cells[row + 1][col - 1], coupling);
                }
            }
        }
    }

    private void clampNeighborDeltas(CapeCell[][] cells) {
        for (int row = 0; row < CapeModel.ROWS; row++) {
            for (int col = 0; col + 1 < CapeModel.COLS; col++) {
                clampPairDelta(cells[row][col], cells[row][col + 1], FABRIC_MAX_DELTA_X, FABRIC_MAX_DELTA_Y, FABRIC_MAX_DELTA_Z);
            }
        }

        for (int row = 0; row + 1 < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                // Vertical neighbours are clamped here but never coupled.
                clampPairDelta(cells[row][col], cells[row + 1][col], FABRIC_MAX_DELTA_X, FABRIC_MAX_DELTA_Y, FABRIC_MAX_DELTA_Z);
            }
        }
    }

    /**
     * Moves both cells toward each other by half the coupling times their gap, keeping their
     * midpoint fixed. With coupling 0.2 and a gap of 1.0, each cell moves 0.1 and the gap drops to
     * 0.8. Velocities are pulled together the same way, scaled by FABRIC_VELOCITY_COUPLING_MUL.
     */
    private static void couplePair(CapeCell a, CapeCell b, float coupling) {
        float half = 0.5F * coupling;
        float velCoupling = coupling * FABRIC_VELOCITY_COUPLING_MUL;
        float velHalf = 0.5F * velCoupling;

        float dy = b.y - a.y;
        float dz = b.z - a.z;
        float dx = b.x - a.x;
        float dvy = b.velY - a.velY;
        float dvz = b.velZ - a.velZ;
        float dvx = b.velX - a.velX;

        a.x += dx * half;
        b.x -= dx * half;
        a.y += dy * half;
        b.y -= dy * half;
        a.z += dz * half;
        b.z -= dz * half;
        a.velX += dvx * velHalf;
        b.velX -= dvx * velHalf;
        a.velY += dvy * velHalf;
        b.velY -= dvy * velHalf;
        a.velZ += dvz * velHalf;
        b.velZ -= dvz * velHalf;
    }

    /**
     * On each axis whose gap exceeds its limit, each cell takes half the excess, so the gap ends
     * exactly at the limit. With limit 0.3 and gap -0.5, a moves by -0.1 and b by +0.1, giving
     * -0.3. Velocities are not touched.
     */
    private static void clampPairDelta(CapeCell a, CapeCell b, float maxDeltaX, float maxDeltaY, float maxDeltaZ) {
        float dx = b.x - a.x;
        if (Math.abs(dx) > maxDeltaX) {
            float correction = (Math.abs(dx) - maxDeltaX) * 0.5F;
            float sign = Math.signum(dx);
            a.x += correction * sign;
            b.x -= correction * sign;
        }

        float dy = b.y - a.y;
        if (Math.abs(dy) > maxDeltaY) {
            float correction = (Math.abs(dy) - maxDeltaY) * 0.5F;
            float sign = Math.signum(dy);
            a.y += correction * sign;
            b.y -= correction * sign;
        }

        float dz = b.z - a.z;
        if (Math.abs(dz) > maxDeltaZ) {
            float correction = (Math.abs(dz) - maxDeltaZ) * 0.5F;
            float sign = Math.signum(dz);
            a.z += correction * sign;
            b.z -= correction * sign;
        }
    }
}
