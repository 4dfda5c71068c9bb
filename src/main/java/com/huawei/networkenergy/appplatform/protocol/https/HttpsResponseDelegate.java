/*
 * Base for HTTPS callbacks: onSuccess gets the response, onError an error code and a parameter.
 */
package com.huawei.networkenergy.appplatform.protocol.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class HttpsResponseDelegate extends DelegateBase
{
    public HttpsResponseDelegate(Handler handler)
    {
        super(handler);
    }
    /**
     * Empty by default, so only subclasses wanting progress override it.
     */
    public void onProgress(int progress){};
    
    public abstract void onSuccess(HttpsResponse response);

    public abstract void onError(int errcode, int param);
}
