/*
 * Base for callbacks that receive a protocol reply as an error code plus raw bytes, built on a
 * Handler.
 */
package com.huawei.networkenergy.appplatform.protocol.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class ProtocolDataDelegate extends DelegateBase
{
    public ProtocolDataDelegate(Handler handler)
    {
        super(handler);
    }

    public abstract void procDataFromProtocol(int errcode, byte[] data);
}
