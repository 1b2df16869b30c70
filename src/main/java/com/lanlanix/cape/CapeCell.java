/*
 * Per-cell state for the cloth grid. Fixed weights are derived once from the cell's row and
 * column, while position, previous position and velocity are mutable and are updated in place by
 * the solver and CapeConstraints. createGrid builds one cell for each CapeModel row and column.
 */
package com.lanlanix.cape;

import net.minecraft.util.Mth;

/**
 * Simulation cell used by the dynamic cape solver.
 *
 * Holds the cell's fixed layout weights together with its current position,
 * previous position and velocity.
 */
public final class CapeCell {
    public final float rowV;
    public final float edgeWeight;
    public final float phaseOffset;
    public final float selfWeight;

    public float x;
    public float y;
    public float z;
    public float prevX;
    public float prevY;
    public float prevZ;
    public float velX;
    public float velY;
    public float velZ;

    private CapeCell(int row, int col, float rowV, float edgeWeight, float phaseOffset, float selfWeight) {
        this.rowV = rowV;
        this.edgeWeight = edgeWeight;
        this.phaseOffset = phaseOffset;
        this.selfWeight = selfWeight;
    }

    public static CapeCell create(int row, int col) {
        float rowV = CapeModel.getRowCenterV(row);
        float colU = CapeModel.getColumnU(col);
        // Edge weight is 0 at the horizontal centre and 1 at either side; a column at u 0.25 gets
        // 0.5.
        float edgeWeight = Math.abs(colU - 0.5F) * 2.0F;
        // Staggers cells in phase; row 2, column 1 gives 0.84 + 0.77 = 1.61.
        float phaseOffset = row * 0.42F + col * 0.77F;
        // Falls from 0.96 at the top (rowV 0) to 0.74 at rowV 1; rowV 0.5 gives 0.85.
        float selfWeight = Mth.lerp(rowV, 0.96F, 0.74F);
        return new CapeCell(row, col, rowV, edgeWeight, phaseOffset, selfWeight);
    }

    public static CapeCell[][] createGrid() {
        CapeCell[][] cells = new CapeCell[CapeModel.ROWS][CapeModel.COLS];
        for (int row = 0; row < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                cells[row][col] = create(row, col);
            }
        }
        return cells;
    }
}
