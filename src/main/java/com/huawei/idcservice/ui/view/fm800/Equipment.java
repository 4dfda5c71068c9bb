/*
 * Rectangle of grid cells given by its top-left row and column and its spans; getCells expands it
 * into one Cell per row and column pair.
 */
package com.huawei.idcservice.ui.view.fm800;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格上一块矩形区域：宽wSpan列、高hSpan行，左上角在(row, col)
 */
public class Equipment
{
    private final int wSpan;

    private final int hSpan;

    private final int row;

    private final int col;

    public Equipment(int wSpan, int hSpan, int row, int col)
    {
        this.wSpan = wSpan;
        this.hSpan = hSpan;
        this.row = row;
        this.col = col;
    }

    /**
     * 区域覆盖的全部格子，逐行列出
     */
    public List<Cell> getCells()
    {
        List<Cell> cells = new ArrayList<Cell>();
        // E.g. spans 2 wide and 3 high at (1, 4) give (1,4), (1,5), (2,4), (2,5), (3,4), (3,5); a
        // zero span gives an empty list.
        for (int r = row; r < row + hSpan; r++)
        {
            for (int c = col; c < col + wSpan; c++)
            {
                cells.add(new Cell(r, c));
            }
        }
        return cells;
    }
}
