/*
 * Checks the cape's model layout and its cell constraints. The first test bakes the layer
 * definition and walks every row and column, checking that each cell is chained under its column
 * root with its own UV start and a y offset that overlaps the row above. The second test sets a
 * few cells far from their neighbours, runs CapeConstraints.apply once and checks that every
 * neighbour gap is within its axis limit while the grid's totals stay the same.
 */
package com.lanlanix.cape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.NoSuchElementException;

import com.lanlanix.cape.example.CapeHost;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import org.junit.jupiter.api.Test;

class CapeModelTest {
    @Test
    void layoutChainsEveryCellUnderItsColumnWithItsOwnUv() {
        // Bakes the layer from a model set that holds only the cape's definition, so the test
        // depends on no other model.
        ModelPart root = new EntityModelSet(Map.of(CapeModel.LAYER_LOCATION, CapeModel.createLayerDefinition())).bakeLayer(CapeModel.LAYER_LOCATION);
        CapeModel model = new CapeModel(root);
        ModelPart capeRoot = root.getChild("cape_root");
        assertSame(capeRoot, model.getCapeRoot());
        assertEquals(2.0F, capeRoot.z);

        int heightSum = 0;
        // The row heights are summed as the grid is walked, then compared with CAPE_HEIGHT_PX, so
        // rows must tile the cape's full height with no gap.
        for (int row = 0; row < CapeModel.ROWS; row++) {
            heightSum += CapeModel.getRowHeightPx(row);
            for (int col = 0; col < CapeModel.COLS; col++) {
                ModelPart cell = model.getCellPart(row, col);
                // getCellPart must return the same instance that walking col_<c>_root → r0c<c> → …
                // → r<row>c<c> reaches.
                assertSame(CapeHost.cell(capeRoot, row, col), cell);
                CubeListBuilder.Cube cube = cell.cubes().get(0);
                assertEquals(col * CapeModel.UV_CELL_WIDTH_PX, cube.u());
                assertEquals(CapeModel.ROW_UV_STARTS_PX[row], cube.v());
                // Row 0 sits at the column root; each later row is offset by the row above's
                // height minus 0.08, e.g. a 2px row above gives y = 1.92, so the rows overlap
                // slightly.
                assertEquals(row == 0 ? 0.0F : CapeModel.getRowHeightPx(row - 1) - 0.08F, cell.y, 1.0E-6F);
            }
        }
        assertEquals(CapeModel.CAPE_HEIGHT_PX, heightSum);
        // Column roots run symmetrically from x −4.5 to 4.5 about the cape's centre.
        assertEquals(-4.5F, capeRoot.getChild("col_0_root").x);
        assertEquals(4.5F, capeRoot.getChild("col_9_root").x);
        assertEquals(0.0F, CapeModel.getColumnU(0));
        assertEquals(1.0F, CapeModel.getColumnU(CapeModel.COLS - 1));
        assertEquals(0.05F, CapeModel.getRowCenterV(0), 1.0E-6F);

        // Out-of-range lookups must fail loudly, not give a default part or height.
        assertThrows(NoSuchElementException.class, () -> capeRoot.getChild("col_10_root"));
        assertThrows(IllegalArgumentException.class, () -> CapeModel.getRowHeightPx(CapeModel.ROWS));
        assertThrows(IllegalArgumentException.class, () -> CapeModel.getCellUvUStartPx(-1));
    }

    @Test
    void constraintsRemoveOnlyTheExcessBeyondEachAxisLimit() {
        // Seeded offsets: a 2.0 x gap between cells (0,0) and (0,1), a lone y of 5.0 at (3,4) and
        // a z of −0.5 at (5,6); every other cell starts at zero.
        CapeCell[][] cells = CapeCell.createGrid();
        cells[0][0].x = 2.0F;
        cells[0][1].x = 0.0F;
        cells[3][4].y = 5.0F;
        cells[5][6].z = -0.5F;
        float sumX = 0.0F;
        float sumY = 0.0F;
        new CapeConstraints().apply(cells);

        for (int row = 0; row < CapeModel.ROWS; row++) {
            for (int col = 0; col < CapeModel.COLS; col++) {
                sumX += cells[row][col].x;
                sumY += cells[row][col].y;
                if (col + 1 < CapeModel.COLS) {
                    // Limits after one apply: neighbours in a row differ by at most 1.4 in x and
                    // 3.0 in y; neighbours in a column differ by at most 1.5 in z; 1e-5 allows for
                    // float rounding.
                    assertTrue(Math.abs(cells[row][col + 1].x - cells[row][col].x) <= 1.4F + 1.0E-5F);
                    assertTrue(Math.abs(cells[row][col + 1].y - cells[row][col].y) <= 3.0F + 1.0E-5F);
                }
                if (row + 1 < CapeModel.ROWS) {
                    assertTrue(Math.abs(cells[row + 1][col].z - cells[row][col].z) <= 1.5F + 1.0E-5F);
                }
            }
        }
        // Coupling and clamping move cells in pairs, so the sums stay as they were.
        assertEquals(2.0F, sumX, 1.0E-4F);
        // Both sums match the seeded totals: 2.0 in x from cell (0,0) and 5.0 in y from cell
        // (3,4).
        assertEquals(5.0F, sumY, 1.0E-4F);

        // Cells made with create and placed into a fresh grid show that apply moves the given
        // objects in place, not copies.
        CapeCell left = CapeCell.create(0, 0);
        CapeCell right = CapeCell.create(0, 1);
        right.x = 2.0F;
        CapeCell[][] pair = CapeCell.createGrid();
        pair[0][0] = left;
        pair[0][1] = right;
        new CapeConstraints().apply(pair);
        // The 2.0 gap is over the 1.4 x limit, so apply must close at least part of it.
        assertTrue(right.x - left.x < 2.0F);
    }
}
