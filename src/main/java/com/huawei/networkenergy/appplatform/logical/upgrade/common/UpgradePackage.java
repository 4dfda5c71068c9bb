/*
 * Holds the header fields and sub-file list of one upgrade package. ParsePackageInfo feeds Release
 * attributes through setPacketInfoFromXml and appends File entries to the list returned by
 * getSubFileInfo. The other fields are set directly, and toString summarises the result.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.common;

import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：升级包信息
 */
public class UpgradePackage {
    //升级包类型
    public static final int UPGRADE_TYPE = 0xE0; //WHOLE_VERSION
    public static final int PATCH_TYPE = 0xE1;

    private String mVersion;
    private String mPatchVersion;
    private String mProduct;
    private int mEquipChrtCode;
    private String mReleaseType;
    /**
     * Stays 0 until a ReleaseType attribute is seen, then holds UPGRADE_TYPE or PATCH_TYPE.
     */
    private int mPackageType;//由ReleaseType决定

    /**
     * getSubFileInfo returns this list itself, so a caller adding to it changes the package.
     */
    private List<DownloadFileCfg> mSubFileInfo = new ArrayList<DownloadFileCfg>();
    private String mListFile;
    private String mPktName;
    private String mSignatureFile;
    private String mSignatureCrl;

    /**
     * A non-empty patch version wins, so PatchVersion "P1" gives "PatchVersion=P1". Null or ""
     * falls back to, for example, "Version=V1", which prints "Version=null" if Version was never
     * set.
     */
    private String getVersionString() {
        if ((null != getPatchVersion()) && (0 != getPatchVersion().length())) {
            return "PatchVersion=" + getPatchVersion();
        } else {
            return "Version=" + getVersion();
        }
    }

    public int getEquipChrtCode() {

        return mEquipChrtCode;
    }

    public String getListFile() {

        return mListFile;
    }

    public int getPackageType() {

        return mPackageType;
    }

    public String getPatchVersion() {

        return mPatchVersion;
    }

    public String getPktName() {

        return mPktName;
    }

    public String getProduct() {

        return mProduct;
    }

    public String getReleaseType() {

        return mReleaseType;
    }

    public String getSignatureCrl() {

        return mSignatureCrl;
    }

    public String getSignatureFile() {

        return mSignatureFile;
    }

    public List<DownloadFileCfg> getSubFileInfo() {

        return mSubFileInfo;
    }

    public String getVersion() {

        return mVersion;
    }

    public void setListFile(String listFile) {
        mListFile = listFile;
    }

    /**
     * Attribute names are matched exactly and case-sensitively. Unknown names are ignored, and a
     * repeated name overwrites the earlier value.
     */
    public void setPacketInfoFromXml(String name, String value) {
        switch (name) {
            case "PatchVersion":
                mPatchVersion = value;
                break;
            case "Version":
                mVersion = value;
                break;
            case "Product":
                mProduct = value;
                break;
            case "EquipChrtCode":
                mEquipChrtCode = StringUtil.stringToInt(value);
                break;
            case "ReleaseType":
                mReleaseType = value;
                // Only the exact text WHOLE_VERSION maps to UPGRADE_TYPE (0xE0); any other release
                // type, such as PATCH, maps to PATCH_TYPE (0xE1).
                mPackageType = mReleaseType.equals("WHOLE_VERSION") ? UPGRADE_TYPE : PATCH_TYPE;
                break;
            default:
                break;
        }
    }

    public void setPktName(String pktName) {
        mPktName = pktName;
    }

    public void setSignatureCrl(String signatureCrl) {
        mSignatureCrl = signatureCrl;
    }

    public void setSignatureFile(String signatureFile) {
        mSignatureFile = signatureFile;
    }

    @Override
    public String toString() {
        // Example output: [Version=V1, Product=X, EquipChrtCode=5, ReleaseType=WHOLE_VERSION,
        // subFileNum=2].
        return "[" + getVersionString() + ", Product=" + getProduct() + ", EquipChrtCode=" + getEquipChrtCode()
                + ", ReleaseType=" + getReleaseType() + ", subFileNum=" + getSubFileInfo().size() + "]";
    }


}
