/*
 * Builds one register write per call and keeps what it sent, so checkResponse must run on the same
 * instance after generateCommand and before the next one. Fields that fail to parse fall back to
 * unit 1, function 6, address 0 and one register; only the set value has no default. Each frame
 * takes a new transaction number from SerialNum.
 */
package com.huawei.idcservice.commandimpl;

import com.huawei.idcservice.command.SerialNum;
import com.huawei.idcservice.protocol.Request;

import java.nio.ByteBuffer;

/**
 * Modbus控制命令发生器
 * Builds a Modbus TCP write frame from the parameters Request.buildSetRequest puts at fixed
 * positions: 0 eqAddr, 1 funCode (6 one register, 16 several), 2 regAddr, 3 regNum, 8 setParam.
 * The value is an integer written big-endian over regNum registers.
 */
public class ModbusControlCmdGenerater {

    private static final int MBAP_LEN = 7;

    /**
     * Kept as a short: ids above 0x7FFF become negative, and checkResponse also reads the reply id
     * with getShort, so both sides compare in the same signed form.
     */
    private short transactionId;

    private byte unitId;

    private byte funCode;

    private int regAddr;

    private int regNum;

    /**
     * The sent frame, used to compare a function 6 echo; while it is null, checkResponse returns
     * false.
     */
    private byte[] frame;

    /**
     * 生成写寄存器请求帧
     *
     * @param request 请求
     * @return 请求帧
     */
    public byte[] generateCommand(Request request) {
        unitId = (byte) ModbusQueryCmdGenerater.parseInt(request, 0, 1);
        funCode = (byte) ModbusQueryCmdGenerater.parseInt(request, 1, 6);
        regAddr = ModbusQueryCmdGenerater.parseInt(request, 2, 0);
        regNum = ModbusQueryCmdGenerater.parseInt(request, 3, 1);
        // A value that is not a decimal integer throws instead of defaulting.
        long value = parseLong((String) request.getParams().get(8).getValue());
        transactionId = (short) SerialNum.next();

        ByteBuffer buffer;
        // Any function code other than 6 gets the several-register layout.
        if (funCode == 0x06) {
            buffer = ByteBuffer.allocate(MBAP_LEN + 5);
            buffer.putShort(transactionId);
            buffer.putShort((short) 0);
            // The length counts the bytes after it: unit, function, two address bytes and two
            // value bytes make 6.
            buffer.putShort((short) 6);
            buffer.put(unitId);
            buffer.put(funCode);
            buffer.putShort((short) regAddr);
            // Only the low 16 bits are sent: 70000 goes out as 0x1170.
            buffer.putShort((short) value);
        } else {
            int byteCount = regNum * 2;
            buffer = ByteBuffer.allocate(MBAP_LEN + 6 + byteCount);
            buffer.putShort(transactionId);
            buffer.putShort((short) 0);
            // 7 is unit, function, two address bytes, two count bytes and the byte count, followed
            // by the data bytes.
            buffer.putShort((short) (7 + byteCount));
            buffer.put(unitId);
            buffer.put(funCode);
            buffer.putShort((short) regAddr);
            buffer.putShort((short) regNum);
            buffer.put((byte) byteCount);
            // 高位寄存器在前
            for (int i = byteCount - 1; i >= 0; i--) {
                // Writes the value big-endian over the registers: with 2 registers, 0x01020304
                // gives 01 02 03 04. Bytes past the eight of a long repeat its sign, so with 5
                // registers and -1 all ten bytes are 0xFF.
                buffer.put((byte) (i < 8 ? (value >> (i * 8)) & 0xFF : (value < 0 ? 0xFF : 0)));
            }
        }
        frame = buffer.array();
        return frame;
    }

    /**
     * 0x06 echoes the request; 0x10 answers with the start address and register count.
     * An exception reply (function | 0x80) is a failure.
     */
    public boolean checkResponse(byte[] response) {
        // 12 bytes is the shortest valid reply of either form.
        if (response == null || response.length < MBAP_LEN + 5 || frame == null) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(response);
        if (buffer.getShort(0) != transactionId || buffer.getShort(2) != 0
                || response[6] != unitId || response[7] != funCode) {
            return false;
        }
        if (funCode == 0x06) {
            for (int i = 8; i < MBAP_LEN + 5; i++) {
                if (response[i] != frame[i]) {
                    return false;
                }
            }
            return true;
        }
        // Compared unsigned, so an address such as 0x9000 matches the value that was parsed.
        return (buffer.getShort(8) & 0xFFFF) == regAddr && (buffer.getShort(10) & 0xFFFF) == regNum;
    }

    /**
     * Both write replies are 12 bytes long.
     */
    public int getExpectedLength() {
        return MBAP_LEN + 5;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid set value: " + value, e);
        }
    }
}
