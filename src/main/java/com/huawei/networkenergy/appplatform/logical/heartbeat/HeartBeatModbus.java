/*
 * Sends a fixed Modbus heartbeat frame, with its first byte replaced by the current equipment id
 * and a 3000 ms response timeout. init builds a ModbusRegisterlReadWrite on the manager's handler,
 * and each reply's error code goes back to HeartBeatManager.procHeartResult.
 */
package com.huawei.networkenergy.appplatform.logical.heartbeat;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.logical.common.signal.modbus.ModbusRegisterlReadWrite;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

public class HeartBeatModbus extends HeartBeatBase
{
    private static final int MODBUS_TIME_OUT = 3000;//响应超时时间

    private Modbus mModbus;//通信Modbus协议
    private ModbusRegisterlReadWrite mRWObj;
    //心跳内容
    static byte[] heartBeatByte = new byte[]
            {
                    0x00, 0x06, (byte) 0xc3, 0x4f, 0x00, 0x01};

    public HeartBeatModbus(Modbus modbus)
    {
        mModbus = modbus;
    }

    @Override
    void init(Handler handler, HeartBeatInterface para)
    {
        super.init(handler, para);

        mRWObj = new ModbusRegisterlReadWrite(mHandler);
        mRWObj.setModbusProtocol(mModbus);
    }

    @Override
    public void sendHeartBeat()
    {
        if (null != mModbus)
        {
            if (null != mHeartBeatInterface)
            {
                // The id is cast to byte, so only its low 8 bits are kept; for example, 258
                // becomes 2.
                heartBeatByte[0] = (byte) mHeartBeatInterface.getEquipId();
            }

            // Skipped entirely when no Modbus was given, so no reply arrives and the error count
            // does not advance.
            mModbus.sendHeartBeatData(heartBeatByte, MODBUS_TIME_OUT, new ProtocolDataDelegate(mHandler)
            {

                @Override
                public void procDataFromProtocol(int error, byte[] data)
                {
                    // Passes only the error code: 0 resets the manager's error count, and any
                    // other value counts toward the limit.
                    HeartBeatManager.getInstance().procHeartResult(error);
                }
            });
        }
    }
}
