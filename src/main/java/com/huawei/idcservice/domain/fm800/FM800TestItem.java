/*
 * Describes one test item entry. A DataType says what kind of entry it is, and title and subTitle
 * carry its text. options maps each Choice to its option text, and choice records the one picked.
 * The image fields hold a list of image paths, an encrypted image path and its password. Setters
 * return this so an entry can be built in one chain, which copy() uses to clone an entry.
 */
package com.huawei.idcservice.domain.fm800;

import com.huawei.idcservice.intf.Copyable;

import java.util.List;
import java.util.Map;

public class FM800TestItem implements Copyable<FM800TestItem> {
    private DataType type;

    private String flag;

    /**
     * 标题
     */
    private String title;

    /**
     * 子标题
     */
    private String subTitle;

    /**
     * 选项
     */
    private Map<Choice, String> options;

    /**
     * 选中的选项
     */
    private Choice choice;

    private String encryptedImgPath;

    private String encryptPassword;

    private List<String> imagesList;

    /**
     * Leaves every field null; copy() uses it before chaining setters.
     */
    public FM800TestItem() {
    }

    /**
     * With this constructor, flag and the three image fields stay null.
     */
    public FM800TestItem(DataType type, String title, String subTitle, Map<Choice, String> options, Choice choice) {
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
        this.options = options;
        this.choice = choice;
    }

    @Override
    public FM800TestItem copy() {
        // Copies field values one by one. options and imagesList are the same Map and List objects
        // as in the source, so changing their contents through one item shows in the other, while
        // replacing them with a setter does not.
        return new FM800TestItem().setType(this.type)
                .setFlag(this.flag)
                .setTitle(this.title)
                .setSubTitle(this.subTitle)
                .setOptions(this.options)
                .setChoice(this.choice)
                .setEncryptedImgPath(this.encryptedImgPath)
                .setEncryptPassword(this.encryptPassword)
                .setImagesList(this.imagesList);

    }

    public Choice getChoice() {
        return choice;
    }

    public String getEncryptPassword() {
        return encryptPassword;
    }

    public String getEncryptedImgPath() {
        return encryptedImgPath;
    }

    public String getFlag() {
        return flag;
    }

    public List<String> getImagesList() {
        return imagesList;
    }

    public Map<Choice, String> getOptions() {
        return options;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public DataType getType() {
        return type;
    }

    public FM800TestItem setChoice(Choice choice) {
        this.choice = choice;
        return this;
    }

    public FM800TestItem setEncryptPassword(String encryptPassword) {
        this.encryptPassword = encryptPassword;
        return this;
    }

    public FM800TestItem setEncryptedImgPath(String encryptedImgPath) {
        this.encryptedImgPath = encryptedImgPath;
        return this;
    }

    public FM800TestItem setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    public FM800TestItem setImagesList(List<String> imagesList) {
        this.imagesList = imagesList;
        return this;
    }

    public FM800TestItem setOptions(Map<Choice, String> options) {
        this.options = options;
        return this;
    }

    public FM800TestItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public FM800TestItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public FM800TestItem setType(DataType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out encryptedImgPath and encryptPassword.
        return "FM800TestItem{" +
                "type=" + type +
                ", flag='" + flag + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", options=" + options +
                ", choice=" + choice +
                ", imagesList=" + imagesList +
                '}';
    }

    /**
     * Keys of options; choice holds one of these, or null when nothing is set.
     */
    public enum Choice {

        A,

        B,

        C
    }

    /**
     * Kind of entry held in type; nothing in this class checks that the other fields fit the
     * chosen kind.
     */
    public enum DataType {

        /**
         * 标题
         */
        TITLE,

        /**
         * 子数据
         */
        SUB_DATA,

        LINE,

        /**
         * 图片
         */
        IMAGE,

        /**
         * 工程师签名
         */
        ENGINEER_SIGNATURE,

        /**
         * 客户签名
         */
        CUSTOMER_SIGNATURE;
    }
}
