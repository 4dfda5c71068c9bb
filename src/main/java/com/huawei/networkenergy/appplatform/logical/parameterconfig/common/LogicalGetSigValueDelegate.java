/*
 * Abstract callback base for reading signal values: the Handler is passed to DelegateBase, and
 * subclasses receive the read signal list and can supply customized values for a signal list.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;

import java.util.List;

/**
 * 提供GetSigValue对应的Delegate
 *
 */
public abstract class LogicalGetSigValueDelegate extends DelegateBase
{
    public LogicalGetSigValueDelegate(Handler handler)
    {
        super(handler);
    }
   
    /**
     * 
     * @param lstSig 信号列表
     */
    public abstract void procGetSigValueResult(List<Signal> lstSig);
    
    /**
     * 
     * @param lstSig 信号列表
     */
    public abstract void getCustomizeSigValue(List<Signal> lstSig);
}
