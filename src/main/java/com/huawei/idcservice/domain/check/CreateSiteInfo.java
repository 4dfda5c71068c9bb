/*
 * Maps a created task to one row of table tbl_createsiteinfo through ORMLite, with the sncode
 * column as primary key so that each sncode identifies one row. It is a plain mutable bean: string
 * columns start as null, boolean flags as false and the three long time columns as 0, while the
 * two signature times are strings. Nothing here checks or links the values, so every rule about
 * them lives with whoever sets them. Serializable lets a whole record pass through Java
 * serialization.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Description: 创建任务实体类数据
 */
@DatabaseTable(tableName = "tbl_createsiteinfo")
public class CreateSiteInfo implements Serializable {

    /**
     * Each columnName is fixed, so renaming a Java field leaves the stored column unchanged, while
     * changing a columnName points the field at a column other than the one existing rows were
     * written under.
     */
    @DatabaseField(columnName = "sitename")
    private String siteName;// 任务名称

    /**
     * The class declares no constructor, so Java supplies the public no-argument one that ORMLite
     * needs to build records when reading rows; adding a constructor with arguments removes it
     * unless a no-argument one is written too.
     */
    @DatabaseField(columnName = "siteowner")
    private String siteOwner;// 负责人

    /**
     * As the primary key, sncode cannot repeat, so two records with the same sncode cannot be
     * stored as separate rows.
     */
    @DatabaseField(id = true, columnName = "sncode")
    private String sncode;// sn码

    @DatabaseField(columnName = "address")
    private String address;// 安装地址

    @DatabaseField(columnName = "areaname")
    private String areaName;// 地域

    /**
     * areaName and areaCode are stored separately, so keeping them consistent with each other is
     * left to the caller.
     */
    @DatabaseField(columnName = "areaCode")
    private String areaCode;// 地域码

    @DatabaseField(columnName = "standard")
    private String standard;// 标准

    @DatabaseField(columnName = "maintain")
    private String maintain;// 维护商

    @DatabaseField(columnName = "projectname")
    private String projectName;// 项目名称

    @DatabaseField(columnName = "producttype")
    private String productType;// 产品型号

    @DatabaseField(columnName = "projectId")
    private String projectId;// 项目Id

    @DatabaseField(columnName = "itemId")
    private String itemId;// 子项Id

    /**
     * Like every boolean column here, this one defaults to false, so a freshly built record has
     * each status flag off until it is set.
     */
    @DatabaseField(columnName = "commitcheckreport")
    private boolean commitCheckReport;// 预览状态

    /**
     * The three time columns are longs that default to 0, so a 0 read back means the setter was
     * never called or was passed 0; the unit is whatever the caller stores.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime = 0;// 创建时间

    @DatabaseField(columnName = "submitTime")
    private long submitTime = 0;// 提交时间

    @DatabaseField(columnName = "reportTime")
    private long reportTime = 0;//上报时间

    @DatabaseField(columnName = "representativeoffice")
    private String representativeOffice;//代表处

    @DatabaseField(columnName = "customerNumber")
    private String customerNumber;//客户编号

    @DatabaseField(columnName = "openUps")
    private boolean openUps;//是否开通ups分路监测

    @DatabaseField(columnName = "isNewUps")
    private boolean isNewUps;//是否新ups

    @DatabaseField(columnName = "client")
    private String client;//客户

    @DatabaseField(columnName = "isParalleTask")
    private boolean isParalleTask;//是否并行任务

    @DatabaseField(columnName = "ownerAccount")
    private String ownerAccount;//创建人

    @DatabaseField(columnName = "startreport")
    private boolean startReport;//是否开始巡检

    /**
     * isSubmit and isPass are independent flags; nothing here stops one being true while the other
     * is false.
     */
    @DatabaseField(columnName = "isSubmit")
    private boolean isSubmit;//是否上传巡检结果成功

    @DatabaseField(columnName = "isPass")
    private boolean isPass;//是否提交审核成功

    @DatabaseField(columnName = "pdfPath")
    private String pdfPath;//pdf存放路径

    @DatabaseField(columnName = "serviceName")
    private String serviceName;//服务名称

    @DatabaseField(columnName = "deviceId")
    private String deviceId;//设备id

    /**
     * isOffline has an explicit false initializer, which matches the default of every other
     * boolean here and changes nothing.
     */
    @DatabaseField(columnName = "isOffline")
    private boolean isOffline=false;//是否下载成单成功

    @DatabaseField(columnName = "repCode")
    private String repCode;//识别上报Code

    @DatabaseField(columnName = "submitPDF")
    private boolean submitPDF;//是否提交pdf成功

    /**
     * The two signature times are kept as strings, unlike the long time columns, so ordering by
     * these columns sorts text, not numbers.
     */
    @DatabaseField(columnName = "userSignatureTime")
    private String userSignatureTime;
    @DatabaseField(columnName = "engineSignatureTime")
    private String engineSignatureTime;

    public String getEngineSignatureTime() {
        return engineSignatureTime;
    }

    public void setEngineSignatureTime(String engineSignatureTime) {
        this.engineSignatureTime = engineSignatureTime;
    }

    public String getUserSignatureTime() {
        return userSignatureTime;
    }

    public void setUserSignatureTime(String userSignatureTime) {
        this.userSignatureTime = userSignatureTime;
    }

    public boolean isSubmitPDF() {
        return submitPDF;
    }

    public void setSubmitPDF(boolean submitPDF) {
        this.submitPDF = submitPDF;
    }

    public String getRepCode() {
        return repCode;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    /**
     * Accessors for boolean fields named isX drop the prefix, as in isOffline and setOffline, so
     * the bean property is offline while the column stays isOffline.
     */
    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public boolean isStartReport() {
        return startReport;
    }

    public void setStartReport(boolean startReport) {
        this.startReport = startReport;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public boolean isParalleTask() {
        return isParalleTask;
    }

    public void setParalleTask(boolean paralleTask) {
        isParalleTask = paralleTask;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public boolean isNewUps() {
        return isNewUps;
    }

    public void setNewUps(boolean newUps) {
        isNewUps = newUps;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * deviceId and serviceName are free strings stored as given, null included.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isOpenUps() {
        return openUps;
    }

    public void setOpenUps(boolean openUps) {
        this.openUps = openUps;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getRepresentativeOffice() {
        return representativeOffice;
    }

    public void setRepresentativeOffice(String representativeOffice) {
        this.representativeOffice = representativeOffice;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getMaintain() {
        return maintain;
    }

    public void setMaintain(String maintain) {
        this.maintain = maintain;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean isCommitCheckReport() {
        return commitCheckReport;
    }

    public void setCommitCheckReport(boolean commitCheckReport) {
        this.commitCheckReport = commitCheckReport;
    }

    public String getSncode() {
        return sncode;
    }

    public void setSncode(String sncode) {
        this.sncode = sncode;
    }

    /**
     * siteName is an ordinary column, not a key, so several records may share one name and only
     * sncode tells them apart.
     */
    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteOwner() {
        return siteOwner;
    }

    public void setSiteOwner(String siteOwner) {
        this.siteOwner = siteOwner;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * projectId and itemId are plain strings with no foreign link declared, either between them or
     * to any other table.
     */
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
