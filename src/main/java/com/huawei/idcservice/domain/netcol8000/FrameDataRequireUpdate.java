/*
 * Builds the fixed-size upgrade request frame in one of two layouts, chosen by isSon. The
 * constructors store version strings cut to VER_LEN characters, and the third also takes the file
 * type, equipment type and file length from a NetCol8000File. parseTOBytes lays these out behind
 * the address, function and sub-function bytes inherited from FrameData. The main layout is 54
 * bytes (4 header plus 50 body) and the isSon layout is 39 bytes (4 plus 35); both end with the
 * same six fixed trailing bytes. Replies are not parsed by this type.
 */
package com.huawei.idcservice.domain.netcol8000;

import androidx.annotation.NonNull;

import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 请求升级信息帧数据
 * 
 */
public class FrameDataRequireUpdate extends FrameData {
    
    /**
     * 主设备升级请求的子功能码
     */
    private static final byte SUB_REQUIRE = (byte)0x07;
    
    /**
     * 主设备升级请求的数据长度
     */
    private static final int TOTAL_BODY_LEN = 50;
    
    /**
     * 长度设置的数值
     */
    private static final int SON_BODY_LEN = 35;
    
    /**
     * 控制器终端的版本号的长度
     */
    private static final int VER_LEN = 20;
    
    /**
     * 不包含数据领域的头长度
     */
    private static final int HEAD_LEN = 4;
    
    /**
     * 升级目标，控制器or终端
     */
    private boolean isSon = false;
    
    /**
     * 补丁号
     */
    private String patchVersion = "";
    
    /**
     * 主设备软件版本号
     */
    private String fileVersion = "";

    /**
     * 设备类型
     */
    private int equipmentType;
    
    /**
     * 文件长度
     */
    private int fileLength;
    
    @Override
    public boolean parseToFrameData(byte[] data) {
        // Always reports failure; this type only produces request frames.
        return false;
    }

    @Override
    public byte[] parseTOBytes() {
        byte[] verBytes ;
        try {
            // The named-charset overload declares UnsupportedEncodingException, hence the catch;
            // an empty array would give a version field of all padding.
            verBytes = fileVersion.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            verBytes = new byte[0];
        }
        byte[] patchBytes;
        try {
            patchBytes = patchVersion.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            patchBytes = new byte[0];
        }
        
        ByteBuffer buffer;
        // The buffer size matches each layout exactly, so adding or removing a written field
        // without changing TOTAL_BODY_LEN or SON_BODY_LEN makes put throw BufferOverflowException
        // or leaves zero bytes at the end.
        if (isSon) {
            buffer = ByteBuffer.allocate(HEAD_LEN + SON_BODY_LEN);
        } else {
            buffer = ByteBuffer.allocate(HEAD_LEN + TOTAL_BODY_LEN);
        }
        
        buffer.put(deviceAddress);
        buffer.put(functionCode);
        buffer.put(subFunctionCode);
        // Main-device layout: length byte 50, three fixed control bytes, the version and patch
        // strings each zero-padded to VER_LEN bytes, then the patch flag 1. For "V100" the version
        // field is 4 bytes followed by 16 zeros.
        if (!isSon) {
            // 数据长度
            buffer.put((byte)TOTAL_BODY_LEN);
            // 操作码
            buffer.put((byte)0x40);
            // 策略，同意升级
            buffer.put((byte)0x2a);
            // 缺省时间
            buffer.put((byte)0xe0);
            // 主设备软件版本号
            buffer.put(verBytes);
            // 填0补齐版本号长度
            buffer.put(new byte[VER_LEN - verBytes.length]);
            // 补丁信息
            buffer.put(patchBytes);
            buffer.put(new byte[VER_LEN - patchBytes.length]);
            // 是否补丁
            buffer.put((byte)1);
        } else {
            // 数据长度
            buffer.put((byte)SON_BODY_LEN);
            // 操作码
            buffer.put((byte)0x41);
            // 策略，同意升级
            buffer.put((byte)0x1b);
            // 设备类型
            buffer.putShort((short)equipmentType);
            // 文件长度
            buffer.putInt(fileLength);
            // 软件版本号
            buffer.put(verBytes);
            // In the isSon layout, equipmentType goes out as a big-endian short and fileLength as
            // a big-endian int before this padded version field, and fileType takes the place of
            // the fixed patch flag.
            buffer.put(new byte[VER_LEN - verBytes.length]);
            // 是否补丁
            buffer.put(fileType);
        }
        // 新任务
        buffer.put((byte)0x00);
        // 终端软件版本号管理
        buffer.put((byte)0x01);
        // 终端软件文件持续时长1
        buffer.put((byte)0x00);
        // 终端软件文件持续时长2
        buffer.put((byte)0x42);
        // 终端软件补长度1
        buffer.put((byte)0x01);
        // 终端软件补丁长度2
        buffer.put((byte)0x01);
        return buffer.array();
    }
    
