/*
 * Holds one row of table tbl_createsitetstep as an ORMLite entity keyed by sncode. Its columns are
 * five readings in each of four groups (main, bypass, battery, output), temperature and humidity,
 * eight image path and name pairs, UPS settings, signature fields, a remark, two flags and three
 * capacity values. Each getter returns its field and each setter overwrites it, with no
 * validation, parsing or checks across fields, so callers decide which groups get filled. ORMLite
 * reads and writes the annotated fields by their column names, and Serializable lets a filled
 * instance be passed whole between components.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 新建验证信息 */
@DatabaseTable(tableName = "tbl_createsitetstep")
public class CreateSiteTwoStep implements Serializable {

    /**
     * Primary key: ORMLite finds and updates rows by this value, so saving two instances with the
     * same sncode targets the same row. It starts as an empty string rather than null.
     */
    @DatabaseField(columnName = "sncode", id = true)
    private String sncode = "";

    public String getSncode() {
        return sncode;
    }

    public void setSncode(String mSncode) {
        sncode = mSncode;
    }

    /**
     * First of the five main readings. Like every String field here except the last three, it
     * starts as an empty string, so an untouched reading is saved as empty text rather than NULL.
     */
    @DatabaseField(columnName = "mainOne")
    private String mainOne = "";

    public String getMainOne() {
        return mainOne;
    }

    public void setMainOne(String mMainOne) {
        mainOne = mMainOne;
    }

    @DatabaseField(columnName = "mainTwo")
    private String mainTwo = "";

    public String getMainTwo() {
        return mainTwo;
    }

    public void setMainTwo(String mMainTwo) {
        mainTwo = mMainTwo;
    }

    @DatabaseField(columnName = "mainThree")
    private String mainThree = "";

    public String getMainThree() {
        return mainThree;
    }

    public void setMainThree(String mMainThree) {
        mainThree = mMainThree;
    }

    @DatabaseField(columnName = "mainFour")
    private String mainFour = "";

    public String getMainFour() {
        return mainFour;
    }

    public void setMainFour(String mMainFour) {
        mainFour = mMainFour;
    }

    @DatabaseField(columnName = "mainFive")
    private String mainFive = "";

    public String getMainFive() {
        return mainFive;
    }

    public void setMainFive(String mMainFive) {
        mainFive = mMainFive;
    }

    /**
     * Bypass readings one to five follow the main group field for field. Nothing links a main
     * value to its bypass counterpart, so callers must fill both groups themselves.
     */
    @DatabaseField(columnName = "bypassOne")
    private String bypassOne = "";

    public String getBypassOne() {
        return bypassOne;
    }

    public void setBypassOne(String mBypassOne) {
        bypassOne = mBypassOne;
    }

    @DatabaseField(columnName = "bypassTwo")
    private String bypassTwo = "";

    public String getBypassTwo() {
        return bypassTwo;
    }

    public void setBypassTwo(String mBypassTwo) {
        bypassTwo = mBypassTwo;
    }

    @DatabaseField(columnName = "bypassThree")
    private String bypassThree = "";

    public String getBypassThree() {
        return bypassThree;
    }

    public void setBypassThree(String mBypassThree) {
        bypassThree = mBypassThree;
    }

    @DatabaseField(columnName = "bypassFour")
    private String bypassFour = "";

    public String getBypassFour() {
        return bypassFour;
    }

    public void setBypassFour(String mBypassFour) {
        bypassFour = mBypassFour;
    }

    @DatabaseField(columnName = "bypassFive")
    private String bypassFive = "";

    public String getBypassFive() {
        return bypassFive;
    }

    public void setBypassFive(String mBypassFive) {
        bypassFive = mBypassFive;
    }

    /**
     * Battery readings one to five are free text like the other groups. The setters accept any
     * string, including null, which replaces the empty default.
     */
    @DatabaseField(columnName = "batteryOne")
    private String batteryOne = "";

    public String getBatteryOne() {
        return batteryOne;
    }

    public void setBatteryOne(String mBatteryOne) {
        batteryOne = mBatteryOne;
    }

    @DatabaseField(columnName = "batteryTwo")
    private String batteryTwo = "";

    public String getBatteryTwo() {
        return batteryTwo;
    }

    public void setBatteryTwo(String mBatteryTwo) {
        batteryTwo = mBatteryTwo;
    }

    @DatabaseField(columnName = "batteryThree")
    private String batteryThree = "";

    public String getBatteryThree() {
        return batteryThree;
    }

    public void setBatteryThree(String mBatteryThree) {
        batteryThree = mBatteryThree;
    }

    @DatabaseField(columnName = "batteryFour")
    private String batteryFour = "";

    public String getBatteryFour() {
        return batteryFour;
    }

    public void setBatteryFour(String mBatteryFour) {
        batteryFour = mBatteryFour;
    }

