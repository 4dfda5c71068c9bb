/*
 * Wraps a frame payload in a six-byte header of serial number, protocol number and payload length,
 * all big-endian shorts, and serializes it with parseBytes. The single-argument constructor takes
 * the serial number from SerialNum.next() and sets the length from the payload. The four-argument
 * form takes all header values as given. Stored and returned payloads are copies.
 */
package com.huawei.idcservice.domain.netcol8000;

import com.huawei.idcservice.command.SerialNum;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * ModbusTcp格式的数据
 * 数据顺序为： 1.序列号：2byte 2.协议号：2 byte 3.数据长度：2byte 4.具体数据
 * 
 */
public class ModbusTcpData {
    /**
     * short类型的字节数
     */
    private static final byte SHORT_LEN = 2;
    
    /**
     * 序列号
     */
    private short serialNumber;
    
    /**
     * 协议号
     */
    private short protocolNumber = 0;
    
    /**
     * 数据长度
     */
    private short dataLength;
    
    /**
     * 数据
     */
    private byte[] frameData;
    
    /**
     * 构造方法
     * 
     * @param serialNumber 序列号
     * @param protocolNumber 协议号
     * @param bodyLength 实体部分的长度
     * @param data 实体数据
     */
    public ModbusTcpData(short serialNumber, short protocolNumber,
        short bodyLength, byte[] data) {
        super();
        this.serialNumber = serialNumber;
        this.protocolNumber = protocolNumber;
        this.dataLength = bodyLength;
        // parseBytes sizes the frame from bodyLength, so it must be at least data.length or put
        // throws BufferOverflowException; a larger value leaves trailing zero bytes.
        this.frameData = data == null ? null : data.clone();
    }
    
    /**
     * 构造方法
     */
    public ModbusTcpData() {
        super();
    }
    
    /**
     * 构造方法
     * 
     * @param frameData 传送具体的数据领域
     */
    public ModbusTcpData(byte[] frameData) {
        super();
        // The cast to short keeps only the low 16 bits of the serial.
        this.serialNumber = (short) SerialNum.next();
        if (frameData == null) {
            this.dataLength = 0;
            this.frameData = null;
        } else {
            this.dataLength = (short)frameData.length;
            this.frameData = frameData.clone();
        }
    }
    
    /**
     * 数据领域的实体数据
     * 
     * @return 数据领域的数据
     */
    public byte[] getFrameData() {
        return frameData == null ? null : frameData.clone();
    }
    
    /**
     * 获取序列号
     * 
     * @return 序列号
     */
    public short getSerial() {
        return this.serialNumber;
    }

    /**
     * 转换成byte数组
     * 
     * @return byte数组
     */
    public byte[] parseBytes() {
        // For an 11-byte payload, the frame is 17 bytes with length field 11; the length counts
        // payload bytes only.
        ByteBuffer buffer = ByteBuffer.allocate(dataLength + SHORT_LEN * 3);
        buffer.putShort(serialNumber);
        buffer.putShort(protocolNumber);
        buffer.putShort(dataLength);
        if (dataLength > 0 && frameData != null) {
            buffer.put(frameData);
        }
        return buffer.array();
    }

    @Override
    public String toString() {
        return "ModbusTcpData [serialNumber=" + serialNumber
            + ", protocolNumber=" + protocolNumber + ", dataLength="
            + dataLength + ", frameData=" + Arrays.toString(frameData) + "]";
    }
}
