/*
 * Builds one read frame per call and keeps its transaction id, unit, function and register count,
 * so checkResponse and getExpectedLength describe only the latest generateCommand on the same
 * instance. Parameters that fail to parse fall back to unit 1, function 3, address 0, one register
 * and byte order code 1. Transaction numbers come from SerialNum and are shared with write frames.
 */
package com.huawei.idcservice.commandimpl;

import com.huawei.idcservice.command.SerialNum;
import com.huawei.idcservice.protocol.Request;

import java.nio.ByteBuffer;

/**
 * Modbus查询命令发生器
 * Builds a Modbus TCP read frame (MBAP header + function 0x03) from the parameters that
 * Request.buildGetRequest / buildFileVersionQuery put at fixed positions: 0 eqAddr, 1 funCode,
 * 2 regAddr, 3 regNum, 6 byteOrder.
 */
public class ModbusQueryCmdGenerater {

    /**
     * MBAP头长度：事务号2 + 协议号2 + 长度2 + 单元号1
     */
    private static final int MBAP_LEN = 7;

    private short transactionId;

    private byte unitId;

    private byte funCode;

    private int regNum;

    /**
     * Stays 1 until generateCommand reads parameter 6.
     */
    private int code = 1;

    /**
     * Zero until the first generateCommand.
     */
    private int expectedLength;

    /**
     * 生成读寄存器请求帧
     *
     * @param request 请求
     * @return 请求帧
     */
    public byte[] generateCommand(Request request) {
        unitId = (byte) parseInt(request, 0, 1);
        funCode = (byte) parseInt(request, 1, 3);
        int regAddr = parseInt(request, 2, 0);
        // Also sizes the expected reply: 10 registers give 7 + 2 + 20 = 29 bytes.
        regNum = parseInt(request, 3, 1);
        code = parseInt(request, 6, 1);
        transactionId = (short) SerialNum.next();

        // A normal reply carries the header, function code, byte count and two bytes per register.
        expectedLength = MBAP_LEN + 2 + regNum * 2;

        ByteBuffer buffer = ByteBuffer.allocate(MBAP_LEN + 5);
        buffer.putShort(transactionId);
        buffer.putShort((short) 0);
        // 6 counts unit, function, two address bytes and two count bytes.
        buffer.putShort((short) 6);
        buffer.put(unitId);
        buffer.put(funCode);
        buffer.putShort((short) regAddr);
        buffer.putShort((short) regNum);
        return buffer.array();
    }

    /**
     * The reply must answer this frame: same transaction, protocol 0, same unit and function
     * (an exception reply has the 0x80 bit set and is passed on for the caller to check). A normal
     * reply must hold the announced byte count.
     */
    public boolean checkResponse(byte[] response) {
        // 9 bytes is the header plus two bytes, the size of an exception reply.
        if (response == null || response.length < MBAP_LEN + 2) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(response);
        if (buffer.getShort(0) != transactionId || buffer.getShort(2) != 0) {
            return false;
        }
        // Masks 0x80 so an exception reply still matches the function that was sent.
        if (response[6] != unitId || (response[7] & 0x7F) != (funCode & 0x7F)) {
            return false;
        }
        if ((response[7] & 0x80) != 0) {
            return true;
        }
        int byteCount = response[8] & 0xFF;
        // A reply longer than the announced data is accepted; a shorter one is not.
        return byteCount == regNum * 2 && response.length >= MBAP_LEN + 2 + byteCount;
    }

    public int getExpectedLength() {
        return expectedLength;
    }

    /**
     * 字节序代码：1 表示按存放顺序（高字节在前）读取
     */
    public int getCode() {
        return code;
    }

    /**
     * Shared with the write generator. Any RuntimeException, whether from a missing index, a null
     * value, a value that is not a String or text that is not a number, yields the default.
     */
    static int parseInt(Request request, int index, int defaultValue) {
        try {
            return Integer.parseInt(((String) request.getParams().get(index).getValue()).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
