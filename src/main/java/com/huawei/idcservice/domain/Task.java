/*
 * Maps one row of the tbl_task table through ORMLite annotations and carries the fields shared by
 * every task kind, plus the report fields a quality check fills in when it is created. ORMLite
 * builds instances with the no-argument constructor and writes each annotated field directly, so
 * the column name comes from columnName where it is given and from the field name otherwise, as
 * for compactNum through councilorAptitude. Code that creates a task uses the five-argument
 * constructor and the setters, and the database assigns taskId on insert. The core fields are
 * protected, so subclasses can reach them without the accessors.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务体 <p>
 * 
 * 一次巡检/验收/勘察等任务的公共信息。作为独立的任务记录存放在tbl_task中，
 * 各类具体任务（验收、健康巡检、维护巡检、质量巡检、开局调测、勘察）继承它并通过taskId关联。
 */
@DatabaseTable(tableName = "tbl_task")
public class Task {

    /**
     * 任务id，插入时由数据库生成；其他表通过taskId列引用本任务
     */
    @DatabaseField(generatedId = true, columnName = "taskId")
    protected int taskId;

    /**
     * 任务类型（GlobalEnum.TaskTypeEnum的名称）
     */
    @DatabaseField(columnName = "type")
    protected String type;

    /**
     * 任务所属站点名称
     */
    @DatabaseField(columnName = "siteName")
    protected String siteName;

    /**
     * 任务设备类型
     */
    @DatabaseField(columnName = "devices")
    protected String devices;

    /**
     * 任务名称
     */
    @DatabaseField(columnName = "taskName")
    protected String taskName;

    /**
     * 设备sn码
     */
    @DatabaseField(columnName = "devSN")
    protected String devSN;

    /**
     * 任务状态：UNDONE / DONE
     */
    @DatabaseField(columnName = "state")
    protected String state;

    /**
     * 创建时间（毫秒）
     */
    @DatabaseField(columnName = "createTime")
    protected long createTime;

    /**
     * 任务进度 0~100
     */
    @DatabaseField(columnName = "progressValue")
    protected int progressValue;

    /**
     * 任务所属服务器地址
     */
    @DatabaseField(columnName = "serviceName")
    protected String serviceName;

    /**
     * Stored in the isUPS column named by the annotation, so renaming the field or its accessors
     * isUPS()/setUPS() leaves the table unchanged.
     */
    @DatabaseField(columnName = "isUPS")
    protected boolean isUPS;

    /**
     * Same mapping as isUPS: columnName fixes the stored name, and the accessors drop the is
     * prefix as isParallelTask()/setParallelTask().
     */
    @DatabaseField(columnName = "isParallelTask")
    protected boolean isParallelTask;

    /**
     * 提交时间（毫秒），0表示未提交
     */
    @DatabaseField(columnName = "submitTime")
    protected long submitTime;

    // 以下为质量巡检任务新建时填写的报告信息

    /**
     * 合同编号
     */
    @DatabaseField
    private String compactNum;

    /**
     * 报告中的项目名称
     */
    @DatabaseField
    private String projectNameReport;

    /**
     * 隶属局点
     */
    @DatabaseField
    private String belongPart;

    /**
     * 项目所在地
     */
    @DatabaseField
    private String projectLocation;

    /**
     * 委托书时间
     */
    @DatabaseField
    private String consignTime;

    /**
     * 项目经理 姓名
     */
    @DatabaseField
    private String agentName;

    /**
     * 项目经理 级别
     */
    @DatabaseField
    private String agentLevel;

    /**
     * 项目经理 联系人 姓名
     */
    @DatabaseField
    private String agentContactName;

    /**
     * 项目经理 联系人 电话
     */
    @DatabaseField
    private String agentContact;

    /**
     * 委托书 调制解调
     */
    @DatabaseField
    private String consignModem;

    /**
     * 所属公司 名称
     */
    @DatabaseField
    private String company;