    @DatabaseField(columnName = "batteryFive")
    private String batteryFive = "";

    public String getBatteryFive() {
        return batteryFive;
    }

    public void setBatteryFive(String mBatteryFive) {
        batteryFive = mBatteryFive;
    }

    /**
     * Output readings one to five, the last of the four five-value groups.
     */
    @DatabaseField(columnName = "outputOne")
    private String outputOne = "";

    public String getOutputOne() {
        return outputOne;
    }

    public void setOutputOne(String mOutputOne) {
        outputOne = mOutputOne;
    }

    @DatabaseField(columnName = "outputTwo")
    private String outputTwo = "";

    public String getOutputTwo() {
        return outputTwo;
    }

    public void setOutputTwo(String mOutputTwo) {
        outputTwo = mOutputTwo;
    }

    @DatabaseField(columnName = "outputThree")
    private String outputThree = "";

    public String getOutputThree() {
        return outputThree;
    }

    public void setOutputThree(String mOutputThree) {
        outputThree = mOutputThree;
    }

    @DatabaseField(columnName = "outputFour")
    private String outputFour = "";

    public String getOutputFour() {
        return outputFour;
    }

    public void setOutputFour(String mOutputFour) {
        outputFour = mOutputFour;
    }

    @DatabaseField(columnName = "outputFive")
    private String outputFive = "";

    public String getOutputFive() {
        return outputFive;
    }

    public void setOutputFive(String mOutputFive) {
        outputFive = mOutputFive;
    }

