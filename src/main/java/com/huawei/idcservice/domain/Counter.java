/*
 * Persists one measured item (name, value, unit, limits, options and photo pairs) through ORMLite,
 * fills it from SAX attributes, and writes it into HSSF workbook rows. The three
 * writeOneStepDataLing variants share one flow: put name, value and unit into a row of the given
 * sheet, add a link cell that points to a sheet titled photo, then place each photo pair from
 * their own photo collection on that sheet. Placement state lives in photoOffset and the two
 * orientation flags, so calls on one instance must not overlap. Each write call resets photoOffset
 * to zero first.
 */
package com.huawei.idcservice.domain;

import android.graphics.BitmapFactory;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.xml.sax.Attributes;

/**
 * Stored in tbl_counter. Name, value, limits, description and id are inherited from BaseData and
 * are used here without being declared.
 */
@DatabaseTable(tableName = "tbl_counter")
public class Counter extends BaseData implements Cloneable
{
    /**
     * Identifier read from the counterId XML attribute in setCounterForAttributes. It is kept
     * apart from the database id that clone resets.
     */
    @DatabaseField
    private String counterId;
    
    /**
     * Raw unit key as parsed. getUnit localizes it on every read, while toString prints this
     * stored form.
     */
    @DatabaseField
    private String unit;
    
    /**
     * Text kept with the photos. checkHyperlink reads it but writes nothing from it, and clone
     * clears it to an empty string.
     */
    @DatabaseField(columnName = "counterPhotoDescribe")
    protected String counterPhotoDescribe;
    
    /**
     * ORMLite loads these child rows eagerly together with the counter. The ArrayList start value
     * lets addOption work on a counter that has not been loaded from the database.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Option> optionList = new ArrayList<Option>();
    
    /**
     * Photo pairs read only by writeOneStepDataLing. clone gives the copy a new empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<HealthCounterPhotoInfo> healthcounterPhotoInfo = new ArrayList<HealthCounterPhotoInfo>();
    
    /**
     * Photo pairs read only by writeOneStepDataLingMaintain. clone keeps the same collection
     * reference in the copy, because super.clone copies fields as they are.
     */
    @ForeignCollectionField(eager = true)
    private Collection<MaintainCounterPhotoInfo> maintainCounterPhotoInfo = new ArrayList<MaintainCounterPhotoInfo>();
    
    /**
     * Photo pairs read only by writeOneStepDataLingQuality. As with the maintain list, a clone
     * shares this collection with its source.
     */
    @ForeignCollectionField(eager = true)
    private Collection<QualityCounterPhotoInfo> qualityCounterPhotoInfo = new ArrayList<QualityCounterPhotoInfo>();
    
    /**
     * Parent step joined on the step's stepId column, not its id. foreignAutoRefresh loads the
     * parent whenever this counter is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private AcceptanceStep fatherStep;
    
    /**
     * Parent group joined on its id column and loaded automatically. clone copies this reference,
     * so the copy stays under the same group.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private Counters fatherCounters;
    
    // Column offset used when placing photos on the photo sheet
    private int photoOffset = 0;
    
    /**
     * Orientation of the first photo in the pair being placed: true means taller than wide.
     * Together with the second flag it selects which anchor pair is used.
     */
    private boolean photoScallOne = false;
    /**
     * Orientation of the second photo in the pair, set by measurePhoto and read by the anchor
     * choice after the try block.
     */
    private boolean photoScallTwo = false;
    
    /**
     * Adds to whichever collection optionList holds at the moment, including one that was replaced
     * through setOptionList.
     */
    public void addOption(Option option)
    {
        this.optionList.add(option);
    }
    
    /**
     * Stores the value without localizing it. Localization happens later in getUnit.
     */
    public void fillUnit(String unit)
    {
        this.unit = unit;
    }
    
    public String getCounterId()
    {
        return counterId;
    }
    
    public String getCounterPhotoDescribe()
    {
        return counterPhotoDescribe;
    }
    
    public Counters getFatherCounters()
    {
        return fatherCounters;
    }
    
    public AcceptanceStep getFatherStep()
    {
        return fatherStep;
    }
    
    public Collection<HealthCounterPhotoInfo> getHealthcounterPhotoInfo()
    {
        return healthcounterPhotoInfo;
    }
    
    public Collection<MaintainCounterPhotoInfo> getMaintainCounterPhotoInfo()
    {
        return maintainCounterPhotoInfo;
    }
    
    public Collection<Option> getOptionList()
    {
        return optionList;
    }
    
    public Collection<QualityCounterPhotoInfo> getQualityCounterPhotoInfo()
    {
        return qualityCounterPhotoInfo;
    }
    