    /**
     * 构造方法
     * @param deviceAddress 设备地址
     * @param sonVersion 控制器终端版本号（USM检测）
     */
    public FrameDataRequireUpdate(byte deviceAddress, String sonVersion) {
        // The file type byte is 0 and isSon stays false, so this request uses the main-device
        // layout with an empty patch field.
        super(deviceAddress, SUB_REQUIRE, (byte)0x00);
        this.fileVersion = sonVersion.length() > VER_LEN 
            ? sonVersion.substring(0, VER_LEN) : sonVersion;
    }

    
    /**
     * 构造方法
     * @param deviceAddress 设备地址
     * @param ver 主设备软件版本号
     * @param patchVersion 主设备补丁版本号
     */
    public FrameDataRequireUpdate(byte deviceAddress, String ver,  String patchVersion) {
        super(deviceAddress, SUB_REQUIRE, (byte)0x00);
        this.fileVersion = ver.length() > VER_LEN 
                        ? ver.substring(0, VER_LEN) : ver;
        // Both strings are cut to at most VER_LEN characters; a null argument throws
        // NullPointerException here.
        this.patchVersion = patchVersion.length() > VER_LEN
                        ? patchVersion.substring(0, VER_LEN) : patchVersion;
    }
    
    /**
     * 构造方法
     * @param deviceAddress 设备地址
     * @param param 升级设备，true从设备，false主设备
     * @param file 文件信息
     */
    public FrameDataRequireUpdate(byte deviceAddress, boolean param, NetCol8000File file) {
        super(deviceAddress, SUB_REQUIRE, (byte)0x00);
        // When file is null, only isSon is set, so the request carries fileType 0, an empty
        // version, equipment type 0 and length 0.
        isSon = param;
        if (file == null) {
            return;
        }
        // 是否全量包
        fileType = (byte)StringUtils.toInt(file.getTypeCode());
        String version = file.getSoftwareVersion();
        // An empty or missing version keeps the default empty string.
        if (!StringUtils.isEmpty(version)) {
            this.fileVersion = version.length() > VER_LEN
                            ? version.substring(0, VER_LEN) : version;
        }
        // 设备类型
        if (!StringUtils.isEmpty(file.getEquipmentType())) {
            equipmentType = StringUtils.toInt(file.getEquipmentType()); 
        }
        
        // 文件长度
        try {
            // A missing or non-numeric length, null included, makes parseInt throw
            // NumberFormatException and leaves 0.
            fileLength = Integer.parseInt(file.getFileLength());
        } catch (NumberFormatException e) {
            fileLength = 0;
        }
        
    }
    
    @NonNull
    @Override
    public String toString() {
        return "FrameDataRequireUpdate{" +
                "isSon=" + isSon +
                ", equipmentType=" + equipmentType +
                ", fileLength=" + fileLength +
                ", patchVersion='" + patchVersion + '\'' +
                ", fileVersion='" + fileVersion + '\'' +
                ", deviceAddress=" + deviceAddress +
                ", functionCode=" + functionCode +
                ", subFunctionCode=" + subFunctionCode +
                ", fileType=" + fileType +
                '}';
    }
}
