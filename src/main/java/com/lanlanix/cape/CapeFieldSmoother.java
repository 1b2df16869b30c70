/*
 * Fills the target field's smoothed arrays from its raw arrays. X is copied unchanged, while Y and
 * Z become a weighted average of each cell and up to four direct neighbours. The neighbour weights
 * are interpolated per row between the top and bottom values in DynamicCapeTuning.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

/**
 * Spatially smooths the raw target field into its smoothed arrays.
 */
public final class CapeFieldSmoother {
    public void smooth(CapeTargetField field, DynamicCapeLayer.RuntimeState runtime) {
        copyAxis(field.rawX, field.smoothX);
        smoothYZ(field.rawY, field.smoothY);
        smoothYZ(field.rawZ, field.smoothZ);
    }

    // The X axis is copied through unchanged.
    private void copyAxis(float[][] source, float[][] target) {
        for (int row = 0; row < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                target[row][col] = source[row][col];
            }
        }
    }

    /**
     * Reads only from source, so target must be a separate array; otherwise later cells would
     * average values that are already smoothed.
     */
    private void smoothYZ(float[][] source, float[][] target) {
        for (int row = 0; row < CapeModel.ROWS; row++) {
            float rowV = CapeModel.getRowCenterV(row);
            // rowV 0 uses the top weights and rowV 1 the bottom weights.
            float horizontalWeight = Mth.lerp(rowV, YZ_SMOOTH_HORIZONTAL_TOP, YZ_SMOOTH_HORIZONTAL_BOTTOM);
            float verticalWeight = Mth.lerp(rowV, YZ_SMOOTH_VERTICAL_TOP, YZ_SMOOTH_VERTICAL_BOTTOM);

            for (int col = 0; col < CapeModel.COLS; col++) {
                float sum = source[row][col];
                // The centre always weighs 1, and missing border neighbours add nothing to either
                // the sum or the weight. A corner with horizontal weight 0.5 and vertical weight
                // 0.25 gives (c + 0.5h + 0.25v) / 1.75.
                float weight = 1.0F;

                if (col > 0) {
                    sum += source[row][col - 1] * horizontalWeight;
                    weight += horizontalWeight;
                }
                if (col + 1 < CapeModel.COLS) {
                    sum += source[row][col + 1] * horizontalWeight;
                    weight += horizontalWeight;
                }
                if (row > 0) {
                    sum += source[row - 1][col] * verticalWeight;
                    weight += verticalWeight;
                }
                if (row + 1 < CapeModel.ROWS) {
                    sum += source[row + 1][col] * verticalWeight;
                    weight += verticalWeight;
                }

                target[row][col] = sum / weight;
            }
        }
    }

}
