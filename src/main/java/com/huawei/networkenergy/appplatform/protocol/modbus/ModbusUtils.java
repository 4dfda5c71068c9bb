/*
 * Helpers that build big-endian request buffers and wrap response frames for standard and extended
 * commands. Each alloc method writes the address and function bytes and leaves the position after
 * them for the caller to fill. The matching parse method skips the same 2 or 3 leading bytes, so
 * reads start at the data.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 公共modbus消息工具类
 */

public class ModbusUtils
{
    public static final byte UNICAST_ADDR = (byte) 0x01;
    public static final byte BROADCAST_ADDR = (byte) 0x00;

    public static ByteBuffer allocRequset(byte addr, byte cmd)
    {
        // With a fixed capacity of 256, a caller writing more than 254 further bytes gets a
        // BufferOverflowException.
        ByteBuffer requsetBuf = ByteBuffer.allocate(256);
        requsetBuf.order(ByteOrder.BIG_ENDIAN);

        requsetBuf.put(addr);
        requsetBuf.put(cmd);
        // 暂时不理会长度
        return requsetBuf;
    }


    // 扩展指令，生成命令，首字节默认为addr，后面跟上41 xx，由调用者接着填充后面数据
    public static ByteBuffer allocExtendCommandRequset(int reserveLen, byte addr, byte cmd)
    {
        // reserveLen must be at least 3, or these three puts overflow the buffer.
        ByteBuffer requsetBuf = ByteBuffer.allocate(reserveLen);
        requsetBuf.order(ByteOrder.BIG_ENDIAN);

        requsetBuf.put(addr);
        requsetBuf.put(Modbus.Command.MAIN_FUNCTION_CODE_0X41);
        requsetBuf.put(cmd);

        return requsetBuf;
    }

    public static ByteBuffer parseBuffer(byte[] frame)
    {
        // Wraps the array without copying; a frame shorter than 2 bytes makes the position call
        // throw.
        ByteBuffer responseBuff = ByteBuffer.wrap(frame);
        ((Buffer) responseBuff).position(2);   // 过滤地址和cmd

        return responseBuff;
    }

    // 扩展指令解析
    public static ByteBuffer parseExtendCommandResponse(byte[] frame)
    {
        // Same as parseBuffer but skips 3 bytes, so frames need at least 3 bytes.
        ByteBuffer responseBuff = ByteBuffer.wrap(frame);
        ((Buffer) responseBuff).position(3);   // 过滤 地址 ,41和cmd

        return responseBuff;
    }
}
