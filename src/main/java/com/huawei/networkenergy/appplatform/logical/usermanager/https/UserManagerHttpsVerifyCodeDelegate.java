/*
 * Declares the callbacks a verification-code request reports to: an error code or a Bitmap, each
 * tagged with the request state, with the Handler passed to DelegateBase.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.https;

import android.graphics.Bitmap;
import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class UserManagerHttpsVerifyCodeDelegate extends DelegateBase {
    protected UserManagerHttpsVerifyCodeDelegate(Handler handler) {
        super(handler);
    }

    public abstract void procOnError(int requestState, int errorCode);

    public abstract void procOnSuccess(int requestState, Bitmap bitmap);
}
