/*
 * Switches one Modbus object between the inherited TCP framing and RTU framing done by ModbusRtu
 * helpers, chosen by mModbusProtocolType on every build, parse and pre-send call. Mode changes and
 * callback registrations are posted to mHanlder rather than applied at once. A mode change drops
 * all queued outgoing data and then notifies each registered delegate. In RTU mode the TCP serial
 * is neither advanced nor read from transparent data.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ModbusTcpAndRtu extends ModbusTcp
{
    public enum MODBUS_PROTOCOL_TYPE
    {
        MODBUS_RTU,
        MODBUS_TCP,
    }

    /**
     * Starts as null, and since every override tests only for MODBUS_TCP, null behaves like RTU
     * until a mode is set.
     */
    private MODBUS_PROTOCOL_TYPE   mModbusProtocolType;
    /**
     * Created lazily on the first registration; it is used only from code posted to mHanlder.
     */
    private List<ProtocolChangeDelegate> delegateList;

    // Modbus协议切换回调
    public static abstract class ProtocolChangeDelegate extends DelegateBase
    {
        public ProtocolChangeDelegate(Handler handler)
        {
            super(handler);
        }
        public abstract void procProtocolChange(MODBUS_PROTOCOL_TYPE type);
    }

    public MODBUS_PROTOCOL_TYPE getModbusProtocolType()
    {
        return mModbusProtocolType;
    }

    /**
     * Returns before the change applies, so getModbusProtocolType can still report the old mode
     * right afterwards.
     */
    public void setModbusProtocolType(final MODBUS_PROTOCOL_TYPE protocolType)
    {
        mHanlder.post(new Runnable()
        {
            @Override
            public void run()
            {
                doSetModbusProtocolType(protocolType);
            }
        });
    }

    public void regProtocolChangeCallback(final ProtocolChangeDelegate delegate)
    {
        mHanlder.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (delegateList == null)
                {
                    delegateList = new ArrayList<>();
                }
                // Null delegates are ignored, but the same delegate registered twice is notified
                // twice.
                if (delegate != null)
                {
                    delegateList.add(delegate);
                }
            }
        });
    }

    private void doSetModbusProtocolType(final MODBUS_PROTOCOL_TYPE protocolType)
    {
        mModbusProtocolType = protocolType;

        // 因为处理可能有变化，所以丢弃所有队列中待发送数据
        discardAllDataToSend();

        // 向各个敢兴趣的delegate发送通知
        if (delegateList != null)
        {
            for(final ProtocolChangeDelegate delegate : delegateList)
            {
                // Each callback is handed over through excuteOnHandler, so it may run after this
                // method returns.
                delegate.excuteOnHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        delegate.procProtocolChange(protocolType);
                    }
                });
            }
        }

        Log.i("", String.format("work in mode:" + protocolType.toString()));
    }

    @Override
    protected void refreshSerialNo()
    {
        // In RTU mode the serial stays at its last value.
        if(mModbusProtocolType == MODBUS_PROTOCOL_TYPE.MODBUS_TCP)
        {
            super.refreshSerialNo();
        }
    }

    @Override
    protected byte[] buildFrame()
    {
        if(mModbusProtocolType == MODBUS_PROTOCOL_TYPE.MODBUS_TCP)
        {
            return super.buildFrame();
        }
        else
        {
            // The RTU helper is given the whole node; unlike the TCP path, the transparent flag is
            // not checked here.
            return ModbusRtu.buildFrameUtil(mCurNode);
        }
    }

    @Override
    protected byte[] getModbusLoadData(ByteBuffer buff, int firstByteIdx)
    {
        if(mModbusProtocolType == MODBUS_PROTOCOL_TYPE.MODBUS_TCP)
        {
            return super.getModbusLoadData(buff, firstByteIdx);
        }
        else
        {
            return ModbusRtu.getModbusLoadDataUtil(mCurNode,buff, firstByteIdx);
        }
    }

    @Override
    protected void prepareToSendNextFrame()
    {
        // In RTU mode nothing runs before the next frame, so transparent nodes do not update the
        // serial either.
        if(mModbusProtocolType == MODBUS_PROTOCOL_TYPE.MODBUS_TCP)
        {
            super.prepareToSendNextFrame();
        }
    }

    public ModbusTcpAndRtu()
    {
        super("Modbus Tcp&Rtu");
    }
}
