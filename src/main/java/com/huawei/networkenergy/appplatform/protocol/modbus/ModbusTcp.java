/*
 * Wraps Modbus payloads in a 6-byte TCP header (2-byte transaction serial, 2 zero bytes, 2-byte
 * payload length, all big-endian) and unwraps matching responses. The three overrides share
 * mCurFrameSerialNo: prepareToSendNextFrame stores it, buildFrame writes it into the header, and
 * getModbusLoadData rejects any response carrying a different serial. Nodes marked transparent are
 * sent unchanged and already carry their own header, so their serial is read from their first two
 * bytes instead of being generated.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ModbusTcp extends Modbus
{
    /**
     * Serial shared by building and parsing; refreshSerialNo keeps it in 0..999, while a
     * transparent node can set any 0..65535 value.
     */
    private int mCurFrameSerialNo = 0;
    private static final int SERIAL_NO_OFFSET = 0;  // 交易标识（传输过程中，两个节点间标志请求/响应对，应答根据查询标识一一对应。查询端设备产生唯一的序号发给被查询设备，被查询设备在响应是返回该序号，该字段同时也用来区分不同服务，或者用来重配用户或服务）
    private static final int LEN_INFO_OFFSET = 4;   // 长度字段为后面所有字节数的统计，包括单元标识符和数据域
    private static final int DATA_LOAD_OFFSET = 6;  // 报文头长度，数据从此处开始

    @Override
    protected byte[] buildFrame()
    {
        // Transparent data goes out as-is, with no header added.
        if(true == mCurNode.getIsTransparent())
        {
            return mCurNode.getData();
        }

        int dataLen = mCurNode.getData().length;
        // Example: a 6-byte payload gives a 12-byte frame.
        ByteBuffer byteBuffer = ByteBuffer.allocate(dataLen + DATA_LOAD_OFFSET);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        byteBuffer.putShort((short)mCurFrameSerialNo);
        byteBuffer.putShort((short)0);
        // The length counts only the payload; the short cast keeps its low 16 bits.
        byteBuffer.putShort((short)dataLen);
        byteBuffer.put(mCurNode.getData());

        return byteBuffer.array();
    }

    @Override
    protected void prepareToSendNextFrame()
    {
        if(true == mCurNode.getIsTransparent())
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(mCurNode.getData());
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            // Masking keeps the value unsigned, so it compares equal to the masked serial read
            // back in getModbusLoadData; the data needs at least 2 bytes or getShort throws.
            mCurFrameSerialNo = byteBuffer.getShort() & 0xFFFF;
        }
        else
        {
            refreshSerialNo();
        }
    }

    protected void refreshSerialNo()
    {
        // Wraps around after 999, for example 999 becomes 0.
        mCurFrameSerialNo = (mCurFrameSerialNo + 1) % 1000;
    }

    public ModbusTcp(String param)   // 供子类使用
    {
        super(param);
    }

    public ModbusTcp()
    {
        super("Modbus Tcp");
    }


    @Override
    protected byte[] getModbusLoadData(ByteBuffer buff, int firstByteIdx)
    {
        // 确保内容足够
        if(buff.capacity() < (DATA_LOAD_OFFSET + firstByteIdx))
        {
            printControl(String.format("frame len too short %d", buff.capacity() - firstByteIdx));
            return new byte[0];
        }

        // Absolute reads leave the buffer position untouched, and masking reads both fields as
        // unsigned.
        int serverNo = buff.getShort(firstByteIdx + SERIAL_NO_OFFSET) & 0xFFFF;
        int dataLen = buff.getShort(firstByteIdx + LEN_INFO_OFFSET) & 0xFFFF;

        // 确保请求序列号和当前一致
        if(serverNo != mCurFrameSerialNo)
        {
            printControl(String.format("serial no not match %d vs %d", serverNo, mCurFrameSerialNo));
            return new byte[0];
        }

        int curOffset = DATA_LOAD_OFFSET + firstByteIdx;
        // 确保内容足够
        if((curOffset + dataLen) > buff.capacity())
        {
            printControl(String.format("data len err %d vs %d", buff.capacity() - curOffset, dataLen));
            return new byte[0];
        }

        // One-element array used as an out parameter that checkModbusFrame fills with the length
        // it computes.
        Integer[] loopBacknOut = new Integer[1];
        // 校验frame有效性，只校验前面部分
        int notUseLen = 0;
        if(true == mCurNode.getIsTransparent())
        {
            // For transparent nodes the returned frame keeps the 6 header bytes, so the copy
            // starts back at firstByteIdx.
            notUseLen = DATA_LOAD_OFFSET;
        }

        if(true == checkModbusFrame(mCurNode, buff, curOffset, notUseLen, loopBacknOut))
        {

            // 长度字段异常时以校验得到的长度为准
            if(loopBacknOut[0].intValue() != dataLen)
            {
                // The checked length replaces the header length only when the header value is
                // below 3. Example: header 0 and check 5 gives 5, but header 7 and check 5 keeps
                // 7.
                if (dataLen < 3)
                {
                    printControl("data len exception: " + dataLen);
                    dataLen = loopBacknOut[0];
                }
            }

            byte[] frame = new byte[notUseLen + dataLen];
            // The relative get moves the buffer position past the copied bytes.
            buff.position(curOffset - notUseLen);
            buff.get(frame, 0, notUseLen + dataLen);

            return frame;
        }
        else
        {
            return new byte[0];
        }
    }
}
