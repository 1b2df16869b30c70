package com.lanlanix.cape;

/**
 * Per-vertex target offsets for a CapeModel.ROWS by CapeModel.COLS grid, with raw channel output and a
 * smoothed copy for each axis.
 */
public final class CapeTargetField {
    public final float[][] rawX = new float[CapeModel.ROWS][CapeModel.COLS];
    public final float[][] rawY = new float[CapeModel.ROWS][CapeModel.COLS];
    public final float[][] rawZ = new float[CapeModel.ROWS][CapeModel.COLS];
    public final float[][] smoothX = new float[CapeModel.ROWS][CapeModel.COLS];
    public final float[][] smoothY = new float[CapeModel.ROWS][CapeModel.COLS];
    public final float[][] smoothZ = new float[CapeModel.ROWS][CapeModel.COLS];

    /**
     * Zeroes both the raw and smoothed arrays.
     */
    public void clear() {
        for (int row = 0; row < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                rawX[row][col] = 0.0F;
                rawY[row][col] = 0.0F;
                rawZ[row][col] = 0.0F;
                smoothX[row][col] = 0.0F;
                smoothY[row][col] = 0.0F;
                smoothZ[row][col] = 0.0F;
            }
        }
    }
}
