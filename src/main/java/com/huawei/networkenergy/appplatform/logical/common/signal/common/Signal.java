/*
 * Holds one device signal's metadata together with its raw value bytes, and converts between
 * display text and those bytes by signal type and gain. setData(String) scales text by mSigGain
 * and packs it big-endian into mData, while toString() and the typed getters unpack mData and
 * divide by the gain again. isValueValid checks text against mRange, a union of bracketed
 * intervals joined by "U", scaling both sides the same way. Enum entries are parsed from mEnumList
 * on each call. mSigType and mSigGain must be set before writing or reading, since both encoding
 * and decoding depend on them.
 */
package com.huawei.networkenergy.appplatform.logical.common.signal.common;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.Common;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Signal {

    /**
     * Big-endian value bytes whose length depends on the last write (2 or 4 bytes for numeric
     * types, mSigLen for strings); readers index into it assuming enough bytes.
     */
    private byte[] mData;

    private int mDisplayType;

    private String mEnumExp;

    /**
     * Each entry is text=id wrapped by one character at each end, e.g. "{Off=0}"; the parsers
     * strip one character from each end without checking which.
     */
    private String[] mEnumList;

    private int mEquipType;

    private String mFLevelDisplayExp;

    private int mGroupId;

    private int mOperationResult;

    private String mPriv;

    private String mPrompt;

    /**
     * Never null once setRange has run, because a null argument is stored as "".
     */
    private String mRange;

    private int mReadWrite;

    private int mRefreshFlag;

    private String mSLevelDisplayExp;

    private int mSensitive;

    private String mSetExp;

    /**
     * Writes multiply by this factor and reads divide by it only when it is above 1. It is 0 after
     * the no-arg constructor, so every numeric write then stores 0.
     */
    private int mSigGain;

    private int mSigId;

    private int mSigLen;

    private String mSigName;

    private String mSigNameEn;

    private int mSigType;

    private String mUnit;

    private int mPrecision;

    private boolean mIsCtlSig;

    private int mMin;

    private int mMax;

    private String mMinExp;

    private String mMaxExp;

    public Signal() {
    }

    public Signal(int sigId, int len, int gain) {
        mSigId = sigId;
        mSigLen = len;
        mSigGain = gain;
    }

    /**
     * The type is assigned first because setData chooses the encoding from mSigType; the result
     * code of setData is dropped.
     */
    public Signal(int sigId, int len, int gain, int type, String data) {
        mSigId = sigId;
        mSigLen = len;
        mSigGain = gain;
        mSigType = type;
        setData(data);
    }

    /**
     * Copies every field except mOperationResult; the mData and mEnumList arrays are shared with
     * the source, so in-place changes to the array from getData() show in both objects.
     */
    public Signal(Signal data) {
        mDisplayType = data.mDisplayType;
        mEquipType = data.mEquipType;
        mSigId = data.mSigId;
        mReadWrite = data.mReadWrite;
        mSigLen = data.mSigLen;
        mSigGain = data.mSigGain;
        mPrecision = data.mPrecision;
        mIsCtlSig = data.mIsCtlSig;
        mSigType = data.mSigType;
        mSigName = data.mSigName;
        mSigNameEn = data.mSigNameEn;
        mFLevelDisplayExp = data.mFLevelDisplayExp;
        mSLevelDisplayExp = data.mSLevelDisplayExp;
        mSetExp = data.mSetExp;
        mUnit = data.mUnit;
        mPrompt = data.mPrompt;
        mEnumList = data.mEnumList;
        mEnumExp = data.mEnumExp;
        mRange = data.mRange;
        mMin = data.mMin;
        mMax = data.mMax;
        mMinExp = data.mMinExp;
        mMaxExp = data.mMaxExp;
        mData = data.mData;
        mPriv = data.mPriv;
        mGroupId = data.mGroupId;
        mRefreshFlag = data.mRefreshFlag;
        mSensitive = data.mSensitive;
    }

    /**
     * Always yields exactly mSigLen bytes: UTF-8 bytes are copied up to that length and the rest
     * stay zero. With mSigLen 4, "ab" gives 61 62 00 00 and "abcdef" is cut to 61 62 63 64, which
     * can split a multi-byte character.
     */
    private void bytesCopy(String data) throws UnsupportedEncodingException {
        int i;
        mData = new byte[mSigLen];
        byte[] dataBytes = data.getBytes("UTF-8");

        if (dataBytes.length < mSigLen) {
            i = dataBytes.length;
        } else {
            i = mSigLen;
        }
        for (int j = 0; j < i; j++) {
            mData[j] = dataBytes[j];
        }
    }

    // Check the value against one bound of a range.
    private boolean checkLowerUpperLimit(String data, String range, String needCheck) {
        boolean arg = true;

        try {
            int max;
            int check;

            range = range.trim();
            // only the numeric types UINT16, INT16, UINT32 and INT32 are range-checked
            if (mSigType != Common.DataType.DATA_TYPE_UINT16 &&
                    mSigType != Common.DataType.DATA_TYPE_INT16 &&
                    mSigType != Common.DataType.DATA_TYPE_UINT32 &&
                    mSigType != Common.DataType.DATA_TYPE_INT32) {
                Log.i("", "not support check range." + mSigId);
                return arg;
            }

            // Bound and value get identical gain scaling, so with gain 10 the bound "100" becomes
            // 1000 and the value "12.5" becomes 125, which passes a "]" bound.
            check = string2Int(needCheck);
            max = string2Int(range);

            arg = compareLimit(data, max, check);
        } catch (Exception e) {
            // Non-numeric text fails this bound instead of passing it.
            return false;
        }

        return arg;
    }

    /**
     * Uses the first and last characters of one interval as brackets and the comma-separated text
     * between them as bounds: "[0,100]" checks "[" against "0", then "]" against "100", stopping
     * at the first failure. An interval that throws while being split, such as "" or text without
     * a comma, is logged and counts as passing.
     */
    private boolean checkRange(String range, String needCheck) {

        try {
            //process bracket
            String leftBracket = range.substring(0, 1);
            String rightBracket = range.substring(range.length() - 1);
            String[] limits = range.substring(1, range.length() - 1).split(",");
            boolean arg = checkLowerUpperLimit(leftBracket, limits[0], needCheck);
            if (!arg) {
                return arg;
            }

            return checkLowerUpperLimit(rightBracket, limits[1], needCheck);

        } catch (Exception e) {
            Log.e("", e.getMessage());
            return true;
        }
    }

    /**
     * Reinterprets the first four bytes as IEEE 754 float bits with no gain, e.g. 3F C0 00 00
     * gives 1.5; null data gives 0.0.
     */
    public float getFloat() {
        return Float.intBitsToFloat((int) regToInt());
    }

    public int setData(float data) {
        return setData(String.valueOf(data));
    }

    public int setData(int data) {
        return setData(String.valueOf(data));
    }

    /**
     * Returns 0 on success, ErrCode.PARAMETER_CONFIG_SIG_VALUE_NULL for null,
     * ErrCode.PARAMETER_CONFIG_SIG_TYPE_ERR for an unhandled type, or setString's code. Non-numeric
     * text for the numeric types throws NumberFormatException from BigDecimal. Types FLOAT and
     * UINT64 are decoded by toString() but fall to the default here.
     */
    public int setData(String msg) {

        if (msg == null) {
            return ErrCode.PARAMETER_CONFIG_SIG_VALUE_NULL;
        }

        // Each numeric branch replaces mData with a new array, so an array obtained earlier from
        // getData() keeps the old bytes.
        switch (mSigType) {
            case Common.DataType.DATA_TYPE_UINT16:
            case Common.DataType.DATA_TYPE_INT16:
            case Common.DataType.DATA_TYPE_ENUM:
            case Common.DataType.DATA_TYPE_SWITCH:
                // Only the low 16 bits of the scaled value are kept: 70000 is stored as 11 70 and
                // reads back as 4464.
                setShort(msg);
                break;
            case Common.DataType.DATA_TYPE_UINT32:
            case Common.DataType.DATA_TYPE_INT32:
                setInteger(msg);
                break;
            case Common.DataType.DATA_TYPE_TIME:
                setLong(msg);
                break;

            case Common.DataType.DATA_TYPE_STRING:
                return setString(msg);

            case Common.DataType.DATA_TYPE_IP:
                mData = ByteUtil.ipToBytes(msg);
                break;

            default:
                Log.e("", mSigId + "." + "error type: " + mSigType);
                return ErrCode.PARAMETER_CONFIG_SIG_TYPE_ERR;
        }

        return 0;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    /**
     * With gain above 1 the integer text is divided as a double, e.g. "1234" with gain 100 gives
     * "12.34"; otherwise the text must be a whole number and comes back unchanged.
     */
    private String conversionByGain(String value) {
        if (mSigGain > 1) {
            return String.valueOf(Double.parseDouble(value) / mSigGain);
        } else {
            return "" + Long.parseLong(value);
        }
    }

    public String getEnumExp() {
        return mEnumExp;
    }

    public void setEnumExp(String enumExp) {
        mEnumExp = enumExp;
    }

    /**
     * Requires setEnumList to have been called. Returns the text before "=" for every entry in
     * order, or the whole inner text when there is no "=", e.g. "{Off=0}" gives "Off".
     */
    public List<String> getEnumDisplayList() {
        List<String> arg = new ArrayList<String>();

        for (int i = 0; i < mEnumList.length; i++) {

            String temp = mEnumList[i].substring(1, mEnumList[i].length() - 1);
            String[] ls = temp.split("=");
            arg.add(ls[0]);
        }

        return arg;
    }

    /**
     * The part after "=" becomes the id and the part before it the display resource; an entry
     * without "=" gets id "" and its whole inner text as resource. Parts after a second "=" are
     * ignored.
     */
    public List<EnumAttr> getEnumList() {
        List<EnumAttr> arg = new ArrayList<EnumAttr>();

        for (int i = 0; i < mEnumList.length; i++) {

            String temp = mEnumList[i].substring(1, mEnumList[i].length() - 1);
            String[] ls = temp.split("=");
            if (ls.length < 2) {
                arg.add(new EnumAttr("", temp));
            } else {
                arg.add(new EnumAttr(ls[1], ls[0]));
            }

        }

        return arg;
    }

    public void setEnumList(String[] enumList) {
        mEnumList = enumList;
    }

    public int getEquipType() {
        return mEquipType;
    }

    public void setEquipType(int equipType) {
        mEquipType = equipType;
    }

    public String getFLevelDisExp() {
        return mFLevelDisplayExp;
    }

    public void setFLevelDisExp(String exp) {
        mFLevelDisplayExp = exp;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Reads mData[0..3] big-endian as an unsigned value held in a long, so FF FF FF FE gives
     * 4294967294, which getInteger casts to -2. Null data gives 0; fewer than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private long regToInt() {
        if (mData == null) {
            Log.e("", "data is null. signal: " + mSigId);
            return 0;
        }

        long value = 0;
        value |= mData[0] & 0xFF;
        value <<= 8;
        value |= mData[1] & 0xFF;
        value <<= 8;
        value |= mData[2] & 0xFF;
        value <<= 8;
        value |= mData[3] & 0xFF;
        return value;
    }

    public int getInteger() {
        return (int) regToInt();
    }

    private void setInteger(String value) {
        int val = string2Int(value);
        // High byte first, so 1234 is stored as 00 00 04 D2.
        mData = new byte[4];
        mData[0] = (byte) ((val >> 24) & 0xFF);
        mData[1] = (byte) ((val >> 16) & 0xFF);
        mData[2] = (byte) ((val >> 8) & 0xFF);
        mData[3] = (byte) (val & 0xFF);
    }

    public int getOperationResult() {
        return mOperationResult;
    }

    public void setOperationResult(int operationResult) {
        mOperationResult = operationResult;
    }

    public String getPriv() {
        return mPriv;
    }

    public void setPriv(String priv) {
        mPriv = priv;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
    }

    public String getRange() {
        return mRange;
    }

    public void setRange(String range) {
        mRange = "";
        if (range != null) {
            mRange = range;
        }
    }

    /**
     * Gives the trimmed length of the first interval's lower bound and the last interval's upper
     * bound, e.g. "[-10,5]U[8,100]" yields {3, 3}. A length whose interval cannot be parsed stays
     * at the whole range text's length.
     */
    public int[] getRangeInputLength() {
        if (mRange == null) {
            Log.e("", "no range");
            return null;
        }

        String[] ranges = mRange.split("U");
        int preLength = mRange.length();
        int sufLength = mRange.length();
        for (int i = 0; i < ranges.length; i++) {
            try {
                String temp = ranges[i].substring(1, ranges[i].length() - 1);
                String[] values = temp.trim().split(",");
                if (0 == i) {
                    preLength = values[0].trim().length();
                }
                if (i == ranges.length - 1) {
                    sufLength = values[1].trim().length();
                }
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
        }
        return new int[]{preLength, sufLength};
    }

    public int getReadWrite() {
        return mReadWrite;
    }

    public void setReadWrite(int readWrite) {
        mReadWrite = readWrite;
    }

    public int getRefreshFlag() {
        return mRefreshFlag;
    }

    public void setRefreshFlag(int refreshFlag) {
        mRefreshFlag = refreshFlag;
    }

    public String getSLevelDisExp() {
        return mSLevelDisplayExp;
    }

    public void setSLevelDisExp(String levelDisplayExp) {
        mSLevelDisplayExp = levelDisplayExp;
    }

    public int getSensitive() {
        return mSensitive;
    }

    public void setSensitive(int sensitive) {
        mSensitive = sensitive;
    }

    public String getSetExp() {
        return mSetExp;
    }

    public void setSetExp(String setExp) {
        mSetExp = setExp;
    }

    /**
     * Signed read of the first two bytes: FF FE gives -2, where getUnsignedShort gives 65534 for
     * the same bytes. Neither checks for null.
     */
    public short getShort() {
        return (short) (((mData[0] & 0xFF) << 8) | (mData[1] & 0xFF));
    }

    private void setShort(String value) {
        int val = string2Int(value);
        mData = new byte[2];
        mData[0] = (byte) ((val >> 8) & 0xFF);
        mData[1] = (byte) (val & 0xFF);
    }

    public int getSigGain() {
        return mSigGain;
    }

    public void setSigGain(int sigGain) {
        mSigGain = sigGain;
    }

    public int getSigId() {
        return mSigId;
    }

    public void setSigId(int sigId) {
        mSigId = sigId;
    }

    public int getSigLen() {
        return mSigLen;
    }

    public void setSigLen(int sigLen) {
        mSigLen = sigLen;
    }

    public String getSigName() {
        return mSigName == null ? "" : mSigName;
    }

    public void setSigName(String sigName) {
        mSigName = sigName;
    }

    public String getSigNameEn() {
        return mSigNameEn == null ? "" : mSigNameEn;
    }

    public void setSigNameEn(String sigNameEn) {
        mSigNameEn = sigNameEn;
    }

    public int getSigType() {
        return mSigType;
    }

    public void setSigType(int sigType) {
        mSigType = sigType;
    }

    public String getSigUnit() {
        return mUnit == null ? "" : mUnit;
    }

    public void setSigUnit(String unit) {
        mUnit = "";
        if (unit != null) {
            mUnit = unit;
        }
    }

    /**
     * trim() removes leading and trailing characters up to U+0020; any decoding failure yields "".
     */
    private String getString() {
        String str = "";
        try {
            str = StringUtil.byteArrayToString(mData);
            str = str.trim();
        } catch (Exception e) {
            str = "";
        }

        return str;
    }

    /**
     * On failure mData is left as mSigLen zero bytes and the error code is passed back through
     * setData.
     */
    private int setString(String value) {
        try {
            bytesCopy(value);
        } catch (Exception e) {
            mData = new byte[mSigLen];
            Log.e("", "set fail." + mSigId + ":" + value);
            return ErrCode.PARAMETER_CONFIG_GET_BYTES_ERR;
        }

        return 0;
    }

    /**
     * BigDecimal parses the text exactly, the gain multiplies it, and intValue drops the fraction
     * and keeps the low 32 bits: "1.239" with gain 100 gives 123. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    private int string2Int(String value) {
        return new BigDecimal(value).multiply(new BigDecimal(mSigGain)).intValue();
    }

    /**
     * Same scaling as string2Int, but keeps 64 bits, so setLong can take values above the int
     * range before storing 32 of them.
     */
    private long string2Long(String value) {
        return new BigDecimal(value).multiply(new BigDecimal(mSigGain)).longValue();
    }

    public long getUnsignedInteger() {
        return regToInt();
    }

    public int getUnsignedShort() {
        return ((mData[0] & 0xff) << 8) | (mData[1] & 0xff);
    }

    /**
     * Null data gives "". Type UINT16 is unsigned 16-bit, types INT16, ENUM and SWITCH signed
     * 16-bit, types UINT32 and INT32 signed 32-bit, and type UINT64 needs 8 bytes. Type TIME is an
     * unsigned 32-bit count of seconds.
     */
    @Override
    public String toString() {
        String value = "";

        if (mData == null) {
            return value;
        }

        switch (mSigType) {
            case Common.DataType.DATA_TYPE_INT16:
            case Common.DataType.DATA_TYPE_ENUM:
            case Common.DataType.DATA_TYPE_SWITCH:
                // Numeric cases decode the integer, divide by the gain in conversionByGain, then
                // pass the result to Common.getDecimals with the gain; bytes 04 D2 with gain 100
                // reach it as "12.34".
                value = Common.getDecimals(conversionByGain(String.valueOf(getShort())), mSigGain);
                break;
            case Common.DataType.DATA_TYPE_UINT32:
            case Common.DataType.DATA_TYPE_INT32:
                value = Common.getDecimals(conversionByGain(String.valueOf(getInteger())), mSigGain);
                break;
            case Common.DataType.DATA_TYPE_UINT16:
                value = Common.getDecimals(conversionByGain(String.valueOf(getUnsignedShort())), mSigGain);
                break;
            case Common.DataType.DATA_TYPE_UINT64:
                value = Common.getDecimals(conversionByGain(String.valueOf(getLong())), mSigGain);
                break;
            case Common.DataType.DATA_TYPE_FLOAT:
                value = String.valueOf(getFloat());
                break;
            case Common.DataType.DATA_TYPE_STRING:
                value = getString();
                break;
            case Common.DataType.DATA_TYPE_IP:
                value = ByteUtil.bytesToIp(mData);
                break;
            case Common.DataType.DATA_TYPE_TIME:
                // Seconds become milliseconds before formatting, e.g. 60 becomes 60000.
                value = StringUtil.millisecondToTimeFormat(Long.parseLong(String.valueOf(getUnsignedInteger())) * 1000);
                break;
            default:
                value = "";
                Log.e("", "error type: " + mSigType + " signal: " + mSigId);
                break;
        }

        return value;
    }

    /**
     * Inner non-static class, so each instance keeps a reference to its Signal. mId holds the text
     * after "=" and mRes the text before it.
     */
    public class EnumAttr {
        String mId;
        String mRes;

        public EnumAttr(String id, String res) {
            mId = id;
            mRes = res;
        }

        public String getId() {
            return mId;
        }

        public String getRes() {
            return mRes;
        }

    }

    /**
     * Returns the text before "=" of the first entry whose id equals the current value, skipping
     * entries without "=". The value comes from Integer.parseInt(toString()), so a value text that
     * is not a plain integer, or an unset mEnumList, ends in the catch, which logs and returns "".
     */
    public String getEnumValue() {
        String arg = "";
        try {
            for (int i = 0; i < mEnumList.length; i++) {
                String s = mEnumList[i].substring(1, mEnumList[i].length() - 1);
                String[] ls = s.split("=");

                if (ls.length < 2) {
                    continue;
                }

                int tmp = Integer.parseInt(ls[1]);

                if (tmp == Integer.parseInt(toString())) {
                    arg = ls[0];
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("", e.getMessage() + ":" + mSigId + "." + this.toString());
        }

        return arg;
    }

    /**
     * Passes if any interval of the "U"-separated union accepts the value: "25" against
     * "[0,10]U[20,30]" fails the first interval and passes the second. A null range fails, while
     * an empty range passes because checkRange treats its parse error as passing.
     */
    public boolean isValueValid(String data) {

        if (mRange == null) {
            Log.e("", "range is null");
            return false;
        }

        String[] ranges = mRange.split("U");

        for (int i = 0; i < ranges.length; i++) {
            boolean arg = checkRange(ranges[i], data);
            if (arg) {
                return arg;
            }
        }

        Log.e("", "range is empty");
        return false;
    }

    /**
     * Callers pass the bound as min and the value being checked as max. "[" fails when value <
     * bound, "(" when value <= bound, ")" when value >= bound and "]" when value > bound; any
     * other character passes.
     */
    private boolean compareLimit(String data, int min, int max) {
        boolean semicolon = true; // result of a left-bracket check
        boolean semicircle = true; // result of a right-bracket check

        if (data.equals("[")) {
            if (max < min) {
                semicolon = false;
            }
        } else if (data.equals("(")) {
            if (max <= min) {
                semicolon = false;
            }
        } else if (data.equals(")")) {
            if (max >= min) {
                semicircle = false;
            }
        } else if (data.equals("]")) {
            if (max > min) {
                semicircle = false;
            }
        }

        if (!(semicolon && semicircle)) {
            Log.e("", "limit check does not pass." + data + " " + mSigId + " " + mRange + " " + max);
            return false;
        }

        return true;
    }

    /**
     * Keeps only the low 32 bits of the scaled long, so values up to 4294967295 round-trip through
     * getUnsignedInteger and larger ones wrap.
     */
    private void setLong(String data) {
        long value = string2Long(data);
        mData = new byte[4];
        mData[0] = (byte) ((value >> 24) & 0xFF);
        mData[1] = (byte) ((value >> 16) & 0xFF);
        mData[2] = (byte) ((value >> 8) & 0xFF);
        mData[3] = (byte) (value & 0xFF);
    }

    /**
     * Reads mData[0..7] big-endian as a signed long; null data gives 0, while fewer than eight
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public long getLong() {

        if (mData == null) {
            Log.e("", "data is null. signal: " + mSigId);
            return 0;
        }

        long value = 0;
        value |= mData[0] & 0xFF;
        value <<= 8;
        value |= mData[1] & 0xFF;
        value <<= 8;
        value |= mData[2] & 0xFF;
        value <<= 8;
        value |= mData[3] & 0xFF;
        value <<= 8;
        value |= mData[4] & 0xFF;
        value <<= 8;
        value |= mData[5] & 0xFF;
        value <<= 8;
        value |= mData[6] & 0xFF;
        value <<= 8;
        value |= mData[7] & 0xFF;
        return value;
    }

}
