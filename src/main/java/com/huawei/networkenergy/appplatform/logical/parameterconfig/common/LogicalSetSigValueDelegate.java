/*
 * Abstract callback base for writing signal values: the Handler is passed to DelegateBase, and
 * subclasses handle the write response as a map from Integer key to Signal and can supply
 * customized values for a signal list.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;

import java.util.List;
import java.util.Map;

/**
 * 提供SetSigValue对应的Delegate
 *
 */
public abstract class LogicalSetSigValueDelegate extends DelegateBase
{
    public LogicalSetSigValueDelegate(Handler handler)
    {
        super(handler);
    }
   
    /**
     * 处理回调内容
     * @param response 信号值列表
     */
    public abstract void procSetSigValueResult(Map<Integer, Signal> response);
    
    /**
     * 
     * @param lstSig 信号列表
     */
    public abstract void getCustomizeSigValue(List<Signal> lstSig);
}
