/*
 * Builds and parses one serial-style frame laid out as device address, function code, sub-function
 * code, a length byte, file type, then optional custom bytes. parseTOBytes writes the fields in
 * that order, and parseToFrameData reads a reply back into the same fields. After parsing,
 * isException, getErrorCode and getCustomData report the reply. The second byte tells the
 * three-byte error layout (address, FUN_ERROR, error code) apart from the normal layout.
 */
package com.huawei.idcservice.domain.netcol8000;

import java.nio.ByteBuffer;

/**
 * 串口请求头力
 * 
 */
public class FrameData {
    /**
     * 正常返回的头长度
     */
    public static final int NORMAL_HEAD_LEN = 5;
    
    /**
     * 异常返回的头长度
     */
    public static final int ERROR_HEAD_LEN = 3;
    
    /**
     * 功能码:文件传输
     */
    public static final byte FUN_FILE_TRANS = (byte)0X41;
    
    /**
     * 功能码:异常
     */
    public static final byte FUN_ERROR = (byte)0Xc1;
    
    /**
     * 地址
     */
    protected byte deviceAddress;
    
    /**
     * 功能码
     */
    protected byte functionCode = FUN_FILE_TRANS;
    
    /**
     * 子功能码
     */
    protected byte subFunctionCode;
    
    /**
     * 文件类型
     */
    protected byte fileType;
    
    /**
     * 用户自定义数据
     */
    private byte[] customData;
    
    private byte dataLength;
    
    private byte errorCode = 0;
    
    /**
     * 获取用户自定义数
     * 
     * @return 获取用户自定义数
     */
    public byte[] getCustomData() {
        // Returns a copy, so callers cannot change the stored bytes; null stays null.
        return customData == null ? null : customData.clone();
    }
    
    /**
     * 获取异常信息
     * 
     * @return 异常信息
     */
    public byte getErrorCode() {
        return errorCode;
    }
    
    /**
     * 是否异常接口
     * 
     * @return 是否异常接口
     */
    public boolean isException() {
        // Both constructors start with FUN_FILE_TRANS, so this turns true once parseToFrameData
        // reads FUN_ERROR as the second byte.
        return functionCode == FUN_ERROR;
    }
    
    /**
     * 生成请求帧数据
     * 
     * @return 请求帧数据
     */
    public byte[] parseTOBytes() {
        int len = customData == null ? 0 : customData.length;
        len += NORMAL_HEAD_LEN;
        // The length byte counts fileType plus the custom bytes; with 3 custom bytes, len is 8 and
        // dataLength is 4.
        dataLength = (byte)(len - NORMAL_HEAD_LEN + 1);
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(deviceAddress);
        buffer.put(functionCode);
        buffer.put(subFunctionCode);
        buffer.put(dataLength);
        buffer.put(fileType);
        if (customData != null) {
            buffer.put(customData);
        }
        return buffer.array();
    }
    
    /**
     * 解析返回的数据
     * 
     * @param data 返回的数据
     * @return 是否解析成功
     */
    public boolean parseToFrameData(byte[] data) {
        if (data == null || data.length < ERROR_HEAD_LEN) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        deviceAddress = buffer.get();
        functionCode = buffer.get();
        // An error reply is only three bytes long, so parsing stops after the error code and the
        // other fields keep their earlier values.
        if (functionCode == FUN_ERROR) {
            errorCode = buffer.get();
            return true;
        }
        if (data.length < NORMAL_HEAD_LEN) {
            return false;
        }
        subFunctionCode = buffer.get();
        dataLength = buffer.get();
        fileType = buffer.get();
        // A reply of exactly five bytes leaves customData as it was; a longer reply puts every
        // byte after the header into customData, whatever the dataLength byte just read says.
        if (data.length > NORMAL_HEAD_LEN) {
            customData = new byte[data.length - NORMAL_HEAD_LEN];
            buffer.get(customData);
        }
        return true;

    }
    
    /**
     * 设置自定义数据
     * 
     * @param customData 自定义数据
     */
    public void setCustomData(byte[] customData) {
        this.customData = customData == null ? null : customData.clone();
    }
 
    public FrameData() {
    }
    
    public FrameData(byte deviceAddress, byte subFunctionCode, byte fileType) {
        super();
        this.deviceAddress = deviceAddress;
        this.functionCode = FUN_FILE_TRANS;
        this.subFunctionCode = subFunctionCode;
        this.fileType = fileType;
    }
    
}
