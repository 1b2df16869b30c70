/*
 * Builds and looks up a 14 × 10 grid of cube parts arranged as ten vertical chains, one per
 * column, with each row's part nested under the row above so bends accumulate down the chain.
 * Per-row heights and UV start rows come from cumulative sums over fixed tables. A static
 * initializer checks these tables and the UV regions when the class loads and throws
 * IllegalStateException on any mismatch. createLayerDefinition builds the mesh, and the
 * constructor walks the baked parts by the same names into cells[row][col], so both must agree on
 * naming and nesting.
 */
package com.lanlanix.cape;

import java.util.Locale;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * 动态网格斗篷模型，运行时遍历 part 数量为 ROWS x COLS = 140。
 *
 * 注意：ModelPart 不支持真实顶点权重蒙皮。
 * 因此代码采用“行链”方案，通过链式 part 模拟顶点变化效果。
 */
public final class CapeModel {
    /**
     * Equals COLS × CELL_WIDTH_PX (10 × 1).
     */
    public static final int CAPE_WIDTH_PX = 10;
    /** 总高度固定 20 px（单位：模型 px） */
    public static final int CAPE_HEIGHT_PX = 20;
    /** 每格宽度固定 1 px（X 方向）。 */
    public static final int CELL_WIDTH_PX = 1;
    /** 每格厚度（Z 方向，px），仅用于实体体积，不参与 UV。 */
    public static final float CELL_DEPTH_PX = 0.7F;
    /** 网格列数（X 方向）。 */
    public static final int COLS = 10;
    /**
     * 每排高度（px）。
     * - 第 1~6 排固定 2px。
     * - 第 7~14 排固定 1px。
     * - 必须全部为正整数，且总和等于 CAPE_HEIGHT_PX。
     */
    public static final int[] ROW_HEIGHTS_PX = {2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1};
    /** 有效行数由配置长度推导。 */
    public static final int ROWS = ROW_HEIGHTS_PX.length;
    /** 每排起始 Y（px）。第 1 排从斗篷最上方开始。 */
    private static final int[] ROW_START_Y_PX = buildRowStarts(ROW_HEIGHTS_PX);
    /** 每排中心 Y（px）。 */
    private static final float[] ROW_CENTER_Y_PX = buildRowCenters(ROW_START_Y_PX, ROW_HEIGHTS_PX);

    /**
     * All UV bounds in validateLayout are checked against this 64 × 64 size.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;
    /** 主体斗篷 UV 区（左侧，40*64）。 */
    public static final int MAIN_UV_START_U_PX = 0;
    /**
     * COLS × UV_CELL_WIDTH_PX = 10 × 4 = 40, so the columns exactly fill the main region.
     */
    public static final int MAIN_UV_WIDTH_PX = 40;
    /** 预留区（右侧，24*64）禁止斗篷模型当前映射使用。 */
    public static final int RESERVED_UV_START_U_PX = 40;
    public static final int RESERVED_UV_WIDTH_PX = 24;
    /** 网格每格 UV 宽度（px）。 */
    public static final int UV_CELL_WIDTH_PX = 4;

    /** 当前每排 UV 裁切高度分配，必须和 ROW_HEIGHTS_PX 一一对应。 */
    public static final int[] ROW_UV_HEIGHTS_PX = {3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Prefix sums of the UV heights give starts 0, 3, …, 15, then 18, 20, …, 32, so the last row
     * ends at V = 34, well inside 64.
     */
    public static final int[] ROW_UV_STARTS_PX = buildRowStarts(ROW_UV_HEIGHTS_PX);

    // --- 格子重叠调参：必须按宏观尺寸（20px 高、10px 宽）思考 ---
    /** 上下排可视重叠开关。 */
    private static final boolean ROW_SEAM_POLISH_ENABLED = true;
    /** 左右列可视重叠开关。 */
    private static final boolean COLUMN_SEAM_POLISH_ENABLED = true;
    /** 可视化重叠挤压，单位 px，仅影响外观，不影响 X 方向覆盖。 */
    private static final float ROW_VISUAL_OVERLAP_PX = 0.14F;
    /** 减少链式重复偏移的长度补偿。 */
    private static final float ROW_CHAIN_GAP_REDUCTION_PX = 0.08F;
    /** 列格可视化重叠以最小值保持 UV 连续，不导致露白。 */
    private static final float COL_VISUAL_OVERLAP_PX = 0.080F;

    /**
     * The root and the column-root names must match what the constructor looks up.
     */
    private static final String CAPE_ROOT = "cape_root";
    private static final String COL_ROOT_PREFIX = "col_";
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("cape", "dynamic_cape"),
            "main"
    );

