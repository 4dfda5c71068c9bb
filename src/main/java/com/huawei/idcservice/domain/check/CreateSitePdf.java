/*
 * Maps a set of per-task report fields to one row of table tbl_createsitetpdf through ORMLite,
 * keyed by sncode so that each sncode has one row. It holds contract details, version strings,
 * debug, operational and battery data, a conclusion, two signatures with their psw strings, a
 * device test text and eleven int columns from checkOne to checkEleven. It is a plain mutable bean
 * with no logic, Serializable for Java serialization, and it relies on the implicit no-argument
 * constructor that ORMLite needs.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tbl_createsitetpdf")
public class CreateSitePdf implements Serializable {

    /**
     * sncode starts as an empty string rather than null, so a record built without setSncode still
     * carries a non-null key value.
     */
    @DatabaseField(columnName = "sncode", id = true)
    private String sncode = "";

    @DatabaseField(columnName = "contractNo")
    private String contractNo = "";// 合同编号

    @DatabaseField(columnName = "contractName")
    private String contractName = "";// 合同联系人

    /**
     * The field, its column and its accessors all keep the get prefix, so the accessors are
     * getGetContractTel and setGetContractTel and the column is getContractTel.
     */
    @DatabaseField(columnName = "getContractTel")
    private String getContractTel = "";// 联系方式

    /**
     * The four version strings, debugUser and operationalData have no initializer and start as
     * null, while the other strings here start empty, so callers reading them should allow for
     * null.
     */
    @DatabaseField(columnName = "versionV")
    private String versionV;// 版本V

    @DatabaseField(columnName = "versionR")
    private String versionR;

    @DatabaseField(columnName = "versionC")
    private String versionC;

    @DatabaseField(columnName = "versionOther")
    private String versionOther;

    @DatabaseField(columnName = "debugUser")
    private String debugUser;// debug调试

    @DatabaseField(columnName = "operationalData")
    private String operationalData;// 运行数据

    @DatabaseField(columnName = "debugData")
    private String debugData = "";// debug调试

    @DatabaseField(columnName = "batteryData")
    private String batteryData = "";// 电池数据

    /**
     * Like the other text columns, checkConclusion sets no width or type in its annotation, so
     * ORMLite's default string column type applies.
     */
    @DatabaseField(columnName = "checkConclusion")
    private String checkConclusion = "";// 勘点结论

    @DatabaseField(columnName = "engineerSignature")
    private String engineerSignature = "";// 劳务工程师签字

    @DatabaseField(columnName = "userSignature")
    private String userSignature = "";// 客户签字

    @DatabaseField(columnName = "deviceFuctionTest")
    private String deviceFuctionTest = "";// 设备状态测试

    /**
     * userSignaturePsw and engineerSignaturePsw are stored as plain string columns beside the
     * signatures; the class neither transforms nor checks them.
     */
    @DatabaseField(columnName = "userSignaturePsw")
    private String userSignaturePsw = "";// 客户签字密码

    @DatabaseField(columnName = "engineerSignaturePsw")
    private String engineerSignaturePsw = "";// 劳务工程师签字密码

    /**
     * These two accessor pairs sit among the field declarations; ORMLite maps fields by
     * annotation, so their position does not affect the table.
     */
    public String getUserSignaturePsw() {
        return userSignaturePsw;
    }

    public void setUserSignaturePsw(String userSignaturePsw) {
        this.userSignaturePsw = userSignaturePsw;
    }

    public String getEngineerSignaturePsw() {
        return engineerSignaturePsw;
    }

    public void setEngineerSignaturePsw(String engineerSignaturePsw) {
        this.engineerSignaturePsw = engineerSignaturePsw;
    }

    /**
     * checkOne through checkEleven are eleven int columns that default to 0; adding a twelfth
     * means a new field, a new column and a new accessor pair, since no array or list holds them.
     */
    @DatabaseField(columnName = "checkOne")
    private int checkOne;// 一级目录

    @DatabaseField(columnName = "checkTwo")
    private int checkTwo;// 一级目录

    @DatabaseField(columnName = "checkThree")
    private int checkThree;// 一级目录

    @DatabaseField(columnName = "checkFour")
    private int checkFour;// 一级目录

    @DatabaseField(columnName = "checkFive")
    private int checkFive;// 一级目录

    @DatabaseField(columnName = "checkSix")
    private int checkSix;// 一级目录

    @DatabaseField(columnName = "checkSeven")
    private int checkSeven;// 一级目录

    @DatabaseField(columnName = "checkEight")
    private int checkEight;// 一级目录

    @DatabaseField(columnName = "checkNine")
    private int checkNine;// 一级目录

    @DatabaseField(columnName = "checkTen")
    private int checkTen;// 一级目录

    @DatabaseField(columnName = "checkEleven")
    private int checkEleven;// 一级目录

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getGetContractTel() {
        return getContractTel;
    }

    public void setGetContractTel(String getContractTel) {
        this.getContractTel = getContractTel;
    }

    public String getVersionV() {
        return versionV;
    }

    public void setVersionV(String versionV) {
        this.versionV = versionV;
    }

    public String getVersionR() {
        return versionR;
    }

    public void setVersionR(String versionR) {
        this.versionR = versionR;
    }

    public String getVersionC() {
        return versionC;
    }

    public void setVersionC(String versionC) {
        this.versionC = versionC;
    }

    public String getVersionOther() {
        return versionOther;
    }

    public void setVersionOther(String versionOther) {
        this.versionOther = versionOther;
    }

    public String getDebugUser() {
        return debugUser;
    }

    public void setDebugUser(String debugUser) {
        this.debugUser = debugUser;
    }

    public String getOperationalData() {
        return operationalData;
    }

    public void setOperationalData(String operationalData) {
        this.operationalData = operationalData;
    }

    /**
     * Each checkX getter and setter reads or writes only its own field, so code that walks all
     * eleven has to call each pair by name.
     */
    public int getCheckOne() {
        return checkOne;
    }

    public void setCheckOne(int checkOne) {
        this.checkOne = checkOne;
    }

    public int getCheckTwo() {
        return checkTwo;
    }

    public void setCheckTwo(int checkTwo) {
        this.checkTwo = checkTwo;
    }

    public int getCheckThree() {
        return checkThree;
    }

    public void setCheckThree(int checkThree) {
        this.checkThree = checkThree;
    }

    public int getCheckFour() {
        return checkFour;
    }

    public void setCheckFour(int checkFour) {
        this.checkFour = checkFour;
    }

    public int getCheckFive() {
        return checkFive;
    }

    public void setCheckFive(int checkFive) {
        this.checkFive = checkFive;
    }

    public int getCheckSix() {
        return checkSix;
    }

    public void setCheckSix(int checkSix) {
        this.checkSix = checkSix;
    }

    public int getCheckSeven() {
        return checkSeven;
    }

    public void setCheckSeven(int checkSeven) {
        this.checkSeven = checkSeven;
    }

    public int getCheckEight() {
        return checkEight;
    }

    public void setCheckEight(int checkEight) {
        this.checkEight = checkEight;
    }

    public int getCheckNine() {
        return checkNine;
    }

    public void setCheckNine(int checkNine) {
        this.checkNine = checkNine;
    }

    public int getCheckTen() {
        return checkTen;
    }

    public void setCheckTen(int checkTen) {
        this.checkTen = checkTen;
    }

    public int getCheckEleven() {
        return checkEleven;
    }

    public void setCheckEleven(int checkEleven) {
        this.checkEleven = checkEleven;
    }

    /**
     * deviceFuctionTest keeps that spelling in its field, column and accessors, so lookups by
     * property or column name must use it as written.
     */
    public String getDeviceFuctionTest() {
        return deviceFuctionTest;
    }

    public void setDeviceFuctionTest(String deviceFuctionTest) {
        this.deviceFuctionTest = deviceFuctionTest;
    }

    /**
     * getSncode returns the primary key; changing it through setSncode on a loaded record makes a
     * later save address a different row.
     */
    public String getSncode() {
        return sncode;
    }

    public void setSncode(String sncode) {
        this.sncode = sncode;
    }

    /**
     * debugData and batteryData default to empty strings; passing null to a setter replaces that
     * default with null.
     */
    public String getDebugData() {
        return debugData;
    }

    public void setDebugData(String debugData) {
        this.debugData = debugData;
    }

    public String getBatteryData() {
        return batteryData;
    }

    public void setBatteryData(String batteryData) {
        this.batteryData = batteryData;
    }

    public String getCheckConclusion() {
        return checkConclusion;
    }

    public void setCheckConclusion(String checkConclusion) {
        this.checkConclusion = checkConclusion;
    }

    /**
     * The signature strings are stored as given; nothing ties engineerSignature to
     * engineerSignaturePsw or userSignature to userSignaturePsw.
     */
    public String getEngineerSignature() {
        return engineerSignature;
    }

    public void setEngineerSignature(String engineerSignature) {
        this.engineerSignature = engineerSignature;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

}
