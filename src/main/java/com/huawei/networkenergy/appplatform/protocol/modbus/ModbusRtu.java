/*
 * Adds RTU framing to Modbus. Each outgoing frame gets a two-byte CRC-16 appended low byte first.
 * A received frame is accepted only when its header matches the request and its last two bytes
 * equal the CRC over the rest. The static helpers take the node as a parameter, and the two
 * overrides apply them to mCurNode.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import com.huawei.networkenergy.appplatform.common.utils.Crc16;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ModbusRtu extends Modbus {
    public static final int LEN_OF_CRC = 2;

    public ModbusRtu() {
        super("Modbus Rtu");
    }

    /**
     * Transparent nodes go out exactly as queued. Otherwise, for example, a 6-byte request becomes
     * an 8-byte frame ending in the CRC's low and then high byte.
     */
    static byte[] buildFrameUtil(SendDataItem currentNode) {
        if (true == currentNode.getIsTransparent()) {
            return currentNode.getData();
        }

        byte[] sendData = currentNode.getData();
        ByteBuffer sendDataBuf = ByteBuffer.allocate(sendData.length + LEN_OF_CRC);

        sendDataBuf.order(ByteOrder.BIG_ENDIAN);

        sendDataBuf.put(currentNode.getData());

        short crcValue = (short) Crc16.calc(sendData);

        sendDataBuf.order(ByteOrder.LITTLE_ENDIAN);

        sendDataBuf.putShort(crcValue);

        return sendDataBuf.array();
    }

    /**
     * Treats everything from offset to the end of the buffer as one frame whose last two bytes are
     * the CRC. It returns the frame without the CRC, or with it for transparent nodes. A failed
     * header or CRC check gives an empty array.
     */
    static byte[] getModbusLoadDataUtil(SendDataItem currentNode,
                                        ByteBuffer recvData, int offset) {
        Integer recvDataSize[] = new Integer[1];

        if (true == checkModbusFrame(currentNode, recvData, offset, 0, recvDataSize)) {
            // For example, a 7-byte buffer at offset 0 gives dataLen 5, with the CRC read from
            // bytes 5 and 6.
            int dataLen = recvData.capacity() - offset - LEN_OF_CRC;
            ((Buffer) recvData).position(offset + dataLen);

            ByteOrder oldOrder = recvData.order();

            recvData.order(ByteOrder.LITTLE_ENDIAN);

            int oldCrcValue = recvData.getShort() & 0xFFFF;

            // Restores the byte order because checkFrame reuses the same ByteBuffer for every
            // offset it tries.
            recvData.order(oldOrder);

            int currentCrcValue = Crc16.calc(recvData.array(), offset, dataLen) & 0xFFFF;

            if (currentCrcValue != oldCrcValue) {
                printControl(String.format("crc not match %d vs %d",
                        currentCrcValue, oldCrcValue));
            } else {
                int readDataSize = dataLen;
                if (currentNode.getIsTransparent()) {
                    readDataSize += LEN_OF_CRC;
                }

                byte[] readData = new byte[readDataSize];

                ((Buffer) recvData).position(offset);
                recvData.get(readData, 0, readData.length);

                return readData;
            }
        }

        return new byte[0];
    }

    @Override
    protected byte[] buildFrame() {
        return buildFrameUtil(mCurNode);
    }

    @Override
    protected byte[] getModbusLoadData(ByteBuffer recvData, int offset) {
        return getModbusLoadDataUtil(mCurNode, recvData, offset);
    }
}
