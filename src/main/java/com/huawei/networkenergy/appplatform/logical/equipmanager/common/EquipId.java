/*
 * Decodes a Modbus Read Device Identification response (function 0x2B, MEI type 0x0E) into one
 * EquipId. parseEquipIdFromData checks the header, then walks the list of id-length-value objects.
 * It keeps each object as an ObjectType in the raw data and hands it to procObjectId, which maps
 * known object ids onto typed fields. Numeric fields read through getValue accept widths of 1, 2
 * or 4 bytes. Fields that never appear in the response keep null or INVALID_VALUE.
 */
package com.huawei.networkenergy.appplatform.logical.equipmanager.common;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EquipId {
    /**
     * Marker for a numeric field that was absent from the response or had an unsupported width.
     */
    public static final int INVALID_VALUE = -1;
    private String mVendor;
    private String mProduct;
    private int mNetworkMode = INVALID_VALUE;
    private int mModifyNo = INVALID_VALUE;
    private String mSn;
    private String mVersion;

    private int mPortMode = INVALID_VALUE;
    private int mRegStatus = INVALID_VALUE;
    private int mMachineId = INVALID_VALUE;
    private int mUserManagerVersion = INVALID_VALUE;
    /**
     * One entry per object, in response order; stays null when the response lists no objects.
     */
    private ObjectType[] mRawData;

    public int getMachineId() {
        return mMachineId;
    }

    public int getModifyNo() {
        return mModifyNo;
    }

    public int getNetworkMode() {
        return mNetworkMode;
    }

    public int getPortMode() {
        return mPortMode;
    }

    public String getProduct() {
        return mProduct;
    }

    public ObjectType[] getRawData() {
        return mRawData;
    }

    public int getRegStatus() {
        return mRegStatus;
    }

    public String getSn() {
        return mSn;
    }

    public int getUserManagerVersion() {
        return mUserManagerVersion;
    }

    public String getVendor() {
        return mVendor;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setMachineId(int machineId) {
        this.mMachineId = machineId;
    }

    public void setModifyNo(int modifyNo) {
        this.mModifyNo = modifyNo;
    }

    public void setNetworkMode(int networkMode) {
        this.mNetworkMode = networkMode;
    }

    public void setPortMode(int portMode) {
        this.mPortMode = portMode;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public void setRawData(ObjectType[] rawData) {
        this.mRawData = rawData;
    }

    public void setRegStatus(int regStatus) {
        this.mRegStatus = regStatus;
    }

    public void setSn(String sn) {
        this.mSn = sn;
    }

    public void setUserManagerVersion(int userManagerVersion) {
        this.mUserManagerVersion = userManagerVersion;
    }

    public void setVendor(String vendor) {
        this.mVendor = vendor;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * Reads an unsigned value of valueLen bytes. Any other width, such as 3, skips those 3 bytes
     * so the next object still starts at the right position, logs, and yields INVALID_VALUE.
     */
    private static int getValue(ByteBuffer bb, int valueLen) {
        int ret;
        if (1 == valueLen) {
            ret = ByteUtil.getUnsignedByte(bb);
        } else if (2 == valueLen) {
            ret = ByteUtil.getUnsignedShort(bb);
        } else if (4 == valueLen) {
            ret = ByteUtil.getUnsignedInt(bb);
        } else {
            ((Buffer) bb).position(bb.position() + valueLen);
            ret = INVALID_VALUE;
            Log.i("", "get value len error: " + valueLen);
        }

        return ret;
    }

    /**
     * Returns null for a null array, a wrong function or MEI byte, or any exception while reading,
     * such as a buffer underflow from a truncated object; otherwise returns an EquipId with
     * whatever fields were found. Being static synchronized, concurrent parses serialize on the
     * class.
     */
    public static synchronized EquipId parseEquipIdFromData(byte[] data) {
        if (data == null) {
            return null;
        }
        EquipId equipId = new EquipId();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.BIG_ENDIAN);

        try {
            ((Buffer) bb).position(1);
            if (0x2b != ByteUtil.getUnsignedByte(bb)) {
                return null;
            }
            if (0x0e != ByteUtil.getUnsignedByte(bb)) {
                return null;
            }
            ((Buffer) bb).position(bb.position() + 4);
            int oNum = ByteUtil.getUnsignedByte(bb);
            List<ObjectType> list = new ArrayList<>();
            for (int i = 0; i < oNum; i++) {
                int oId = ByteUtil.getUnsignedByte(bb);
                int oLen = ByteUtil.getUnsignedByte(bb);
                ObjectType objectType = new ObjectType();
                objectType.id = oId;
                objectType.len = oLen;
                objectType.data = ByteUtil.getByteArray(bb, oLen, false);
                list.add(objectType);
                procObjectId(equipId, oId, oLen, bb);
            }
            // With zero objects the raw data stays null rather than an empty array.
            if (list.size() > 0) {
                equipId.setRawData(list.toArray(new ObjectType[list.size()]));
            }
        } catch (Exception e) {
            return null;
        }

        return equipId;
    }

    /**
     * Ids 0, 1, 2 and 16 read oLen bytes as text. Ids 3, 17, 18 and 19 read a two-byte unsigned
     * value whatever oLen says, ids 20 and 21 go through getValue, and unknown ids read nothing.
     * An encoding failure propagates to parseEquipIdFromData, which then returns null.
     */
    private static synchronized void procObjectId(EquipId equipId, int oId, int oLen, ByteBuffer bb) throws
            UnsupportedEncodingException {
        switch (oId) {
            case 0:
                equipId.setVendor(ByteUtil.getString(bb, oLen));
                break;
            case 1:
                equipId.setProduct(ByteUtil.getString(bb, oLen));
                break;
            case 2:
                equipId.setVersion(ByteUtil.getString(bb, oLen));
                break;
            case 3:
                equipId.setNetworkMode(ByteUtil.getUnsignedShort(bb));
                break;
            case 16:
                equipId.setSn(ByteUtil.getString(bb, oLen));
                break;
            case 17:
                equipId.setModifyNo(ByteUtil.getUnsignedShort(bb));
                break;
            case 18:
                equipId.setPortMode(ByteUtil.getUnsignedShort(bb));
                break;
            case 19:
                equipId.setRegStatus(ByteUtil.getUnsignedShort(bb));
                break;
            case 20:
                equipId.setMachineId(getValue(bb, oLen));
                break;
            case 21:
                equipId.setUserManagerVersion(getValue(bb, oLen));
                break;
            default:
                break;
        }
    }

    /**
     * One raw object from the response: its id, its declared length and the bytes read for it.
     */
    public static class ObjectType {
        public byte[] data;
        public int id;
        public int len;
    }
}