    /**
     * 公司专家 姓名
     */
    @DatabaseField
    private String councilorName;

    /**
     * 公司专家 联系电话
     */
    @DatabaseField
    private String councilorContact;

    /**
     * 公司专家 资历
     */
    @DatabaseField
    private String councilorAptitude;

    /**
     * ORMLite读取记录时使用
     */
    public Task() {
    }

    /**
     * @param type 任务类型
     * @param siteName 所属站点名称
     * @param devices 设备类型
     * @param taskName 任务名称
     * @param devSN 设备sn码
     */
    public Task(String type, String siteName, String devices, String taskName, String devSN) {
        // Only these five fields are set here; taskId stays 0 until the insert assigns it, state
        // and serviceName stay null, and createTime, progressValue and submitTime stay 0, so a
        // caller that needs them sets them before saving.
        this.type = type;
        this.siteName = siteName;
        this.devices = devices;
        this.taskName = taskName;
        this.devSN = devSN;
    }

    /**
     * type and siteName are read and written through this fill/pull pair instead of get/set; they
     * are the same fields the constructor sets.
     */
    public void fillType(String type) {
        this.type = type;
    }

    public String pullType() {
        return type;
    }

    public void fillSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String pullSiteName() {
        return siteName;
    }

    /**
     * progressValue has no setter in this class: it is filled by ORMLite when a row is read, or
     * can be written through the protected field by subclasses.
     */
    public int pullProgressValue() {
        return progressValue;
    }

    /**
     * Returns 0 for a task built in code and not yet created through ORMLite, which writes the
     * generated id back into the field on insert.
     */
    public int getTaskId() {
        return taskId;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDevSN() {
        return devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isUPS() {
        return isUPS;
    }

    public void setUPS(boolean isUPS) {
        this.isUPS = isUPS;
    }

    public boolean isParallelTask() {
        return isParallelTask;
    }

    public void setParallelTask(boolean isParallelTask) {
        this.isParallelTask = isParallelTask;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * The report fields from here on have no defaults, so a task that never sets them keeps them
     * null in memory and in its row.
     */
    public String getCompactNum() {
        return compactNum;
    }

    public void setCompactNum(String compactNum) {
        this.compactNum = compactNum;
    }

    public String getProjectNameReport() {
        return projectNameReport;
    }

    public void setProjectNameReport(String projectNameReport) {
        this.projectNameReport = projectNameReport;
    }

    public String getBelongPart() {
        return belongPart;
    }

    public void setBelongPart(String belongPart) {
        this.belongPart = belongPart;
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    public void setProjectLocation(String projectLocation) {
        this.projectLocation = projectLocation;
    }

    public String getConsignTime() {
        return consignTime;
    }

    public void setConsignTime(String consignTime) {
        this.consignTime = consignTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentLevel() {
        return agentLevel;
    }

    public void setAgentLevel(String agentLevel) {
        this.agentLevel = agentLevel;
    }

    public String getAgentContactName() {
        return agentContactName;
    }

    public void setAgentContactName(String agentContactName) {
        this.agentContactName = agentContactName;
    }

    public String getAgentContact() {
        return agentContact;
    }

    public void setAgentContact(String agentContact) {
        this.agentContact = agentContact;
    }

    public String getConsignModem() {
        return consignModem;
    }

    public void setConsignModem(String consignModem) {
        this.consignModem = consignModem;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCouncilorName() {
        return councilorName;
    }

    public void setCouncilorName(String councilorName) {
        this.councilorName = councilorName;
    }

    public String getCouncilorContact() {
        return councilorContact;
    }

    public void setCouncilorContact(String councilorContact) {
        this.councilorContact = councilorContact;
    }

    public String getCouncilorAptitude() {
        return councilorAptitude;
    }

    public void setCouncilorAptitude(String councilorAptitude) {
        this.councilorAptitude = councilorAptitude;
    }
}
