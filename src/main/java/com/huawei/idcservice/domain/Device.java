/*
 * Maps one stock device record to the tbl_stock table. It is filled either from imported data or
 * from a scanned code, and both paths stamp the creation time with the current clock.
 * setDeviceData writes the record as one styled spreadsheet row through Apache POI. Being
 * Serializable, an instance can be passed whole where Java serialization is used.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

@DatabaseTable(tableName = "tbl_stock")
public class Device implements Serializable
{

    /**
     * An explicit version means compatible field changes keep older serialized instances readable.
     */
    private static final long serialVersionUID = 1L;
    
    @DatabaseField(columnName = "numbering")
    private String numbering;
    
    @DatabaseField(columnName = "belongSitename")
    private String belongSitename;
    
    @DatabaseField(columnName = "deviceIntroduction")
    private String deviceIntroduction;
    
    @DatabaseField(columnName = "createTime")
    private long createTime;

    /**
     * Generated by ORMLite on insert; neither setData overload touches it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    @DatabaseField(columnName = "vendor")
    private String vendor;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "siteRegionName")
    private String siteRegionName;

    @DatabaseField(columnName = "isUpLoadCloud")
    private boolean isUpLoadCloud;
    
    @DatabaseField(columnName = "factoryTime")
    private long factoryTime;
    
    public String getBelongSitename()
    {
        return belongSitename;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public String getDeviceIntroduction() {
        return deviceIntroduction;
    }

    public long getFactoryTime() {
        return factoryTime;
    }

    public int getId()
    {
        return id;
    }
    
    public String getNumbering()
    {
        return numbering;
    }
    
    public String getSiteRegionName()
    {
        return siteRegionName;
    }

    public String getType()
    {
        return type;
    }


    public String getVendor()
    {
        return vendor;
    }

    public boolean isUpLoadCloud()
    {
        return isUpLoadCloud;
    }

    public void setBelongSitename(String belongSitename)
    {
        this.belongSitename = belongSitename;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    /**
     * 将导入数据放入到数据对象，创建时间取当前时间
     * 
     * @param belongSiteName 所属站点
     * @param productVendorName 设备类型名称
     * @param businessType 设备厂商
     * @param factoryTime 出厂时间
     * @param siteRegionName 编号
     */
    public void setData(String belongSiteName, String productVendorName,
            String businessType,long factoryTime,String siteRegionName)
    {
        // Mapping as written: productVendorName goes to type, businessType to vendor and the
        // siteRegionName argument to numbering. The siteRegionName field and deviceIntroduction
        // are left unchanged.
        this.setBelongSitename(belongSiteName);
        this.setType(productVendorName);
        this.setVendor(businessType);
        this.setFactoryTime(factoryTime);
        this.setNumbering(siteRegionName);
        // createTime becomes the current epoch milliseconds, so calling setData on a loaded record
        // replaces its original creation time.
        this.setCreateTime(System.currentTimeMillis());
    }

    /**
     * 将扫码得到的数据放入到数据对象，创建时间取当前时间
     * 
     * @param belongSiteName 所属站点
     * @param vendor 厂商代码
     * @param type 设备类型代码
     * @param deviceIntroduction 设备型号
     * @param numbering 设备编码
     */
    public void setData(String belongSiteName, String vendor, String type,
            String deviceIntroduction, String numbering)
    {
        // Unlike the import overload, this one fills deviceIntroduction and leaves factoryTime and
        // siteRegionName as they were.
        this.setBelongSitename(belongSiteName);
        this.setVendor(vendor);
        this.setType(type);
        this.setDeviceIntroduction(deviceIntroduction);
        this.setNumbering(numbering);
        this.setCreateTime(System.currentTimeMillis());
    }

    public void setDeviceData(HSSFSheet sheet, int row, HSSFCellStyle style) {
        String deviceName = this.getBelongSitename();
        String deviceNo = this.getNumbering();
        String model = this.getDeviceIntroduction();
        String deviceType = this.getType();
        String deviceManufacturer = this.getVendor();
        // The row index is offset by one, so row 0 writes sheet row 1, and this method never
        // writes sheet row 0.
        HSSFRow headerRow = sheet.createRow(row + 1);
        // Columns 0 to 4 hold site name, numbering, introduction, type and vendor in that order,
        // all with the same style; factoryTime and createTime are not exported.
        HSSFCell cell = headerRow.createCell(0);
        cell.setCellValue(deviceName);
        cell.setCellStyle(style);
        cell = headerRow.createCell(1);
        cell.setCellValue(deviceNo);
        cell.setCellStyle(style);
        cell = headerRow.createCell(2);
        cell.setCellValue(model);
        cell.setCellStyle(style);
        cell = headerRow.createCell(3);
        cell.setCellValue(deviceType);
        cell.setCellStyle(style);
        cell = headerRow.createCell(4);
        cell.setCellValue(deviceManufacturer);
        cell.setCellStyle(style);

    }


    public void setDeviceIntroduction(String deviceIntroduction) {
        this.deviceIntroduction = deviceIntroduction;
    }

    public void setFactoryTime(long factoryTime) {
        this.factoryTime = factoryTime;
    }

    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setNumbering(String numbering)
    {
        this.numbering = numbering;
    }
    
    public void setSiteRegionName(String siteRegionName)
    {
        this.siteRegionName = siteRegionName;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpLoadCloud(boolean isUpLoadCloud)
    {
        this.isUpLoadCloud = isUpLoadCloud;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }
}
