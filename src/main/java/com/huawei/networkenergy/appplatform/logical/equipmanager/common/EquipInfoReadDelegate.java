/*
 * Callback contract for an equipment-info read: implementations receive the full accumulated list
 * of EquipInfo or an error code, dispatched through the Handler passed to DelegateBase.
 */
package com.huawei.networkenergy.appplatform.logical.equipmanager.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

public abstract class EquipInfoReadDelegate extends DelegateBase {
    public EquipInfoReadDelegate(Handler handler) {
        super(handler);
    }

    public abstract void onError(int errorCode);

    public abstract void onSuccess(List<EquipInfo> list);
}