    /**
     * Temperature is kept as text, so a value such as 25.5 is stored as the string "25.5" and must
     * be parsed by whoever compares it. Malformed input is saved unchanged.
     */
    @DatabaseField(columnName = "temperature")
    private String temperature = "";

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String mTemperature) {
        temperature = mTemperature;
    }

    /**
     * Humidity follows the same text-only rule as temperature.
     */
    @DatabaseField(columnName = "humidity")
    private String humidity = "";

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String mHumidity) {
        humidity = mHumidity;
    }

    // 图片路径
    @DatabaseField(columnName = "imgPathOne")
    private String imgPathOne = "";

    /**
     * Paths are not checked against the file system here, so a stale path persists until it is
     * replaced.
     */
    public String getImgPathOne() {
        return imgPathOne;
    }

    public void setImgPathOne(String mImgPathOne) {
        imgPathOne = mImgPathOne;
    }

    /**
     * Image slots one to eight are independent columns, and an unused slot keeps its empty
     * default.
     */
    @DatabaseField(columnName = "imgPathTwo")
    private String imgPathTwo = "";

    public String getImgPathTwo() {
        return imgPathTwo;
    }

    public void setImgPathTwo(String mImgPathTwo) {
        imgPathTwo = mImgPathTwo;
    }

    @DatabaseField(columnName = "imgPathThree")
    private String imgPathThree = "";

    public String getImgPathThree() {
        return imgPathThree;
    }

    public void setImgPathThree(String mImgPathThree) {
        imgPathThree = mImgPathThree;
    }

    @DatabaseField(columnName = "imgPathFour")
    private String imgPathFour = "";

    public String getImgPathFour() {
        return imgPathFour;
    }

    public void setImgPathFour(String mImgPathFour) {
        imgPathFour = mImgPathFour;
    }

    @DatabaseField(columnName = "imgPathFive")
    private String imgPathFive = "";

    public String getImgPathFive() {
        return imgPathFive;
    }

    public void setImgPathFive(String mImgPathFive) {
        imgPathFive = mImgPathFive;
    }

    @DatabaseField(columnName = "imgPathSix")
    private String imgPathSix = "";

    public String getImgPathSix() {
        return imgPathSix;
    }

    public void setImgPathSix(String mImgPathSix) {
        imgPathSix = mImgPathSix;
    }

    @DatabaseField(columnName = "imgPathSeven")
    private String imgPathSeven = "";

    public String getImgPathSeven() {
        return imgPathSeven;
    }

    public void setImgPathSeven(String mImgPathSeven) {
        imgPathSeven = mImgPathSeven;
    }

    @DatabaseField(columnName = "imgPathEight")
    private String imgPathEight = "";

    public String getImgPathEight() {
        return imgPathEight;
    }

    public void setImgPathEight(String mImgPathEight) {
        imgPathEight = mImgPathEight;
    }

    // 文件名
    @DatabaseField(columnName = "imgNameOne")
    private String imgNameOne = "";

    /**
     * Pairs by number with imgPathOne. Each setter writes only its own field, so a caller that
     * changes a path must also set the matching name.
     */
    public String getImgNameOne() {
        return imgNameOne;
    }

    public void setImgNameOne(String mImgNameOne) {
        imgNameOne = mImgNameOne;
    }

    @DatabaseField(columnName = "imgNameTwo")
    private String imgNameTwo = "";

    public String getImgNameTwo() {
        return imgNameTwo;
    }

    public void setImgNameTwo(String mImgNameTwo) {
        imgNameTwo = mImgNameTwo;
    }

    @DatabaseField(columnName = "imgNameThree")
    private String imgNameThree = "";

    public String getImgNameThree() {
        return imgNameThree;
    }

    public void setImgNameThree(String mImgNameThree) {
        imgNameThree = mImgNameThree;
    }

    @DatabaseField(columnName = "imgNameFour")
    private String imgNameFour = "";

    public String getImgNameFour() {
        return imgNameFour;
    }

    public void setImgNameFour(String mImgNameFour) {
        imgNameFour = mImgNameFour;
    }

    @DatabaseField(columnName = "imgNameFive")
    private String imgNameFive = "";

    public String getImgNameFive() {
        return imgNameFive;
    }

    public void setImgNameFive(String mImgNameFive) {
        imgNameFive = mImgNameFive;
    }

    @DatabaseField(columnName = "imgNameSix")
    private String imgNameSix = "";

    public String getImgNameSix() {
        return imgNameSix;
    }

    public void setImgNameSix(String mImgNameSix) {
        imgNameSix = mImgNameSix;
    }

    @DatabaseField(columnName = "imgNameSeven")
    private String imgNameSeven = "";

    public String getImgNameSeven() {
        return imgNameSeven;
    }

    public void setImgNameSeven(String mImgNameSeven) {
        imgNameSeven = mImgNameSeven;
    }

    @DatabaseField(columnName = "imgNameEight")
    private String imgNameEight = "";

    public String getImgNameEight() {
        return imgNameEight;
    }

    public void setImgNameEight(String mImgNameEight) {
        imgNameEight = mImgNameEight;
    }

    /**
     * UPS type as free text; no set of allowed values is enforced here.
     */
    @DatabaseField(columnName = "upsType")
    private String upsType = "";

    public String getUpsType() {
        return upsType;
    }

    public void setUpsType(String mUpsType) {
        upsType = mUpsType;
    }

    /**
     * Wiring type, likewise unchecked text.
     */
    @DatabaseField(columnName = "upsWiringType")
    private String upsWiringType = "";

    public String getUpsWiringType() {
        return upsWiringType;
    }

    public void setUpsWiringType(String mUpsWiringType) {
        upsWiringType = mUpsWiringType;
    }


    /**
     * Held and returned exactly as given; no transformation is applied before ORMLite persists it.
     */
    @DatabaseField(columnName = "signaturePsw")
    private String signaturePsw = "";

    public String getSignaturePsw() {
        return signaturePsw;
    }

    public void setSignaturePsw(String mSignaturePsw) {
        signaturePsw = mSignaturePsw;
    }

    @DatabaseField(columnName = "remark")
    private String remark = "";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String mRemark) {
        remark = mRemark;
    }

    /**
     * Stored as text like the image paths, with the same lack of file checks.
     */
    @DatabaseField(columnName = "signaturePath")
    private String signaturePath = "";

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String mSignaturePath) {
        signaturePath = mSignaturePath;
    }

    /**
     * This is a primitive boolean, so it is false until set and is never null. ORMLite maps the
     * column from the field, while the accessors are isSame and setSame.
     */
    @DatabaseField(columnName = "isSame")
    private boolean isSame;

    public boolean isSame() {
        return isSame;
    }

    public void setSame(boolean mIsSame) {
        isSame = mIsSame;
    }

    /**
     * Also false until set.
     */
    @DatabaseField(columnName = "isIntegratedUps")
    private boolean isIntegratedUps;

    public boolean isIntegratedUps() {
        return isIntegratedUps;
    }

    public void setIntegratedUps(boolean mIsIntegratedUps) {
        isIntegratedUps = mIsIntegratedUps;
    }

    /**
     * Unlike the other String fields, this field and the two below have no initializer. They start
     * as null and are saved as NULL unless set, so readers must handle null.
     */
    @DatabaseField(columnName = "moduleCapacity")
    private String moduleCapacity;

    public String getModuleCapacity() {
        return moduleCapacity;
    }

    public void setModuleCapacity(String mModuleCapacity) {
        moduleCapacity = mModuleCapacity;
    }

    /**
     * A count kept as text, e.g. "4" rather than 4, so it must be parsed before any arithmetic.
     */
    @DatabaseField(columnName = "modulesNumber")
    private String modulesNumber;

    public String getModulesNumber() {
        return modulesNumber;
    }

    public void setModulesNumber(String mModulesNumber) {
        modulesNumber = mModulesNumber;
    }

    /**
     * Null until set, like the two fields above.
     */
    @DatabaseField(columnName = "rackCapacity")
    private String rackCapacity;

    public String getRackCapacity() {
        return rackCapacity;
    }

    public void setRackCapacity(String mRackCapacity) {
        rackCapacity = mRackCapacity;
    }
}