    /**
     * Each call translates the stored key, so an export uses the locale active when it is written.
     */
    public String getUnit()
    {
        return StringUtils.getLocalizedString(unit);
    }
    
    /**
     * Reads only the image header, because inJustDecodeBounds fills outWidth and outHeight without
     * allocating pixels. Example: a 3000 wide by 4000 high photo gives 4000/3000 ≈ 1.33, so it
     * returns true. A square image gives exactly 1 and returns false, so it is handled like a
     * landscape photo.
     */
    public boolean measurePhoto(String photoPath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The returned bitmap is ignored on purpose. Only the sizes written into options are
        // needed.
        BitmapFactory.decodeFile(photoPath, options);
        
        // True when the photo is taller than it is wide
        if ((float) options.outHeight / options.outWidth > 1)
        {
            return true;
        }
        else
        {
            return false;
        }

    }
    
    /**
     * Copies seven attributes of one SAX element into this counter. By the SAX contract, an
     * attribute that is missing has index -1, and getValue then returns null, so each absent
     * attribute sets its field to null.
     */
    public void setCounterForAttributes(Attributes attributes)
    {
        String des = attributes.getValue(attributes.getIndex("description"));
        setDescription(des);
        String counterId = attributes.getValue(attributes.getIndex("counterId"));
        setCounterId(counterId);
        String name = attributes.getValue(attributes.getIndex("name"));
        setName(name);
        String unit = attributes.getValue(attributes.getIndex("unit"));
        // The unit goes through fillUnit, which stores the raw key. getUnit later returns the
        // localized form.
        fillUnit(unit);
        String valueMax = attributes.getValue(attributes.getIndex("valueMax"));
        setValueMax(valueMax);
        String valueMin = attributes.getValue(attributes.getIndex("valueMin"));
        setValueMin(valueMin);
        String expectValue = attributes.getValue(attributes.getIndex("expectValue"));
        setExpectValue(expectValue);
    }
    
    public void setCounterId(String counterId)
    {
        this.counterId = counterId;
    }
    
    
    public void setCounterPhotoDescribe(String counterPhotoDescribe)
    {
        this.counterPhotoDescribe = counterPhotoDescribe;
    }
    
    public void setFatherCounters(Counters fatherCounters)
    {
        this.fatherCounters = fatherCounters;
    }
    
    public void setFatherStep(AcceptanceStep fatherStep)
    {
        this.fatherStep = fatherStep;
    }
    
    public void setHealthcounterPhotoInfo(
        Collection<HealthCounterPhotoInfo> healthcounterPhotoInfo)
    {
        this.healthcounterPhotoInfo = healthcounterPhotoInfo;
    }
    
    public void setMaintainCounterPhotoInfo(
        Collection<MaintainCounterPhotoInfo> maintainCounterPhotoInfo)
    {
        this.maintainCounterPhotoInfo = maintainCounterPhotoInfo;
    }
    
    public void setOptionList(Collection<Option> optionList)
    {
        this.optionList = optionList;
    }
    
    public void setQualityCounterPhotoInfo(
        Collection<QualityCounterPhotoInfo> qualityCounterPhotoInfo)
    {
        this.qualityCounterPhotoInfo = qualityCounterPhotoInfo;
    }
    
    /**
     * Writes name, value and unit into columns 2, 4 and 5 of row oneCounterRow, creating the row
     * if needed. Columns 0 to 7 are created with the given style before writing, so none of the
     * three getCell calls below can return null.
     */
    public void setXlsData(int j, int oneCounterRow, HSSFCellStyle style, HSSFSheet sheet,
        boolean isLocal)
    {
        String pColumeContent = this.getName();
        String tColumeContent = this.getValue();
        String mColumeContent = this.getUnit();
        Row row = sheet.getRow(oneCounterRow);
        
        if (row == null)
        {
            row = sheet.createRow(oneCounterRow);
        }
        
        // Only missing cells are created. Cells that already exist keep their content and style
        // here, and just the three data cells are restyled below.
        for (int i = 0; i <= 7; i++)
        {
            if (row.getCell(i) == null)
            {
                row.createCell(i).setCellStyle(style);
            }
        }
        
        // Columns: 2 = name, 4 = value, 5 = localized unit.
        Cell P = row.getCell(2);
        Cell T = row.getCell(4);
        Cell M = row.getCell(5);
        P.setCellValue(pColumeContent);
        T.setCellValue(tColumeContent);
        M.setCellValue(mColumeContent);
        P.setCellStyle(style);
        T.setCellStyle(style);
        M.setCellStyle(style);
    }
    
