/*
 * Callback base for time requests. procOnSuccess gets a RequestState key with either an object map
 * or a string map, null for the other, and procOnError gets an error key and a code.
 */
package com.huawei.networkenergy.appplatform.logical.timemanager.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.Map;

public abstract class TimeManagerHttpsDelegate extends DelegateBase {
    protected TimeManagerHttpsDelegate(Handler handler){
        super(handler);
    }

    public abstract void procOnSuccess(int msgKey, Map<String, Object> objMap, Map<String, String> stringMap);
    public abstract void procOnError(int msgKey, int errCode);
}
