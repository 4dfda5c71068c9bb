/*
 * Mutable row and column pair that identifies one grid cell, with value equality, a test for
 * non-negative indices and a copy that makes an independent instance.
 */
package com.huawei.idcservice.ui.view.fm800;

import com.huawei.idcservice.intf.Copyable;

public class Cell implements Copyable<Cell> {
    private static final int PRIME_NUMBER_1 = 31;
    private static final int PRIME_NUMBER_2 = 37;
    public int row;
    public int col;

    public Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both row and column match.
        if (!(obj instanceof Cell)) {
            return false;
        }
        Cell other = (Cell) obj;
        return row == other.row && col == other.col;
    }

    @Override
    public int hashCode() {
        // Example: row 2, col 3 gives 62 + 111 = 173. Different cells can collide, for example
        // (37, 0) and (0, 31) both give 1147.
        return row * PRIME_NUMBER_1 + col * PRIME_NUMBER_2;
    }

    public boolean isValid() {
        // (0, 0) is valid; a negative row or column makes the cell invalid.
        return row >= 0 && col >= 0;
    }

    /**
     * Changing row or col changes equals and hashCode, so a cell mutated while it is in a hash set
     * or is a map key can no longer be found there.
     */
    public void set(int row, int col) {
        this.row = row;
        this.col = col;
    }

    @Override
    public Cell copy() {
        return new Cell(this.row, this.col);
    }
}