    /**
     * Same as setXlsData, except the name goes in column 3 instead of column 2.
     */
    public void setXlsDataForHealthPatrol(int j, int oneCounterRow, HSSFCellStyle style,
        HSSFSheet sheet, boolean isLocal)
    {
        String pColumeContent = this.getName();
        String tColumeContent = this.getValue();
        String mColumeContent = this.getUnit();
        Row row = sheet.getRow(oneCounterRow);
        
        if (row == null)
        {
            row = sheet.createRow(oneCounterRow);
            // The 40-point height is applied only when this method creates the row. An existing
            // row keeps its height.
            row.setHeightInPoints(40);
        }
        
        for (int i = 0; i <= 7; i++)
        {
            if (row.getCell(i) == null)
            {
                row.createCell(i).setCellStyle(style);
            }
        }
        
        Cell P = row.getCell(3);
        Cell T = row.getCell(4);
        Cell M = row.getCell(5);
        P.setCellValue(pColumeContent);
        T.setCellValue(tColumeContent);
        M.setCellValue(mColumeContent);
        P.setCellStyle(style);
        T.setCellStyle(style);
        M.setCellStyle(style);
        
    }
    
    /**
     * Option values are appended with no separator, so options "a" and "b" print as valueList=ab.
     * The unit is shown in its raw, unlocalized form.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for (Option option : optionList)
        {
            buffer.append(option.getValue());
        }
        return "Counter [fartherStep=" + fatherStep + ", unit=" + unit + ", expectValue=" + expectValue
            + ", counterId=" + counterId + ", valueList=" + buffer + ", id=" + id + ", name="
            + name + ", value=" + value + ", valueMax=" + valueMax + ", valueMin=" + valueMin
            + ", description=" + description + "]";
    }
    
    /**
     * Writes one counter row for the health photo set and lays out its photos. The row gets a
     * fixed 40-point height, and its missing cells 0 to 7 get headerStyle. Name goes in
     * numberOffSet+2, value in +4, unit in +5, and the photo link in +7. Photos go on the photo
     * sheet starting at row rowoffset.
     */
    public void writeOneStepDataLing(final int rowoffset,
        final int numberOffSet,
        final int oneCounterRow, final HSSFWorkbook workbook,
        final HSSFCellStyle style, final HSSFCellStyle headerStyle, final HSSFSheet sheet)
    { 
        String pColumeContent = getName();
        String mColumeContent = getUnit();
        String tColumeContent = getValue();
        
        HSSFRow row = this.getRow(oneCounterRow, sheet);
        row.setHeightInPoints(Short.valueOf("40"));
        // This must run before getCell(numberOffSet + 5), because that cell exists only if
        // makeCellStyle created it. That requires numberOffSet + 5 to be no more than 7.
        this.makeCellStyle(row, headerStyle);
        
        // createCell replaces whatever cell is at this column, so the name cell loses headerStyle
        // and takes the given style.
        HSSFCell P = row.createCell(numberOffSet + 2);
        // The unit cell is reused and not recreated, so it keeps headerStyle and only its value
        // changes.
        Cell M = row.getCell(numberOffSet + 5);
        M.setCellValue(mColumeContent);
        this.createCell(style, numberOffSet + 4, tColumeContent, row);
        P.setCellValue(pColumeContent);
        P.setCellStyle(style);
        
        // Builds the link look: blue underlined text, left and centered, thin borders, white solid
        // fill and wrapped text. It is used for the link cell on this sheet and for the back-link
        // cell on the photo sheet.
        HSSFCellStyle hlink_style = workbook.createCellStyle();
        HSSFFont hlink_font = workbook.createFont();
        hlink_font.setUnderline(HSSFFont.U_SINGLE);
        hlink_font.setColor(IndexedColors.BLUE.getIndex());
        hlink_style.setAlignment(HorizontalAlignment.LEFT);
        hlink_style.setVerticalAlignment(VerticalAlignment.CENTER);
        hlink_style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        hlink_style.setBorderBottom(BorderStyle.THIN);
        hlink_style.setBorderLeft(BorderStyle.THIN);
        hlink_style.setBorderRight(BorderStyle.THIN);
        hlink_style.setBorderTop(BorderStyle.THIN);
        hlink_style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        hlink_style.setWrapText(true);
        hlink_style.setFont(hlink_font);
        
        
        CreationHelper createHelper = workbook.getCreationHelper();
        Collection<HealthCounterPhotoInfo> counterPhotoInfos = this.getHealthcounterPhotoInfo();
        // The photo sheet is looked up by title and created on first use, so all counters in one
        // workbook share it.
        final HSSFSheet phoSheet = getSheet(workbook, "photo");
        
        int sum = counterPhotoInfos.size();
        // Sets the global no-photo flag for this counter and, when photos exist, merges columns 0
        // to 6 of the title row on the photo sheet.
        setHealthNoPhoto(sum, phoSheet, rowoffset);
        // Column numberOffSet + 7 gets a photo link only when at least one pair exists. With no
        // pairs it is an empty header-styled cell.
        checkHyperlink(sum, rowoffset, numberOffSet + 7, row, headerStyle, hlink_style, createHelper);
        // Photos of each counter start again at column 0 of the photo sheet.
        photoOffset = 0;
        for (HealthCounterPhotoInfo counterPhotoInfo : counterPhotoInfos)
        {
            int pictureIdx1 = 0;
            int pictureIdx2 = 0;
            
            String photoPath1 = counterPhotoInfo.getPhotoOne();
            String photoPath2 = counterPhotoInfo.getPhotoTwo();
            
            HSSFHyperlink photos_link = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            // Every pair writes into the same title row at rowoffset, so column 0 holds the
            // counter name, linking back to the data sheet.
            HSSFRow phoSheetRow = getRow(rowoffset, phoSheet);
            Cell photos_cell = phoSheetRow.createCell(0);
            photos_cell.setCellValue(this.getName());
            // Points back to column H of the counter's row, in A1 terms, on the sheet named
            // sheet1. The zero-based row is made one-based, so oneCounterRow 4 becomes H5.
            photos_link.setAddress("'sheet1'!H" + (oneCounterRow + 1));
            photos_cell.setHyperlink(photos_link);
            photos_cell.setCellStyle(hlink_style);
            
            HSSFPatriarch drawPatriarch = phoSheet.createDrawingPatriarch();
            // Anchor arguments are dx1, dy1, dx2, dy2, col1, row1, col2, row2. Every anchor spans
            // rows rowoffset+1 through rowoffset+26, just under the title row. The columns start
            // at photoOffset as it stood before this pair was measured. Portrait photos get 5
            // columns and landscape photos get 10; widths here are col2 minus col1.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            // Second portrait photo when both are portrait: columns +6 to +11, one column after
            // the first photo ends.
            HSSFClientAnchor anchor1 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1 + 25);
            // Second landscape photo when both are landscape: columns +11 to +21, after the first
            // photo's 10-column span.
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1,
                (short)(photoOffset + 11 + 10),
                rowoffset + 1 + 25);
            // First photo when both are landscape: columns +0 to +10.
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            // First photo when it is landscape and the second is portrait: columns +0 to +10,
            // followed by anchor5.
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            // Second photo, portrait, after a landscape first: columns +11 to +16.
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 11),
                rowoffset + 1,
                (short)(photoOffset + 16),
                rowoffset + 1 + 25);
            // Second photo, landscape, after a portrait first: columns +6 to +16.
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 10),
                rowoffset + 1 + 25);
            // First photo, portrait, before a landscape second: columns +0 to +5.
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            FileInputStream fis1 = null;
            FileInputStream fis2 = null;
            try
            {
                // Measuring moves photoOffset forward for the next pair: +6 for portrait, +11 for
                // landscape. Example: a portrait then a landscape photo moves it from 0 to 17, so
                // the next pair's anchors start at column 17.
                if (photoPath1 != null)
                {
                    fis1 = new FileInputStream(photoPath1);
                    photoScallOne = measurePhoto(photoPath1);
                    checkphotoScallA(photoScallOne);
                    // The bytes are stored as a PNG picture whatever the file format. The returned
                    // index starts at 1, which lets getPicture treat 0 as no picture.
                    pictureIdx1 = workbook.addPicture(IOUtils.toByteArray(fis1),
                        Workbook.PICTURE_TYPE_PNG);
                }
                
                if (photoPath2 != null)
                {
                    // Unlike photo one, this is measured before its stream opens. A missing file
                    // still changes the flag and the offset before the open fails.
                    photoScallTwo = measurePhoto(photoPath2);
                    checkphotoScallB(photoScallTwo);
                    
                    fis2 = new FileInputStream(photoPath2);
                    pictureIdx2 = workbook.addPicture(IOUtils.toByteArray(fis2),
                        Workbook.PICTURE_TYPE_PNG);
                    
                }
            }
            catch (FileNotFoundException e)
            {
                
            }
            catch (IOException e)
            {
                
            }
            finally
            {
                // Both streams are closed here, whether or not reading threw, so a failure on the
                // second photo still releases the first.
                if (fis1 != null)
                {
                    FileUtils.closeQuietly(fis1);
                }
                if (fis2 != null)
                {
                    FileUtils.closeQuietly(fis2);
                }
                
            }
            
            // Choose the anchors by the orientation of both photos
            if (photoScallOne && photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor, anchor1, drawPatriarch);
            }
            else if (!photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor3, anchor2, drawPatriarch);
            }
            else if (photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor7, anchor6, drawPatriarch);
            }
            else
            {
                getPicture(pictureIdx1, pictureIdx2, anchor4, anchor5, drawPatriarch);
            }

        }
    }
    
    /**
     * Same flow as writeOneStepDataLing, but reads the maintain photo collection and sets the
     * maintain no-photo flag. Row layout, link columns, anchors and offset steps are identical.
     */
    public void writeOneStepDataLingMaintain(final int rowoffset,
        final int numberOffSet,
        final int oneCounterRow, final HSSFWorkbook workbook,
        final HSSFCellStyle style, final HSSFCellStyle headerStyle, final HSSFSheet sheet)
    { 
        String pColumeContent = this.getName();
        String mColumeContent = this.getUnit();
        String tColumeContent = this.getValue();
        
        HSSFRow row = this.getRow(oneCounterRow, sheet);
        row.setHeightInPoints(Short.valueOf("40"));
        this.makeCellStyle(row, headerStyle);
        
        HSSFCell P = row.createCell(numberOffSet + 2);
        // Also depends on makeCellStyle having created column numberOffSet + 5. The cell keeps
        // headerStyle.
        Cell M = row.getCell(numberOffSet + 5);
        M.setCellValue(mColumeContent);
        this.createCell(style, numberOffSet + 4, tColumeContent, row);
        P.setCellValue(pColumeContent);
        P.setCellStyle(style);
        
        HSSFCellStyle hlink_style = workbook.createCellStyle();
        HSSFFont hlink_font = workbook.createFont();
        hlink_font.setUnderline(HSSFFont.U_SINGLE);
        hlink_font.setColor(IndexedColors.BLUE.getIndex());
        hlink_style.setAlignment(HorizontalAlignment.LEFT);
        hlink_style.setVerticalAlignment(VerticalAlignment.CENTER);
        hlink_style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        hlink_style.setBorderBottom(BorderStyle.THIN);
        hlink_style.setBorderLeft(BorderStyle.THIN);
        hlink_style.setBorderRight(BorderStyle.THIN);
        hlink_style.setBorderTop(BorderStyle.THIN);
        hlink_style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        hlink_style.setWrapText(true);
        hlink_style.setFont(hlink_font);
        
        
        CreationHelper createHelper = workbook.getCreationHelper();
        Collection<MaintainCounterPhotoInfo> counterPhotoInfos = this.getMaintainCounterPhotoInfo();
        // Shares the photo sheet with the health and quality writers, so callers must give each
        // counter its own rowoffset to keep blocks apart.
        final HSSFSheet phoSheet = getSheet(workbook, "photo");
        
        int sum = counterPhotoInfos.size();
        // When photos exist, merges columns 0 to 6 of row rowoffset on the photo sheet, where the
        // name link is written below.
        setMaintainNoPhoto(sum, phoSheet, rowoffset);
        checkHyperlink(sum, rowoffset, numberOffSet + 7, row, headerStyle, hlink_style, createHelper);
        // Column placement restarts at 0 for every counter.
        photoOffset = 0;
        for (MaintainCounterPhotoInfo counterPhotoInfo : counterPhotoInfos)
        {
            int pictureIdx1 = 0;
            int pictureIdx2 = 0;
            
            String photoPath1 = counterPhotoInfo.getPhotoOne();
            String photoPath2 = counterPhotoInfo.getPhotoTwo();
            
            HSSFHyperlink photos_link = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            HSSFRow phoSheetRow = getRow(rowoffset, phoSheet);
            Cell photos_cell = phoSheetRow.createCell(0);
            photos_cell.setCellValue(this.getName());
            // The back-link target is fixed to column H of sheet1, one-based row oneCounterRow +
            // 1.
            photos_link.setAddress("'sheet1'!H" + (oneCounterRow + 1));
            photos_cell.setHyperlink(photos_link);
            photos_cell.setCellStyle(hlink_style);
            
            HSSFPatriarch drawPatriarch = phoSheet.createDrawingPatriarch();
            // Same anchor set as the health writer: rows rowoffset+1 to rowoffset+26, portrait 5
            // columns wide, landscape 10.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            HSSFClientAnchor anchor1 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1,
                (short)(photoOffset + 11 + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 11),
                rowoffset + 1,
                (short)(photoOffset + 16),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            FileInputStream fis1 = null;
            FileInputStream fis2 = null;
            try
            {
                if (photoPath1 != null)
                {
                    fis1 = new FileInputStream(photoPath1);
                    photoScallOne = measurePhoto(photoPath1);
                    checkphotoScallA(photoScallOne);
                    pictureIdx1 = workbook.addPicture(IOUtils.toByteArray(fis1),
                        Workbook.PICTURE_TYPE_PNG);
                }
                
                if (photoPath2 != null)
                {
                    // Photo two is measured, and photoOffset moved, before its file is opened.
                    photoScallTwo = measurePhoto(photoPath2);
                    checkphotoScallB(photoScallTwo);
                    
                    fis2 = new FileInputStream(photoPath2);
                    pictureIdx2 = workbook.addPicture(IOUtils.toByteArray(fis2),
                        Workbook.PICTURE_TYPE_PNG);
                    
                }
            }
            catch (FileNotFoundException e)
            {
                
            }
            catch (IOException e)
            {
                
            }
            finally
            {
                if (fis1 != null)
                {
                    FileUtils.closeQuietly(fis1);
                }
                if (fis2 != null)
                {
                    FileUtils.closeQuietly(fis2);
                }
                
            }
            
            // Choose the anchors by the orientation of both photos
            if (photoScallOne && photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor, anchor1, drawPatriarch);
            }
            else if (!photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor3, anchor2, drawPatriarch);
            }
            else if (photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor7, anchor6, drawPatriarch);
            }
            else
            {
                getPicture(pictureIdx1, pictureIdx2, anchor4, anchor5, drawPatriarch);
            }
        }
    }
    
    /**
     * Same flow as writeOneStepDataLing, but uses the quality photo collection and the quality
     * no-photo flag.
     */
    public void writeOneStepDataLingQuality(final int rowoffset,
        final int numberOffSet,
        final int oneCounterRow, final HSSFWorkbook workbook,
        final HSSFCellStyle style, final HSSFCellStyle headerStyle, final HSSFSheet sheet)
    { 
        String pColumeContent = getName();
        String mColumeContent = getUnit();
        String tColumeContent = getValue();
        
        HSSFRow row = this.getRow(oneCounterRow, sheet);
        row.setHeightInPoints(Short.valueOf("40"));
        this.makeCellStyle(row, headerStyle);
        
        HSSFCell P = row.createCell(numberOffSet + 2);
        // This requires numberOffSet + 5 ≤ 7 so that makeCellStyle has created the cell.
        Cell M = row.getCell(numberOffSet + 5);
        M.setCellValue(mColumeContent);
        this.createCell(style, numberOffSet + 4, tColumeContent, row);
        P.setCellValue(pColumeContent);
        P.setCellStyle(style);
        
        HSSFCellStyle hlink_style = workbook.createCellStyle();
        HSSFFont hlink_font = workbook.createFont();
        hlink_font.setUnderline(HSSFFont.U_SINGLE);
        hlink_font.setColor(IndexedColors.BLUE.getIndex());
        hlink_style.setAlignment(HorizontalAlignment.LEFT);
        hlink_style.setVerticalAlignment(VerticalAlignment.CENTER);
        hlink_style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        hlink_style.setBorderBottom(BorderStyle.THIN);
        hlink_style.setBorderLeft(BorderStyle.THIN);
        hlink_style.setBorderRight(BorderStyle.THIN);
        hlink_style.setBorderTop(BorderStyle.THIN);
        hlink_style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        hlink_style.setWrapText(true);
        hlink_style.setFont(hlink_font);
        
        
        CreationHelper createHelper = workbook.getCreationHelper();
        Collection<QualityCounterPhotoInfo> counterPhotoInfos = this.getQualityCounterPhotoInfo();
        final HSSFSheet phoSheet = getSheet(workbook, "photo");
        
        int sum = counterPhotoInfos.size();
        // Records in GlobalStore whether this counter has no quality photos. Otherwise it merges
        // the title row's first seven columns.
        setQualityNoPhoto(sum, phoSheet, rowoffset);
        checkHyperlink(sum, rowoffset, numberOffSet + 7, row, headerStyle, hlink_style, createHelper);
        // Resets horizontal placement so this counter's photos begin at column 0.
        photoOffset = 0;
        for (QualityCounterPhotoInfo counterPhotoInfo : counterPhotoInfos)
        {
            int pictureIdx1 = 0;
            int pictureIdx2 = 0;
            
            String photoPath1 = counterPhotoInfo.getPhotoOne();
            String photoPath2 = counterPhotoInfo.getPhotoTwo();
            
            HSSFHyperlink photos_link = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            HSSFRow phoSheetRow = getRow(rowoffset, phoSheet);
            Cell photos_cell = phoSheetRow.createCell(0);
            photos_cell.setCellValue(this.getName());
            // The link goes back to column H of the counter's row on sheet1. Row index 9 becomes
            // H10.
            photos_link.setAddress("'sheet1'!H" + (oneCounterRow + 1));
            photos_cell.setHyperlink(photos_link);
            photos_cell.setCellStyle(hlink_style);
            
            HSSFPatriarch drawPatriarch = phoSheet.createDrawingPatriarch();
            // Anchor geometry matches the other two writers. Only the collection iterated differs.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            HSSFClientAnchor anchor1 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6 + 5),
                rowoffset + 1,
                (short)(photoOffset + 11 + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 11),
                rowoffset + 1,
                (short)(photoOffset + 16),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)(photoOffset + 6),
                rowoffset + 1,
                (short)(photoOffset + 6 + 10),
                rowoffset + 1 + 25);
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0,
                0,
                0,
                0,
                (short)photoOffset,
                rowoffset + 1,
                (short)(photoOffset + 5),
                rowoffset + 1 + 25);
            
            FileInputStream fis1 = null;
            FileInputStream fis2 = null;
            try
            {
                if (photoPath1 != null)
                {
                    fis1 = new FileInputStream(photoPath1);
                    photoScallOne = measurePhoto(photoPath1);
                    checkphotoScallA(photoScallOne);
                    pictureIdx1 = workbook.addPicture(IOUtils.toByteArray(fis1),
                        Workbook.PICTURE_TYPE_PNG);
                }
                
                if (photoPath2 != null)
                {
                    // Measured ahead of opening, so the offset step for photo two happens even if
                    // the file cannot be read.
                    photoScallTwo = measurePhoto(photoPath2);
                    checkphotoScallB(photoScallTwo);
                    
                    fis2 = new FileInputStream(photoPath2);
                    pictureIdx2 = workbook.addPicture(IOUtils.toByteArray(fis2),
                        Workbook.PICTURE_TYPE_PNG);
                    
                }
            }
            catch (FileNotFoundException e)
            {
                
            }
            catch (IOException e)
            {
                
            }
            finally
            {
                if (fis1 != null)
                {
                    FileUtils.closeQuietly(fis1);
                }
                if (fis2 != null)
                {
                    FileUtils.closeQuietly(fis2);
                }
                
            }
            
            // Choose the anchors by the orientation of both photos
            if (photoScallOne && photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor, anchor1, drawPatriarch);
            }
            else if (!photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor3, anchor2, drawPatriarch);
            }
            else if (photoScallOne && !photoScallTwo)
            {
                getPicture(pictureIdx1, pictureIdx2, anchor7, anchor6, drawPatriarch);
            }
            else
            {
                getPicture(pictureIdx1, pictureIdx2, anchor4, anchor5, drawPatriarch);
            }
        }
    }
    
    /**
     * Makes a copy meant to be saved as a new record. It clears id, photo text and value, gives
     * the copy a fresh empty health photo list, and deep-copies each Option through its own clone.
     * Fields not reset here, such as the maintain and quality photo lists and fatherStep, still
     * refer to the source's objects.
     */
    @Override
    protected Counter clone()
        throws CloneNotSupportedException
    {
        Counter other = (Counter)super.clone();
        // Zero id so the copy is not tied to the source row.
        other.id = 0;
        other.counterPhotoDescribe = "";
        other.fatherCounters = this.fatherCounters;
        other.healthcounterPhotoInfo = new ArrayList<HealthCounterPhotoInfo>();
        other.value = "";
        // Presized to the source count, then filled with cloned options so edits to the copy's
        // options leave the source untouched.
        other.optionList = new ArrayList<Option> (this.optionList.size());
        for (Option op: this.optionList)
        {
            other.optionList.add(op.clone());
        }
        
        return other;
    }
    
    /**
     * Always replaces the cell at colNumber. With sum 0 it stays an empty headerStyle cell.
     * Otherwise it gets localized link text pointing at column A of row rowOffSet+1 (one-based) on
     * the photo sheet, which is the title row where the name is written.
     */
    private void checkHyperlink(int sum, int rowOffSet, int colNumber, HSSFRow row, HSSFCellStyle headerStyle, 
        HSSFCellStyle hlink_style, CreationHelper createHelper)
    {
        String desc = this.getCounterPhotoDescribe();
        HSSFCell A = row.createCell(colNumber);
        HSSFHyperlink link = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);
        A.setCellValue("");
        A.setCellStyle(headerStyle);
        if ((sum > 0) )
        {

            // Text comes from app resources through the global context, so it follows the device
            // language.
            A.setCellValue(GlobalStore.getContext().getString(R.string.xls_survey_photo));
            link.setAddress("'photo'!A" + (rowOffSet + 1));
            A.setHyperlink(link);
            
            A.setCellStyle(hlink_style);
        }
    }
    
    /**
     * Advances photoOffset past the first photo: 6 columns for portrait (5 wide plus 1 gap), 11
     * for landscape (10 wide plus 1 gap).
     */
    private void checkphotoScallA(boolean photoScallA)
    {
        if (photoScallA)
        {
            photoOffset = photoOffset + 6;
        }
        else
        {
            photoOffset = photoOffset + 11;
        }
    }
    
    /**
     * Same step rule for the second photo. After both calls photoOffset ranges from 12 (two
     * portraits) to 22 (two landscapes) above its start.
     */
    private void checkphotoScallB(boolean photoScallB)
    {
        if (photoScallB)
        {
            photoOffset = photoOffset + 6;
            
        }
        else
        {
            photoOffset = photoOffset + 11;
        }
    }
    
    /**
     * Creates, or replaces, the cell at columeNum and sets its text and style together.
     */
    private void createCell(final HSSFCellStyle style, final int columeNum, final String tColumeContent,
        HSSFRow row)
    {
        HSSFCell T = row.createCell(columeNum);
        T.setCellValue(tColumeContent);
        T.setCellStyle(style);
    }
    
    /**
     * A picture is drawn only when its index is positive. Index 0 means that photo path was null
     * or its read failed before addPicture returned, so that slot stays empty.
     */
    private void getPicture(int pictureIdx1, int pictureIdx2, HSSFClientAnchor anchor1, 
        HSSFClientAnchor anchor2, Drawing drawPatriarch)
    {
        if (pictureIdx1 > 0)
        {
            drawPatriarch.createPicture(anchor1, pictureIdx1);
        }
        if (pictureIdx2 > 0)
        {
            drawPatriarch.createPicture(anchor2, pictureIdx2);
        }
    }
    
    /**
     * Returns the existing row or creates it, so repeated calls for one offset share a single row.
     */
    private HSSFRow getRow(int offSet, HSSFSheet sheet)
    {
        HSSFRow row = sheet.getRow(offSet);
        if (row == null)
        {
            row = sheet.createRow(offSet);
        }
        return row;
    }
    
    /**
     * Finds a sheet by exact title or creates it, so the first caller makes the sheet and later
     * callers reuse it.
     */
    private HSSFSheet getSheet(HSSFWorkbook workbook, final String sheetTitle)
    {
        HSSFSheet phoSheet = workbook.getSheet(sheetTitle);
        if (phoSheet == null)
        {
             
            phoSheet = workbook.createSheet(sheetTitle);
        }
        return phoSheet;
    }
    
    /**
     * Fills only empty cells 0 to 7 with headerStyle. Cells that already exist keep their style
     * and value.
     */
    private void makeCellStyle(HSSFRow row, HSSFCellStyle headerStyle)
    {
        for (int num = 0; num <= 7; num++)
        {
            if(row.getCell(num)==null)
            {
                Cell A = row.createCell(num);
                A.setCellStyle(headerStyle);
            }
        }
    }
    
    /**
     * A global flag that later calls overwrite, so it reflects only the most recently written
     * counter. A non-empty set also merges columns 0 to 6 of row rowOffSet on the photo sheet.
     */
    private void setHealthNoPhoto(int sum, HSSFSheet phoSheet, int rowOffSet)
    {
        if (sum == 0)
        {
            GlobalStore.setHealthNoPhoto(true);
        }
        else
        {
            GlobalStore.setHealthNoPhoto(false);
            phoSheet.addMergedRegion(new CellRangeAddress( rowOffSet,
                rowOffSet,
                0,
                6));
        }
    }
    
    /**
     * Maintain counterpart of setHealthNoPhoto: sets its own global flag, and merges the title
     * row's first seven columns when photos exist.
     */
    private void setMaintainNoPhoto(int sum, HSSFSheet phoSheet, int rowOffSet)
    {
        if (sum == 0)
        {
            GlobalStore.setMaintainNoPhoto(true);
        }
        else
        {
            GlobalStore.setMaintainNoPhoto(false);
            phoSheet.addMergedRegion(new CellRangeAddress( rowOffSet,
                rowOffSet,
                0,
                6));
        }
    }

    /**
     * Quality counterpart: sets the quality flag and, when sum is positive, merges columns 0 to 6
     * of row rowOffSet.
     */
    private void setQualityNoPhoto(int sum, HSSFSheet phoSheet, int rowOffSet)
    {
        if (sum == 0)
        {
            GlobalStore.setQualityNoPhoto(true);
        }
        else
        {
            GlobalStore.setQualityNoPhoto(false);
            phoSheet.addMergedRegion(new CellRangeAddress( rowOffSet,
                rowOffSet,
                0,
                6));
        }
    }
}