    static {
        // 启动时做布局校验：保证行高与 UV 对齐关系不出错。
        validateLayout();
    }

    /**
     * Holds the cape_root child that all column chains hang from.
     */
    private final ModelPart capeRoot;
    /**
     * Indexed [row][col]; filled column by column as each chain is walked.
     */
    private final ModelPart[][] cells;

    /**
     * The root passed in must be baked from createLayerDefinition's mesh, because the lookups
     * follow its exact names and nesting.
     */
    public CapeModel(ModelPart root) {
        this.capeRoot = root.getChild(CAPE_ROOT);
        this.cells = new ModelPart[ROWS][COLS];
        for (int col = 0; col < COLS; col++) {
            ModelPart parent = this.capeRoot.getChild(colRootName(col));
            for (int row = 0; row < ROWS; row++) {
                // Reassigning parent makes each row's lookup happen under the previous row's part,
                // matching the nesting built in createLayerDefinition.
                parent = parent.getChild(cellName(row, col));
                this.cells[row][col] = parent;
            }
        }
    }

    /**
     * 动态网格模型定义：
     * 只注册参与摆动与渲染的行链单元。
     */
    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The whole cape is offset 2 px along Z from the layer root.
        PartDefinition capeRoot = root.addOrReplaceChild(CAPE_ROOT, CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 2.0F));

        // With 10 columns this is −4.5, giving column centers from −4.5 to 4.5, symmetric about X
        // = 0.
        float firstColCenterX = -0.5F * (COLS - 1.0F) * CELL_WIDTH_PX;
        // Boxes are 1.08 px wide while centers stay 1 px apart, so neighbouring columns overlap by
        // 0.08 px.
        float visualCellWidth = CELL_WIDTH_PX + getColumnVisualOverlapPx();
        float rowVisualOverlap = getRowVisualOverlapPx();
        float rowChainGapReduction = getRowChainGapReductionPx();

        for (int col = 0; col < COLS; col++) {
            float colCenterX = firstColCenterX + col * CELL_WIDTH_PX;
            PartDefinition colRoot = capeRoot.addOrReplaceChild(colRootName(col), CubeListBuilder.create(), PartPose.offset(colCenterX, 0.0F, 0.0F));
            PartDefinition parent = colRoot;

            for (int row = 0; row < ROWS; row++) {
                int rowHeightPx = getRowHeightPx(row);
                // For a 2 px row this is 2.14, so each box reaches slightly into the row below.
                float visualRowHeight = rowHeightPx + rowVisualOverlap;
                int u = getCellUvUStartPx(col);
                int v = getCellUvVStartPx(row);
                // Each box hangs downward from its pivot, centered in X and Z; U/V come from the
                // column and row tables.
                CubeListBuilder cellCube = CubeListBuilder.create()
                        .texOffs(u, v)
                        .addBox(-0.5F * visualCellWidth, 0.0F, -0.5F * CELL_DEPTH_PX, visualCellWidth, visualRowHeight, CELL_DEPTH_PX);
                // 每个单元把位置作为父节点旋转中心，children 通过该锚点继承弯折。
                float childYOffset = row == 0 ? 0.0F : getRowHeightPx(row - 1) - rowChainGapReduction;
                parent = parent.addOrReplaceChild(
                        cellName(row, col),
                        cellCube,
                        PartPose.offset(0.0F, childYOffset, 0.0F)
                );
            }
        }

        return LayerDefinition.create(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    public ModelPart getCapeRoot() {
        return this.capeRoot;
    }

    /**
     * No explicit range check is made here; out-of-range indices fail on the array access.
     */
    public ModelPart getCellPart(int row, int col) {
        return this.cells[row][col];
    }

    public static int getRowHeightPx(int row) {
        validateRowIndex(row);
        return ROW_HEIGHTS_PX[row];
    }

    /**
     * Row 0 gives 1.0 and row 6 (the first 1 px row, starting at 12) gives 12.5.
     */
    public static float getRowCenterYPx(int row) {
        validateRowIndex(row);
        return ROW_CENTER_Y_PX[row];
    }

    /**
     * Normalizes by the 20 px height, so row 0 maps to 0.05 and row 13 to 19.5 / 20 = 0.975.
     */
    public static float getRowCenterV(int row) {
        return getRowCenterYPx(row) / CAPE_HEIGHT_PX;
    }

    public static int getRowUvStartVPx(int row) {
        validateRowIndex(row);
        return ROW_UV_STARTS_PX[row];
    }

    /**
     * Column 9 starts at U = 36 and ends at 40, the edge of the main region.
     */
    public static int getCellUvUStartPx(int col) {
        validateColIndex(col);
        return MAIN_UV_START_U_PX + col * UV_CELL_WIDTH_PX;
    }

    public static int getCellUvVStartPx(int row) {
        return getRowUvStartVPx(row);
    }

    /**
     * Maps columns evenly onto 0..1; with COLS = 10 the divisor is 9, so column 0 gives 0 and
     * column 9 gives 1.
     */
    public static float getColumnU(int col) {
        return col / (float) (COLS - 1);
    }

    // 视觉打磨与重叠开关
    private static float getRowVisualOverlapPx() {
        return ROW_SEAM_POLISH_ENABLED ? ROW_VISUAL_OVERLAP_PX : 0.0F;
    }

    private static float getRowChainGapReductionPx() {
        return ROW_SEAM_POLISH_ENABLED ? ROW_CHAIN_GAP_REDUCTION_PX : 0.0F;
    }

    private static float getColumnVisualOverlapPx() {
        return COLUMN_SEAM_POLISH_ENABLED ? COL_VISUAL_OVERLAP_PX : 0.0F;
    }

    /**
     * Running sum of heights; {2, 2, 2, …} yields starts 0, 2, 4, ….
     */
    private static int[] buildRowStarts(int[] rowHeights) {
        int[] starts = new int[rowHeights.length];
        int cursor = 0;
        for (int row = 0; row < rowHeights.length; row++) {
            starts[row] = cursor;
            cursor += rowHeights[row];
        }
        return starts;
    }

    /**
     * The center is the start plus half the height; a 1 px row starting at 12 centers at 12.5.
     */
    private static float[] buildRowCenters(int[] rowStarts, int[] rowHeights) {
        float[] centers = new float[rowHeights.length];
        for (int row = 0; row < rowHeights.length; row++) {
            centers[row] = rowStarts[row] + rowHeights[row] * 0.5F;
        }
        return centers;
    }

    /**
     * Runs once at class load, and any failure stops the class from initializing.
     */
    private static void validateLayout() {
        if (ROWS <= 0) {
            throw new IllegalStateException("ROWS must be positive");
        }
        if (ROW_UV_HEIGHTS_PX.length != ROWS) {
            throw new IllegalStateException("ROW_UV_HEIGHTS_PX length must be " + ROWS + ", got " + ROW_UV_HEIGHTS_PX.length);
        }
        if (ROW_UV_STARTS_PX.length != ROWS) {
            throw new IllegalStateException("ROW_UV_STARTS_PX length must be " + ROWS + ", got " + ROW_UV_STARTS_PX.length);
        }
        int totalHeightPx = 0;
        for (int rowHeight : ROW_HEIGHTS_PX) {
            if (rowHeight <= 0) {
                throw new IllegalStateException("ROW_HEIGHTS_PX contains non-positive value: " + rowHeight);
            }
            totalHeightPx += rowHeight;
        }
        if (totalHeightPx != CAPE_HEIGHT_PX) {
            throw new IllegalStateException("Sum of ROW_HEIGHTS_PX must equal CAPE_HEIGHT_PX (" + CAPE_HEIGHT_PX + "), got " + totalHeightPx);
        }
        int minRowHeight = Integer.MAX_VALUE;
        for (int rowHeight : ROW_HEIGHTS_PX) {
            minRowHeight = Math.min(minRowHeight, rowHeight);
        }
        // Keeps every child offset positive; with a 1 px minimum row, 0.08 leaves 0.92.
        if (ROW_CHAIN_GAP_REDUCTION_PX >= minRowHeight) {
            throw new IllegalStateException("ROW_CHAIN_GAP_REDUCTION_PX (" + ROW_CHAIN_GAP_REDUCTION_PX + ") must be smaller than minimum row height (" + minRowHeight + ")");
        }

        // 保证主体 UV 与预留 UV 区域不重叠且都在 64*64 画布内。
        int mainRegionEnd = MAIN_UV_START_U_PX + MAIN_UV_WIDTH_PX;
        int reservedRegionEnd = RESERVED_UV_START_U_PX + RESERVED_UV_WIDTH_PX;
        if (mainRegionEnd > TEXTURE_WIDTH) {
            throw new IllegalStateException("Main UV region is out of texture bounds");
        }
        if (reservedRegionEnd > TEXTURE_WIDTH) {
            throw new IllegalStateException("Reserved UV region is out of texture bounds");
        }
        // The main region ending exactly where the reserved region starts (40) counts as touching,
        // not overlapping.
        if (mainRegionEnd > RESERVED_UV_START_U_PX) {
            throw new IllegalStateException("Main UV region overlaps reserved right-side UV region");
        }

        // 校验行 UV：高度必须为正、不能越界、行之间也不能重叠。
        for (int row = 0; row < ROWS; row++) {
            int start = ROW_UV_STARTS_PX[row];
            int height = ROW_UV_HEIGHTS_PX[row];
            int end = start + height;
            if (height <= 0) {
                throw new IllegalStateException("UV row " + row + " has non-positive height: " + height);
            }
            if (start < 0 || end > TEXTURE_HEIGHT) {
                throw new IllegalStateException("UV row " + row + " is out of 64x64 atlas bounds");
            }
            for (int otherRow = row + 1; otherRow < ROWS; otherRow++) {
                int otherStart = ROW_UV_STARTS_PX[otherRow];
                int otherEnd = otherStart + ROW_UV_HEIGHTS_PX[otherRow];
                // Standard half-open interval test, so rows that only share an edge are allowed.
                boolean overlaps = start < otherEnd && otherStart < end;
                if (overlaps) {
                    throw new IllegalStateException("UV rows overlap: row " + row + " [" + start + "," + end + ") and row " + otherRow + " [" + otherStart + "," + otherEnd + ")");
                }
            }
        }

        // 校验列 U：不能跨出主体 UV 区，避免与预留区重叠。
        for (int col = 0; col < COLS; col++) {
            int startU = getCellUvUStartPx(col);
            int endU = startU + UV_CELL_WIDTH_PX;
            if (startU < MAIN_UV_START_U_PX || endU > (MAIN_UV_START_U_PX + MAIN_UV_WIDTH_PX)) {
                throw new IllegalStateException("Cape column " + col + " UV crosses into reserved right-side region");
            }
        }
    }

    private static void validateRowIndex(int row) {
        if (row < 0 || row >= ROWS) {
            throw new IllegalArgumentException("Row out of bounds: " + row);
        }
    }

    private static void validateColIndex(int col) {
        if (col < 0 || col >= COLS) {
            throw new IllegalArgumentException("Column out of bounds: " + col);
        }
    }

    private static String colRootName(int col) {
        return COL_ROOT_PREFIX + col + "_root";
    }

    private static String cellName(int row, int col) {
        // Locale.ROOT keeps the digits plain regardless of the default locale; row 3, column 7
        // gives "r3c7".
        return String.format(Locale.ROOT, "r%dc%d", row, col);
    }
}
