/*
 * Writes an .xls file with Apache POI from a small in-memory model of sheets, a merged title and
 * rows of text cells. export builds an HSSFWorkbook, saves it to the path and closes it. Each
 * sheet gets its title in row 0 and its rows from row 1 down, one model cell per column. Styling
 * goes through the Style strategy: a fresh title style per title, two cached body styles per
 * workbook (first column and the rest), and fixed widths for columns 0 and 1. Failures are logged
 * and swallowed, so a caller cannot tell whether a file was written.
 */
package com.huawei.idcservice.util;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelUtil {
    /**
     * One shared instance; it keeps no per-call state, so the static export can reuse it.
     */
    private static final ExcelUtil instance = new ExcelUtil();

    /**
     * A null or sheetless model builds no workbook, so nothing is saved or closed. Otherwise the
     * workbook is closed after saving, even when the save failed.
     */
    public static void export(Workbook workbook, String path) {
        HSSFWorkbook wb = instance.buildWorkbook(workbook);
        instance.saveToPath(wb, path);
        if (wb != null) {
            try {
                wb.close();
            } catch (IOException e) {
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Creates sheets in list order; POI's createSheet throws IllegalArgumentException for a
     * duplicate or invalid sheet name.
     */
    private HSSFWorkbook buildWorkbook(Workbook workbook) {
        if (workbook == null || workbook.getSheets() == null || workbook.getSheets().isEmpty()) {
            return null;
        }

        HSSFWorkbook wb = new HSSFWorkbook();

        for (Sheet sheet : workbook.getSheets()) {
            writeSheet(wb, sheet);
        }

        return wb;
    }

    private void writeSheet(HSSFWorkbook wb, Sheet sheet) {
        if (wb == null || sheet == null) {
            return;
        }

        HSSFSheet hssfSheet = wb.createSheet(sheet.getName());
        // The title must come first because it creates row 0, and writeRows starts at row 1.
        writeTitle(wb, hssfSheet, sheet.getTitle());
        writeRows(wb, hssfSheet, sheet.getRows());
    }


    private void writeRows(HSSFWorkbook wb, HSSFSheet hssfSheet, List<Row> rows) {
        if (hssfSheet == null || rows == null || rows.isEmpty()) {
            return;
        }

        // Widths are set only for columns 0 and 1, and only when the sheet has rows.
        Style.applyColumnWidths(hssfSheet);

        // The index is incremented before each write, so the first row lands at 1, below the
        // title. A skipped row still uses up its index: rows [A, empty, B] put A at 1 and B at 3,
        // leaving row 2 blank.
        int index = 0;
        for (Row row : rows) {
            index += 1;
            writeRow(wb, hssfSheet, index, row);
        }
    }

    private void writeRow(HSSFWorkbook wb, HSSFSheet hssfSheet, int index, Row row) {
        // index <= 0 is refused because row 0 belongs to the title.
        if (hssfSheet == null || index <= 0 || row == null || row.getCells() == null || row.getCells().isEmpty()) {
            return;
        }

        HSSFRow hssfRow = hssfSheet.createRow(index);

        List<Cell> cells = row.getCells();
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            Cell cell = cells.get(i);

            // Model cell i goes to column i; column 0 gets the first-column style and every other
            // column the shared body style.
            HSSFCell hssfCell = hssfRow.createCell(i);
            hssfCell.setCellValue(cell.getText());

            Style.applyRowStyle(wb, hssfRow, hssfCell, i);
        }
    }

    private void writeTitle(HSSFWorkbook wb, HSSFSheet hssfSheet, Title title) {
        HSSFRow hssfRow = hssfSheet.createRow(0);

        // The merge follows the title's own coordinates, but the text is always placed in cell
        // (0,0), so it shows only when the region includes row 0, column 0.
        CellRangeAddress region = new CellRangeAddress(title.getFirstRow(), title.getLastRow(), title.getFirstCol(), title.getLastCol());
        hssfSheet.addMergedRegion(region);

        HSSFCell cell = hssfRow.createCell(0);
        cell.setCellValue(title.getTitleText());

        Style.applyTitleStyle(wb, hssfRow, cell);
    }

    private void saveToPath(HSSFWorkbook wb, String path) {
        // A null or empty path writes nothing.
        if (wb == null || path == null || path.length() == 0) {
            return;
        }

        File file = new File(path);
        saveToFile(wb, file);
    }

    private void saveToFile(HSSFWorkbook wb, File file) {
        if (file == null || wb == null) {
            return;
        }

        // When the file is missing, its parent directories are created first, and nothing is
        // written if that fails; an existing file is written over in place.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                boolean b = parent.mkdirs();
                if (!b) {
                    Log.i("", "Create parent dir failed.");
                    return;
                }
            }

            try {
                // If createNewFile throws, the exception is only logged and the write below is
                // still attempted.
                boolean b = file.createNewFile();
                if (!b) {
                    Log.i("", "Create excel file failed.");
                    return;
                }
            } catch (Exception e) {
                Log.i("", e.getMessage());
            }
        }

        try {
            // Any write failure is logged at info level and not rethrown.
            wb.write(file);
        } catch (Exception e) {
            Log.i("", e.getMessage());
        }
    }

    /**
     * The model classes expose public setters to callers and private getters to ExcelUtil, which
     * Java allows because the classes are nested inside it.
     */
    public static class Workbook {
        private List<Sheet> sheets;

        public List<Sheet> getSheets() {
            return sheets;
        }

        public void setSheets(List<Sheet> sheets) {
            this.sheets = sheets;
        }
    }

    /**
     * name goes to POI's createSheet. A title must be set before export because writeTitle reads
     * it with no null check.
     */
    public static class Sheet {
        private Title title;
        private List<Row> rows;
        private final String name;

        public Sheet(String name) {
            this.name = name;
        }

        private Title getTitle() {
            return title;
        }

        private List<Row> getRows() {
            return rows;
        }

        private String getName() {
            return name;
        }

        public void setTitle(Title title) {
            this.title = title;
        }

        public void setRows(List<Row> rows) {
            this.rows = rows;
        }
    }

    public static class Row {
        private List<Cell> cells;

        private List<Cell> getCells() {
            return cells;
        }

        public void setCells(List<Cell> cells) {
            this.cells = cells;
        }
    }

    /**
     * Coordinates are zero-based and inclusive at both ends, as CellRangeAddress takes them; for
     * example, (0, 0, 0, 1) spans columns 0 and 1 of row 0.
     */
    public static class Title extends Row {
        private final int firstRow;
        private final int lastRow;
        private final int firstCol;
        private final int lastCol;
        private final String title;

        public Title(int firstRow, int lastRow, int firstCol, int lastCol, String title) {
            this.firstRow = firstRow;
            this.lastRow = lastRow;
            this.firstCol = firstCol;
            this.lastCol = lastCol;
            this.title = title;
        }

        private int getLastCol() {
            return lastCol;
        }

        private int getLastRow() {
            return lastRow;
        }

        private int getFirstCol() {
            return firstCol;
        }

        private int getFirstRow() {
            return firstRow;
        }

        private String getTitleText() {
            return title;
        }
    }

    public static class Cell {
        private String text;

        public Cell(String text) {
            this.text = text;
        }

        private String getText() {
            return text;
        }
    }

    /**
     * Sends every styling call through one IStyle strategy, so the look can be changed by
     * supplying a different implementation in place of DefaultStyle.
     */
    private static class Style {
        public interface IStyle {
            CellStyle createTitleStyle(HSSFWorkbook wb, HSSFRow hssfRow);
            CellStyle createBodyStyle(HSSFWorkbook wb, HSSFRow hssfRow, int i);
            void applyColumnWidth(HSSFSheet hssfSheet, int i);
        }

        private static final IStyle strategy = new DefaultStyle();

        private static void applyColumnWidths(HSSFSheet hssfSheet) {
            strategy.applyColumnWidth(hssfSheet, 0);
            strategy.applyColumnWidth(hssfSheet, 1);
        }

        private static void applyTitleStyle(HSSFWorkbook wb, HSSFRow hssfRow, HSSFCell hssfCell) {
            CellStyle cellStyle = strategy.createTitleStyle(wb, hssfRow);
            hssfCell.setCellStyle(cellStyle);
        }

        private static void applyRowStyle(HSSFWorkbook wb, HSSFRow hssfRow, HSSFCell hssfCell, int i) {
            CellStyle cellStyle = strategy.createBodyStyle(wb, hssfRow, i);
            hssfCell.setCellStyle(cellStyle);
        }

        private static class DefaultStyle implements IStyle {
            /**
             * Keyed weakly by workbook, so cached styles drop out once a workbook is no longer
             * referenced; the map is synchronized because the strategy is a static shared object.
             * Each value has two slots: 0 for column 0 and 1 for every other column.
             */
            private final Map<HSSFWorkbook, CellStyle[]> bodyStyles =
                    Collections.synchronizedMap(new WeakHashMap<HSSFWorkbook, CellStyle[]>());

            @Override
            public CellStyle createTitleStyle(HSSFWorkbook wb, HSSFRow hssfRow) {
                // Overwrites this workbook's palette entry for BLUE with RGB (83, 141, 213). Every
                // call makes a new font and style, because title styles are not cached.
                wb.getCustomPalette().setColorAtIndex(IndexedColors.BLUE.getIndex(), (byte) 83, (byte) 141, (byte) 213);
                hssfRow.setHeightInPoints(30);
                // Titles get a 16-point white font on the redefined blue, centered, in a row 30
                // points tall.
                Font font = createFont(wb, (short) 16, IndexedColors.WHITE.getIndex(), "黑体");
                HSSFCellStyle cellStyle = wb.createCellStyle();
                applyCellStyle(cellStyle, font, IndexedColors.BLUE.getIndex(), HorizontalAlignment.CENTER);
                applyBorderColor(cellStyle);
                return cellStyle;
            }

            @Override
            public CellStyle createBodyStyle(HSSFWorkbook wb, HSSFRow hssfRow, int i) {
                // Overwrites LIGHT_BLUE with RGB (197, 217, 241), which fills column 0 cells.
                wb.getCustomPalette().setColorAtIndex(IndexedColors.LIGHT_BLUE.getIndex(), (byte) 197, (byte) 217, (byte) 241);
                // Column 0 gets 13 points, the title's font, a light blue fill and centering;
                // other columns get 12 points, a different font, a white fill and left alignment.
                short fontSize = 13;
                if (i != 0) {
                    fontSize = 12;
                }
                short color = IndexedColors.BLACK.getIndex();
                String fontName = "仿宋";
                if (i == 0) {
                    fontName = "黑体";
                }
                short fillColor = IndexedColors.WHITE.getIndex();
                if (i == 0) {
                    fillColor = IndexedColors.LIGHT_BLUE.getIndex();
                }
                HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
                if (i == 0) {
                    horizontalAlignment = HorizontalAlignment.CENTER;
                }
                // Set before the cache lookup because height belongs to the row rather than the
                // style, so every new row must get it.
                hssfRow.setHeightInPoints(28);
                CellStyle[] cached = bodyStyles.computeIfAbsent(wb, k -> new CellStyle[2]);
                // The first call for a slot builds and stores its style and later calls return
                // that one, so a workbook holds at most two body styles however many rows it has.
                int key = i == 0 ? 0 : 1;
                if (cached[key] != null) {
                    return cached[key];
                }
                Font font = createFont(wb, fontSize, color, fontName);
                HSSFCellStyle cellStyle = wb.createCellStyle();
                applyCellStyle(cellStyle, font, fillColor, horizontalAlignment);
                applyBorderColor(cellStyle);
                cached[key] = cellStyle;
                return cellStyle;

            }

            @Override
            public void applyColumnWidth(HSSFSheet hssfSheet, int i) {
                // Widths are in 1/256ths of a character: 5100 is about 19.9 characters for column
                // 0 and 20400 about 79.7 for the others.
                hssfSheet.setColumnWidth(i, i == 0 ? 5100 : 20400);
            }

            public Font createFont(HSSFWorkbook wb, short fontHeight, short color, String fontName) {
                Font font = wb.createFont();
                font.setFontHeightInPoints(fontHeight);
                font.setColor(color);
                font.setFontName(fontName);
                return font;
            }

            public void applyCellStyle(HSSFCellStyle cellStyle, Font font, short fillColor, HorizontalAlignment horizontalAlignment) {
                cellStyle.setFont(font);
                cellStyle.setFillForegroundColor(fillColor);
                cellStyle.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
                // With SOLID_FOREGROUND the cell is filled with the foreground color set above.
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                cellStyle.setAlignment(horizontalAlignment);
                cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                // Wrapping plus vertical centering keeps long text inside the fixed column widths.
                cellStyle.setWrapText(true);
                cellStyle.setBorderBottom(BorderStyle.THIN);
                cellStyle.setBorderLeft(BorderStyle.THIN);
                cellStyle.setBorderTop(BorderStyle.THIN);
                cellStyle.setBorderRight(BorderStyle.THIN);
            }

            /**
             * Pairs with the thin borders from applyCellStyle to give black lines on all four
             * sides.
             */
            public void applyBorderColor(HSSFCellStyle cellStyle) {
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
            }

        }
    }
}
