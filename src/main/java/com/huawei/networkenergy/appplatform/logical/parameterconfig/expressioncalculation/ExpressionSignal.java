/*
 * Carries one signal through the expression engine: its key (equip type, equip id, sig id), its
 * value as text, optional raw bytes, a type code and an operation result. Callers supply these as
 * known signal values for SIG lookups, and the parser creates them as intermediate results.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.expressioncalculation;

public class ExpressionSignal {
    /**
     * Only SIG lookups read this; they log a non-zero code yet still use the value.
     */
    private int mOperationResult;
    private int mEquipType;
    private int mEquipId;
    private int mSigId;
    private String mValue;
    private int mSigType;
    /**
     * Raw bytes copied by SIG lookups; the right-shift operator reads these rather than mValue.
     */
    private byte[] mData;

    public ExpressionSignal() {
        mEquipType = 0;
        mEquipId = 0;
        mSigId = 0;
        mValue = "";
        mData = null;
    }

    /**
     * Used for the SIG keys that getSigList collects; the value starts empty.
     */
    public ExpressionSignal(int mEquipType, int mEquipId, int sigId) {
        this.mEquipType = mEquipType;
        this.mEquipId = mEquipId;
        this.mSigId = sigId;
        this.mValue = "";
        mData = null;
    }

    public byte[] getData() {
        return mData;
    }

    public int getEquipId() {
        return mEquipId;
    }

    public int getEquipType() {
        return mEquipType;
    }

    /**
     * Non-integer text such as "", "1.5" or "6.0" gives 0, which the logical, bitwise and IF
     * operators treat as false or zero.
     */
    public int getInteger() {
        try {
            return Integer.parseInt(mValue);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getOperationResult() {
        return mOperationResult;
    }

    public int getSigId() {
        return mSigId;
    }

    public int getSigType() {
        return mSigType;
    }

    public String getValue() {
        return mValue;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setOperationResult(int operationResult) {
        this.mOperationResult = operationResult;
    }

    public void setSigType(int sigType) {
        mSigType = sigType;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
