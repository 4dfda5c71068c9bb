/*
 * Parses equipment descriptions carried as text objects inside a device identification response.
 * getEquipInfoListFromData walks the objects in a ByteBuffer and passes each text object to
 * getEquipInfoFromStr. That method splits key=value pairs separated by ';', maps keys 1 to 5 onto
 * typed fields, and keeps every pair in a raw map.
 */
package com.huawei.networkenergy.appplatform.logical.equipmanager.common;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipInfo {
    private static final int INVALID_VALUE = -1;
    /**
     * Stays -1 until key 5 is seen.
     */
    private int mEquipNo = INVALID_VALUE;
    private String mEquipType;
    private String mSoftwareVersion;
    private String mInterfaceVersion;
    private String mEsn;
    private Map<String, String> mRawDataMap;

    /**
     * A pair without exactly one '=' is dropped, for example 'a=b=c' or 'a=', and a repeated key
     * keeps its last value. The input must be non-null, and a non-numeric value for key 5 throws
     * NumberFormatException to the caller.
     */
    public static synchronized EquipInfo getEquipInfoFromStr(String equipInfo) {
        String[] infos = equipInfo.split(";");
        if (infos == null || infos.length == 0) {
            return null;
        }
        EquipInfo info = new EquipInfo();
        Map<String, String> rawDataMap = new HashMap<>();
        for (String tempInfo : infos) {
            String[] rawInfo = tempInfo.split("=");
            if (rawInfo != null && rawInfo.length == 2) {
                rawDataMap.put(rawInfo[0], rawInfo[1]);
            }
        }
        for (Map.Entry<String, String> entry : rawDataMap.entrySet()) {
            setEquipInfo(info, entry.getKey(), entry.getValue());
        }
        info.setRawData(rawDataMap);

        return info;
    }

    /**
     * Reads from the buffer's current position: an object count, then id-length-value objects. Id
     * 0x87 holds a one-byte equipment count that is only logged, ids above 0x87 are parsed as
     * equipment text, and lower ids are skipped by their length. The loop also stops when the
     * buffer runs out.
     */
    public static synchronized List<EquipInfo> getEquipInfoListFromData(ByteBuffer bb) {
        List<EquipInfo> equipInfoList = new ArrayList<>();
        try {
            int num = ByteUtil.getUnsignedByte(bb);

            for (int i = 0; i < num && bb.hasRemaining(); i++) {
                int objId = ByteUtil.getUnsignedByte(bb);
                int objLen = ByteUtil.getUnsignedByte(bb);
                if (objId == 0x87) {
                    int equipNum = ByteUtil.getUnsignedByte(bb);
                    Log.i("", "get Equip num:" + equipNum);
                } else if (objId > 0x87) {
                    EquipInfo info = getEquipInfoFromStr(ByteUtil.getString(bb, objLen));
                    if (info != null) {
                        equipInfoList.add(info);
                    }
                } else {
                    ((Buffer) bb).position(bb.position() + objLen);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a truncated object or a bad equipment number, ends parsing
            // early, and the entries collected so far are still returned.
            Log.i("", "read equip info error:" + StringUtil.byteArrayToHexString(bb.array()));
        }

        return equipInfoList;
    }

    private static void setEquipInfo(EquipInfo info, String key, String value) {
        switch (key) {
            case "1":
                info.setEquipType(value);
                break;

            case "2":
                info.setSoftwareVersion(value);
                break;

            case "3":
                info.setInterfaceVersion(value);
                break;

            case "4":
                info.setEsn(value);
                break;

            case "5":
                // Key 5 is the equipment number and must parse as a decimal int.
                int equipNo = Integer.parseInt(value);
                info.setEquipNo(equipNo);
                break;

            default:
                break;
        }
    }

    public int getEquipNo() {
        return mEquipNo;
    }

    public String getEquipType() {
        return mEquipType;
    }

    public String getEsn() {
        return mEsn;
    }

    public String getInterfaceVersion() {
        return mInterfaceVersion;
    }

    public Map<String, String> getRawData() {
        return mRawDataMap;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setEquipNo(int equipNo) {
        this.mEquipNo = equipNo;
    }

    public void setEquipType(String equipType) {
        this.mEquipType = equipType;
    }

    public void setEsn(String esn) {
        this.mEsn = esn;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.mInterfaceVersion = interfaceVersion;
    }

    public void setRawData(Map<String, String> rawData) {
        this.mRawDataMap = rawData;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.mSoftwareVersion = softwareVersion;
    }
}
