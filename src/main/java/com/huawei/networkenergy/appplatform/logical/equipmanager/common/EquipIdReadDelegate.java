/*
 * Callback contract for an equipment-identity read: implementations receive either the parsed
 * EquipId or an error code, run through the Handler given to DelegateBase.
 */
package com.huawei.networkenergy.appplatform.logical.equipmanager.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class EquipIdReadDelegate extends DelegateBase {
    public EquipIdReadDelegate(Handler handler) {
        super(handler);
    }

    public abstract void onError(int errorCode);
    public abstract void onSuccess(EquipId equipId);
}
