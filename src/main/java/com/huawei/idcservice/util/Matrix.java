/*
 * Records a true or false flag for each cell of a fixed rows-by-columns grid. Reads and writes
 * both go through one bounds check, so an out-of-range address never throws.
 */
package com.huawei.idcservice.util;

/**
 * Occupied / free state of the cells of a grid, addressed by (row, column). Cells outside the
 * grid read as free and are never written.
 */
public class Matrix {
    private final int rows;
    private final int columns;
    private final boolean[][] cells;

    public Matrix(int rows, int columns) {
        // Negative sizes are clamped to 0, giving an empty grid in which every get is false and
        // every set is ignored.
        this.rows = Math.max(rows, 0);
        this.columns = Math.max(columns, 0);
        this.cells = new boolean[this.rows][this.columns];
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    private boolean inside(int row, int column) {
        return row >= 0 && row < rows && column >= 0 && column < columns;
    }

    public boolean get(int row, int column) {
        // For Matrix(2, 3), get(2, 0) is false because rows run from 0 to 1.
        return inside(row, column) && cells[row][column];
    }

    public void set(int row, int column, boolean state) {
        if (inside(row, column)) {
            cells[row][column] = state;
        }
    }

    /** Marks every cell free. */
    public void clear() {
        for (boolean[] row : cells) {
            java.util.Arrays.fill(row, false);
        }
    }
}
